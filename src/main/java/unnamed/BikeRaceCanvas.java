/*
 * Runs a vertically scrolling bike race on a full-screen MIDP canvas in which paint both draws and
 * advances play, while a 100 ms timer task, the key and pointer callbacks and checkCollisions
 * change the shared state. Loading is counted in paints, and at the 30th paint the images, tile
 * map, level loader and bike selector are built. Choosing an owned bike loads two grids:
 * startLevel turns the road grid into pooled track pieces and spawnTraffic places cars from the
 * other grid. Both pausing and the end of a race pass through the ad screen, and pendingScreen
 * tells adClosed which state follows.
 */
package unnamed;

import com.sensiblemobiles.AdventureWithTed.AdventureWithTed;
import com.sensiblemobiles.AdventureWithTed.GameResources;
import com.sensiblemobiles.AdventureWithTed.LevelLoader;
import com.sensiblemobiles.AdventureWithTed.MainMenuCanvas;
import com.sensiblemobiles.AdventureWithTed.ScrollTextBox;
import com.sensiblemobiles.AdventureWithTed.Storage;
import com.sensiblemobiles.AdventureWithTed.TextRenderer;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import smapps.AdListener;
import smapps.AdOverlay;

/**
 * A canvas driven by gameState: -1 loading, 0 bike selection, 10 buy screen, 1 playing, 2
 * complete, 3 ad screen, 6 paused. The world is a grid of 100-pixel tiles, and game ticks come from
 * a 100 ms timer.
 */
public final class BikeRaceCanvas extends Canvas implements CommandListener, AdListener, AdSkipListener {

    /**
     * State codes compared against the static gameState. Loading uses -1 directly, and
     * pendingScreen has its own codes (1, 2, 6, 7), which only adClosed reads.
     */
    private int stateSelectBike = 0;
    private int stateBuyBike = 10;
    private int statePlaying = 1;
    private int stateComplete = 2;
    private int stateAdScreen = 3;
    private int statePaused = 6;
    /**
     * Created once by createBike. Its sprite is used in every collision test, and its image width
     * is used by the world clamp and the camera.
     */
    private Bike bike;
    /**
     * The pieces live in fixed-size pools that are filled from the first null slot: 40 coins, 30
     * traffic cars and 60 of each other kind. A piece that finds its pool full is skipped without
     * notice.
     */
    private Vehicle vehicles[];
    private Obstacle obstacles[];
    private Boost boosts[];
    private Coin coins[];
    /**
     * Only startLevel creates a finish line and checkCollisions clears it on contact, so each
     * start allows one crossing.
     */
    private FinishLine finishLine;
    private TrafficCar trafficCars[];
    private Ramp ramps[];
    private Dip dips[];
    private ScrollTextBox hud;
    private static int gameState;
    /**
     * resetGame sets these to 3 columns by 60 rows of 100-pixel tiles. Every loop over roadLayout
     * and enemyLayout, and the world clamp in paint, uses them.
     */
    private static int mapRows;
    private static int mapColumns;
    private Timer timer;
    private TileMap tileMap;
    private Image background1;
    private Image background2;
    private Image livesImage;
    private Image backButton;
    private Image pauseButton;
    private Image nextButton;
    private int screenWidth;
    private int screenHeight;
    private Image roadImage;
    private Image completeImage;
    private Image leftButton;
    private Image rightButton;
    private Image upButton;
    private Image downButton;
    private LevelLoader levelLoader;
    private String levelPaths[];
    private String enemyLevelPaths[];
    /**
     * Grids indexed [row][col]. They are kept so that adClosed can rebuild the same level when
     * pendingScreen is 6 or 7.
     */
    private int roadLayout[][];
    private int enemyLayout[][];
    private AdOverlay overlay;
    private AdventureWithTed game;
    private static int topBarHeight;
    private static int bottomBarHeight;
    public static BikeRaceCanvas instance;
    /**
     * The last code pressed during play. pointerReleased hands it to keyReleased, so a released
     * touch button clears the held flags.
     */
    private int lastKeyCode;
    private int crashTicks = 0;
    /**
     * Set before entering the ad screen: 1 leads to paused, 2 to the buy screen, and 6 or 7
     * restart the level. adClosed resets it to -1.
     */
    private int pendingScreen;
    /**
     * Size of the popups pool. addPopup drops a popup when all 10 slots are taken.
     */
    private byte maxPopups = 10;
    private PopupText popups[] = new PopupText[maxPopups];
    private Command backCommand;
    private TextRenderer textRenderer;
    /**
     * Held-direction flags set by keyPressed during play. keyReleased clears all four at once,
     * whichever key is released.
     */
    public static boolean accelHeld = false;
    public static boolean brakeHeld = false;
    public static boolean leftHeld = false;
    public static boolean rightHeld = false;
    /**
     * World coordinates of the bike in pixels. The constructor calls resetGame before createBike,
     * so the bike starts at (120, 5800) and not at the 340 given here.
     */
    public static int bikeX = 340;
    public static int bikeY = 5800;
    public static boolean riding = false;
    /**
     * Set when the race starts and cleared on a traffic crash.
     */
    private static boolean throttleOn = false;
    /**
     * Kept between paints so the camera holds its last position once the bike nears a map edge.
     */
    private int cameraOffsetX;
    private int cameraOffsetY;
    /**
     * Kept in memory only. Near passes in paint add to it, and buying a bike subtracts the cost.
     */
    private int points = 0;
    private Image menuImage;
    private int trafficCount;
    /**
     * True until the first -5 press during play. While it is set, paint shows the instructions and
     * the HUD instead of the score and touch buttons.
     */
    private boolean waitingToStart = true;
    /**
     * Set after a lap or a crash. paint then counts crashTicks until the bike rides again.
     */
    private boolean crashing = false;
    private SoundPlayer breakneckSound;
    private SoundPlayer bumpSound;
    private SoundPlayer nitroSound;
    /**
     * Incremented on every paint in every state. In play it picks the background: values 1 to 3
     * draw background2, and 4 draws background1 and resets the counter to 0.
     */
    private static int frameCounter;
    private int laps;
    /**
     * While false, paint counts respawnTicks and shows the bike again after 16 paints.
     */
    private static boolean bikeVisible = true;
    private int respawnTicks = 0;
    private int hudHeight;
    /**
     * Cooldown for near-pass scoring. popupTimer counts play paints, and once it passes 4 the next
     * near pass may score again.
     */
    private boolean scorePopupReady = true;
    private int popupTimer = 0;
    private BikeSelector bikeSelector;
    /**
     * One-based, so arrays are indexed with selectedBike - 1. paint wraps it into 1 to 7 before
     * using it.
     */
    public static int selectedBike = 1;
    /**
     * Per-bike state: -1 is owned and can be raced, 0 is locked, 1 can be bought. The select
     * screen starts only on -1, and the buy screen sells only on 1. Bike 1 starts as owned.
     */
    private int bikeUnlocks[] = {-1, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Shown on the select and buy screens for selectedBike - 1. For bike 3 this gives cost 2000,
     * speed 100 and control 30.
     */
    private static int bikeCosts[] = {500, 1000, 2000, 5000, 10000, 15000, 20000, 30000};
    private static int bikeSpeeds[] = {50, 75, 100, 125, 150, 175, 200, 300};
    private static int bikeControls[] = {10, 20, 30, 50, 60, 75, 90, 100};
    private Image pausedImage;
    private Image spriteSheet;
    /**
     * Loading progress counted in paints, and the current frame of the loading sprite, which
     * cycles through frames 1 to 11.
     */
    private int loadTicks;
    private Sprite loadingSprite;
    private int loadFrame;
    /**
     * paint moves the bike by speed along angle in degrees, where 90 points straight up the map.
     * Ramps and dips set speed back to 0 and angle back to 90.
     */
    public int speed = 0;
    public int angle = 90;
    // dip type placed next to each vehicle tile (tile values 1..5)
    private static int vehicleDipTypes[] = {17, 18, 11, 20, 21};

    public BikeRaceCanvas(AdventureWithTed game) {
        setFullScreenMode(true);
        instance = this;
        screenWidth = getWidth();
        screenHeight = getHeight();
        // The pools are created here so that paint and the draw helpers find arrays before any
        // level exists. startLevel replaces them for each race.
        coins = new Coin[40];
        obstacles = new Obstacle[60];
        ramps = new Ramp[60];
        dips = new Dip[60];
        boosts = new Boost[60];
        trafficCars = new TrafficCar[30];
        vehicles = new Vehicle[60];
        // resetGame runs before createBike so the bike is made at the reset position (120, 5800).
        resetGame();
        this.game = game;

        if (AdventureWithTed.isNokiaAsha501()) {
            backCommand = new Command("BACK", Command.BACK, 1);
            this.addCommand(backCommand);
            this.setCommandListener(this);
        }
        // Enters the loading state -1 and starts the tick timer. The startTimer call at the end of
        // the constructor then does nothing, because a timer already exists.
        resetLoading();
        try {
            spriteSheet = Image.createImage("/res/game/animationSprite.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The sheet holds 12 frames side by side, so each frame is one twelfth of its width.
            loadingSprite = new Sprite(spriteSheet, spriteSheet.getWidth() / 12, spriteSheet.getHeight());
        } catch (Exception e) {
            System.out.println("unable to make sprite");
        }

        breakneckSound = new SoundPlayer(AdventureWithTed.midlet);
        breakneckSound.load("/sound/breakneck.amr", 1);

        bumpSound = new SoundPlayer(AdventureWithTed.midlet);
        bumpSound.load("/sound/bump.amr", 1);

        nitroSound = new SoundPlayer(AdventureWithTed.midlet);
        nitroSound.load("/sound/nitro.amr", 1);

        hud = new ScrollTextBox();
        overlay = AdOverlay.create(this.game, screenWidth, screenHeight, this, this, AdventureWithTed.isRFWP);
        topBarHeight = overlay.getTopHeight();
        bottomBarHeight = overlay.getBottomHeight();
        // hudHeight is the height left between the top and bottom banners.
        hudHeight = screenHeight - (topBarHeight + bottomBarHeight);
        // The HUD takes 96% of the width, starts at 2% from the left, and sits 6 pixels below the
        // top banner inside the space the banners leave.
        hud.setSize(ScreenUtil.percent(screenWidth, 96), hudHeight - 10);
        hud.setPosition(ScreenUtil.percent(screenWidth, 2), topBarHeight + 6);
        hud.setFont(GameResources.font);
        // An empty flag means the first run. The eight typeN entries are inserted once, and later
        // writes use update in saveBikeUnlocks.
        if (Storage.get("CARVALUESAVE").length() == 0) {
            initBikeSettings();
            Storage.save("CARVALUESAVE", "SAVE");
        }
        createBike(bikeX, bikeY);
        startTimer();
    }

    /**
     * Restarts the loading animation and counter. The state goes back to -1, so paint shows the
     * spinner and reloads the images at the 30th paint.
     */
    public final void resetLoading() {
        loadTicks = 0;
        loadFrame = 1;
        gameState = -1;
        startTimer();
    }

    /**
     * Resets only the per-race values. Points, the unlock table, the bike object and the pools are
     * left untouched.
     */
    private void resetGame() {
        crashing = false;
        riding = false;
        speed = 0;
        crashTicks = 0;
        mapColumns = 3;
        mapRows = 60;
        bikeX = 120;
        bikeY = 5800;
        throttleOn = false;
        waitingToStart = true;
        trafficCount = 20;
        laps = 0;
        scorePopupReady = true;
        popupTimer = 0;
    }

    /**
     * Builds a race from a road grid and a traffic grid. Each tile becomes a piece at (column *
     * 100, row * 100), and traffic is then spawned from enemyLayout. The finish line is created
     * last.
     */
    private void startLevel(int[][] roadLayout, int[][] enemyLayout) {
        this.roadLayout = roadLayout;
        this.enemyLayout = enemyLayout;
        tileMap.clear();
        tileMap.setMap(roadLayout);
        resetGame();
        for (int i = 0; i < maxPopups; i++) {
            if (popups[i] != null) {
                popups[i] = null;
            }
        }
        waitingToStart = true;
        clearFinishLine();
        clearTraffic();
        laps = 0;
        trafficCount = 25;
        int x = 0;
        int y = 0;
        // The pieces of an earlier start are dropped, so each start builds the level once.
        coins = new Coin[40];
        // The pools are rebuilt here, while trafficCount is set to 25 above before clearTraffic
        // and spawnTraffic use it.
        obstacles = new Obstacle[60];
        ramps = new Ramp[60];
        dips = new Dip[60];
        boosts = new Boost[60];
        vehicles = new Vehicle[60];
        // x and y track the tile position in pixels. For example, row 2, column 1 yields a piece
        // at (100, 200).
        for (int row = 0; row < mapRows; row++) {
            for (int col = 0; col < mapColumns; col++) {
                int tile = this.roadLayout[row][col];
                if (tile == 12) {
                    for (int i = 0; i < 40; i++) {
                        if (coins[i] == null) {
                            coins[i] = new Coin(roadImage, x, y, tile);
                            break;
                        }
                    }
                } else if (tile > 0 && tile <= 5) {
                    // Tiles 1 to 5 are vehicles, and each also gets a ramp of type tile + 5 and a
                    // dip from vehicleDipTypes. For example, tile 3 gives ramp type 8 and dip type
                    // 11.
                    for (int i = 0; i < 60; i++) {
                        if (vehicles[i] == null) {
                            vehicles[i] = new Vehicle(roadImage, x, y, tile);
                            break;
                        }
                    }
                    // A ramp or dip is added even when the vehicle pool was full.
                    addRamp(x, y, tile + 5);
                    addDip(x, y, vehicleDipTypes[tile - 1]);
                } else if (tile == 14 || tile == 15 || tile == 16) {
                    // Tiles 14, 15 and 16 become obstacles of the same type. Other tile values,
                    // including 0, produce nothing.
                    for (int i = 0; i < 60; i++) {
                        if (obstacles[i] == null) {
                            obstacles[i] = new Obstacle(roadImage, x, y, tile);
                            break;
                        }
                    }
                } else if (tile == 22) {
                    // Tile 22 becomes a boost that is paired with ramp type 6 and dip type 17.
                    for (int i = 0; i < 60; i++) {
                        if (boosts[i] == null) {
                            boosts[i] = new Boost(roadImage, x, y, tile);
                            break;
                        }
                    }
                    addRamp(x, y, 6);
                    addDip(x, y, 17);
                }
                x += 100;
            }
            x = 0;
            y += 100;
        }
        // Runs after enemyLayout has been stored above, because spawnTraffic reads that field.
        spawnTraffic();
        // The line is always placed at world (100, 275), near the top of the 6000-pixel map,
        // whatever the grid holds.
        finishLine = new FinishLine(100, 275);
    }

    private void drawBikeInfo(Graphics g) {
        // Screens taller than 240 pixels use TextRenderer with 15-pixel line steps, and smaller
        // screens use plain drawString with 10-pixel steps. Both show speed, control and cost for
        // selectedBike - 1.
        if (screenHeight > 240) {
            textRenderer.drawText(g, "speed   :" + bikeSpeeds[selectedBike - 1], screenWidth / 2 - screenWidth / 4, screenHeight / 2 + 15 + 10, 3, 1);
            textRenderer.drawText(g, "control :" + bikeControls[selectedBike - 1], screenWidth / 2 - screenWidth / 4, screenHeight / 2 + 30 + 10, 3, 1);
            textRenderer.drawText(g, "cost    :" + bikeCosts[selectedBike - 1], screenWidth / 2 - screenWidth / 4, screenHeight / 2 + 45 + 10, 3, 1);
            return;
        }
        g.drawString("speed   :" + bikeSpeeds[selectedBike - 1], screenWidth / 2 - screenWidth / 4, screenHeight / 2 + 10 - 5, 0);
        g.drawString("control   :" + bikeControls[selectedBike - 1], screenWidth / 2 - screenWidth / 4, screenHeight / 2 + 20 - 5, 0);
        g.drawString("cost   :" + bikeCosts[selectedBike - 1], screenWidth / 2 - screenWidth / 4, screenHeight / 2 + 30 - 5, 0);
    }

    protected final void paint(Graphics g) {
        // Both midlet fields are set to 2 on every paint, so adClosed does not hand control to the
        // main menu while this canvas is painting.
        AdventureWithTed.midlet.flag = 2;
        AdventureWithTed.midlet.fulladSkipAction = 2;

        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        frameCounter++;
        overlay.drawBanners(g, 0, 0);
        overlay.setBannersEnabled(true);

        // The loading state is driven by paints, not by the timer. Each paint advances the spinner
        // frame and loadTicks, and the repaint at the end of this branch asks for the next paint.
        if (gameState == -1) {
            g.drawImage(MainMenuCanvas.instance.background, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            loadingSprite.setFrame(loadFrame);
            loadingSprite.setRefPixelPosition(getWidth() / 2 - 25, getHeight() / 2 - 25);
            loadingSprite.paint(g);
            loadFrame++;
            if (loadFrame > 11) {
                loadFrame = 1;
            }
            loadTicks++;
            // Moves to bike selection after 200 paints even if the loading step did not reach its
            // own state change.
            if (loadTicks > 200) {
                gameState = stateSelectBike;
            }
            // Loading happens once, at the 30th paint, so the spinner is on screen first. The tile
            // map, level loader, bike selector and text renderer are all created here, and the
            // select, buy and play states depend on them.
            if (loadTicks == 30) {
                try {
                    System.out.println("********************loading images=====================");
                    roadImage = Image.createImage("/res/game/road.png");
                    pausedImage = Image.createImage("/res/game/gamepaused.png");
                    pausedImage = ScreenUtil.resize(pausedImage, screenWidth * 60 / 100, screenHeight * 20 / 100);
                    menuImage = Image.createImage("/res/game/Mainmenu.png");
                    menuImage = ScreenUtil.resize(menuImage, screenWidth * 20 / 100, screenHeight * 12 / 100);
                    background1 = Image.createImage("/res/game/background1.jpg");
                    background1 = ScreenUtil.resize(background1, screenWidth, screenHeight);
                    background2 = Image.createImage("/res/game/background2.jpg");
                    background2 = ScreenUtil.resize(background2, screenWidth, screenHeight);
                    backButton = Image.createImage("/res/game/back.png");
                    backButton = ScreenUtil.resize(backButton, screenWidth * 20 / 100, screenHeight * 12 / 100);
                    pauseButton = Image.createImage("/res/game/paused.png");
                    pauseButton = ScreenUtil.resize(pauseButton, screenWidth * 20 / 100, screenHeight * 12 / 100);
                    nextButton = Image.createImage("/res/game/next.png");
                    nextButton = ScreenUtil.resize(nextButton, screenWidth * 20 / 100, screenHeight * 12 / 100);
                    completeImage = Image.createImage("/res/game/gamecomp.png");
                    completeImage = ScreenUtil.resize(completeImage, screenWidth * 60 / 100, screenHeight * 20 / 100);
                    livesImage = Image.createImage("/res/game/savelives.png");
                    livesImage = ScreenUtil.resize(livesImage, screenWidth, screenHeight * 7 / 100);
                    leftButton = Image.createImage("/res/game/left.png");
                    leftButton = ScreenUtil.resize(leftButton, ScreenUtil.percent(screenWidth, 17), ScreenUtil.percent(screenHeight, 12));

                    rightButton = Image.createImage("/res/game/right.png");
                    rightButton = ScreenUtil.resize(rightButton, ScreenUtil.percent(screenWidth, 17), ScreenUtil.percent(screenHeight, 12));
                    upButton = Image.createImage("/res/game/up.png");
                    upButton = ScreenUtil.resize(upButton, ScreenUtil.percent(screenWidth, 17), ScreenUtil.percent(screenHeight, 12));

                    downButton = Image.createImage("/res/game/down.png");
                    downButton = ScreenUtil.resize(downButton, ScreenUtil.percent(screenWidth, 17), ScreenUtil.percent(screenHeight, 12));

                    gameState = stateSelectBike;

                    // The map is built with the default grid. startLevel later clears it and sets
                    // the loaded road grid.
                    tileMap = new TileMap(getWidth(), getHeight(), mapColumns, mapRows, 3, this, roadImage, 22);
                    tileMap.setMap(TileMap.defaultMap);
                    levelLoader = new LevelLoader();
                    bikeSelector = new BikeSelector();
                    textRenderer = new TextRenderer(getWidth());
                    // Only one level pair exists, and the select screen always loads index 0.
                    levelPaths = new String[1];
                    enemyLevelPaths = new String[1];

                    levelPaths[0] = "/res/level/level1.txt";
                    enemyLevelPaths[0] = "/res/level/enemy/level1.txt";
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            repaint();
        }
        // keyPressed can push selectedBike to 8 or 0, and this wraps it back into 1 to 7 before
        // the screens below index the arrays.
        if (selectedBike > 7) {
            selectedBike = 1;
        }
        if (selectedBike <= 0) {
            selectedBike = 7;
        }

        if (gameState == stateSelectBike) {
            // The unlock table is reloaded from Storage on every paint. Any in-memory change must
            // be saved before the next paint, or it is overwritten.
            loadBikeUnlocks();
            bikeSelector.paint(g, selectedBike, bikeUnlocks[selectedBike - 1]);
            g.drawImage(livesImage, 0, overlay.getTopHeight() + livesImage.getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
            if (screenHeight > 240) {
                textRenderer.drawText(g, "select bike :", screenWidth / 2 - screenWidth / 4, overlay.getTopHeight() + 3, 3, 1);
            } else {
                g.drawString("select bike :", screenWidth / 2 - screenWidth / 4, overlay.getTopHeight() + 3, 0);
            }
            drawBikeInfo(g);
            overlay.drawBanners(g, 0, 0);
            overlay.setBannersEnabled(true);
        }
        if (gameState == stateBuyBike) {
            loadBikeUnlocks();
            bikeSelector.paint(g, selectedBike, bikeUnlocks[selectedBike - 1]);
            g.drawImage(livesImage, 0, overlay.getTopHeight() + livesImage.getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
            // Unlike the select screen, the buy screen always uses TextRenderer and also shows the
            // current points.
            textRenderer.drawText(g, "buy bike :", 0, overlay.getTopHeight() + 3, 3, 1);
            textRenderer.drawText(g, "points :" + points, screenWidth / 2, overlay.getTopHeight() + 3, 3, 1);
            drawBikeInfo(g);
            if (!AdventureWithTed.isNokiaAsha501()) {
                g.drawImage(menuImage, screenWidth - backButton.getWidth(), screenHeight - overlay.getBottomHeight() - backButton.getWidth(), Graphics.TOP | Graphics.LEFT);
            }
            overlay.drawBanners(g, 0, 0);
            overlay.setBannersEnabled(true);
        }

        if (gameState == statePlaying) {
            overlay.setBackgroundColor(-15802128);
            // frameCounter is incremented at the top of every paint, so background1 appears on one
            // paint in four.
            if (frameCounter > 3) {
                frameCounter = 0;
                g.drawImage(background1, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawImage(background2, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            // This clamps the bike to the 300 by 6000 world: x from 2 to 300 minus the bike
            // width, y from 2 to 6000 minus the bike width.
            if (bikeX > (mapColumns * 100) - bike.image.getWidth()) {
                bikeX = mapColumns * 100 - bike.image.getWidth();
            }
            if (bikeX < 2) {
                bikeX = 2;
            }

            // The y clamp uses the image width as well, matching the x clamp.
            if (bikeY > (mapRows * 100) - bike.image.getWidth()) {
                bikeY = (mapRows * 100) - bike.image.getWidth();
            }
            if (bikeY < 2) {
                bikeY = 2;
            }

            // A crash lasts 11 paints before the bike rides again.
            if (crashing) {
                crashTicks++;
                if (crashTicks > 10) {
                    riding = true;
                    crashing = false;
                    crashTicks = 0;
                }
            }

            // the camera keeps its last offset once it reaches the map edges
            if ((bikeX < ((mapColumns * 100)) - getWidth() / 2 + bike.image.getWidth()) && (bikeX > getWidth() / 2 - bike.image.getWidth())) {
                // With a clip width of 240, bikeX 150 and a 24-pixel bike, the offset is 120 -
                // 150 - 12 = -42, which centres the bike horizontally.
                cameraOffsetX = g.getClipWidth() / 2 - bikeX - bike.image.getWidth() / 2;
            }
            // The vertical offset follows the bike only inside a band. With a 320-pixel screen, a
            // 50-pixel bottom banner and a 24-pixel bike, the band runs from 86 to 5890, both
            // excluded. Outside that band the last offset stays.
            if ((bikeY < (mapRows * 100) - getHeight() / 2 + overlay.getBottomHeight()) && (bikeY > getHeight() / 2 - overlay.getBottomHeight() - bike.image.getWidth())) {
                // This offset puts the bike at three quarters of the clip height. With a clip
                // height of 320, bikeY 5800 and a 24-pixel bike: 160 + 80 - 5800 - 12 = -5572.
                cameraOffsetY = (g.getClipHeight() / 2) + (g.getClipHeight() / 4) - bikeY - bike.image.getWidth() / 2;
            }

            // Everything drawn from here until the reverse translate below uses world coordinates.
            g.translate(cameraOffsetX, cameraOffsetY);

            drawCoins(g);

            drawObstacles(g);

            drawVehicles(g);
            drawBoosts(g);
            drawRamps(g);
            drawDips(g);

            // While the bike is hidden it is not painted. After 16 paints it shows again, and
            // createBike keeps the existing bike object.
            if (!bikeVisible) {
                respawnTicks++;
                if (respawnTicks > 15) {
                    bikeVisible = true;
                    createBike(bikeX, bikeY);
                    respawnTicks = 0;
                }
            } else {
                bike.paint(g);
            }

            drawTraffic(g);

            if (finishLine != null) {
                finishLine.paint(g);
            }
            // the translation is undone with a freshly computed offset that is not stored
            int undoX = cameraOffsetX;
            if ((bikeX < (mapColumns * 100) - getWidth() / 2 + bike.image.getWidth()) && (bikeX > getWidth() / 2 - bike.image.getWidth())) {
                undoX = g.getClipWidth() / 2 - bikeX - 12;
            }
            int undoY = cameraOffsetY;
            if ((bikeY < (mapRows * 100) - getHeight() / 2 + overlay.getBottomHeight()) && (bikeY > getHeight() / 2 - overlay.getBottomHeight() - bike.image.getWidth())) {
                undoY = (g.getClipHeight() / 2) + (g.getClipHeight() / 4) - bikeY - bike.image.getWidth() / 2;
            }
            // Returns to screen coordinates, so the popups, the HUD and the buttons below are
            // placed on the screen rather than in the world.
            g.translate(-undoX, -undoY);
            drawPopups(g);
            // The bike moves up the map: with angle 90 (degrees) and speed 10, bikeY drops by 10
            // and bikeX is unchanged, because the int cast truncates the tiny cosine to zero.
            // With angle 60 and speed 10, bikeX drops by 5 and bikeY by 8.66, truncated, so
            // 5800 becomes 5791.
            bikeX = (int) (bikeX - speed * Math.cos(Math.toRadians(angle)));
            // The position changes once per paint, so the bike's speed depends on how often the
            // canvas is repainted.
            bikeY = (int) (bikeY - speed * Math.sin(Math.toRadians(angle)));

            g.setColor(0xffffff);
            overlay.drawBanners(g, 0, 0);
            overlay.setFullScreen(false);
            // Before the start, the HUD is resized and positioned on every paint with a 5-pixel
            // left margin. After the start, the lives bar and the points take its place.
            if (waitingToStart) {
                g.drawImage(MainMenuCanvas.instructionsImage, 0, screenHeight / 2, Graphics.LEFT | Graphics.VCENTER);
                g.setColor(0xFF00FF);
                hudHeight = screenHeight - (topBarHeight + bottomBarHeight);
                hud.setSize(ScreenUtil.percent(screenWidth, 96), hudHeight - 10);
                hud.setPosition(5, topBarHeight + 6);

                hud.paint(g);
            } else {
                g.drawImage(livesImage, 0, overlay.getTopHeight() + livesImage.getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
                textRenderer.drawText(g, "points :" + points, 15, overlay.getTopHeight() + 3, 3, 1);
            }

            // The cooldown advances every paint. After a score it takes five more paints before
            // scorePopupReady is true again.
            popupTimer++;
            if (popupTimer > 4) {
                scorePopupReady = true;
                popupTimer = 0;
            }
            // The closest tier wins: a distance of 6 or less adds 100 points, 7 to 10 adds 50, and
            // 11 to 14 adds 20. A distance of 100 means no car is near enough, and nothing is
            // added.
            if (distanceToTraffic() <= 6) {
                if (scorePopupReady) {
                    popupTimer = 0;
                    scorePopupReady = false;
                    addPopup(screenWidth / 2, screenHeight / 2, "Superb", 0xFFFFFF);
                    points += 100;
                }
            } else if (distanceToTraffic() <= 10) {
                if (scorePopupReady) {
                    popupTimer = 0;
                    scorePopupReady = false;
                    addPopup(screenWidth / 2, screenHeight / 2, "Excellent", 0xFFFFFF);
                    points += 50;
                }
            } else if (distanceToTraffic() <= 14) {
                if (scorePopupReady) {
                    popupTimer = 0;
                    scorePopupReady = false;
                    addPopup(screenWidth / 2, screenHeight / 2, "Good", 0xFFFFFF);
                    points += 20;
                }
            }
            // The pause button is drawn at the bottom left. pointerPressed tests the same corner
            // using the button's image size.
            g.drawImage(pauseButton, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
            if (!AdventureWithTed.isNokiaAsha501()) {
                g.drawImage(backButton, this.screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            }
            // The four touch arrows appear only after the race has started. Their positions match
            // the hit bands in pointerPressed.
            if (MainMenuCanvas.touchControls && (waitingToStart == false)) {
                g.drawImage(leftButton, 0, screenHeight / 2, Graphics.LEFT | Graphics.VCENTER);
                g.drawImage(rightButton, screenWidth, screenHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
                g.drawImage(upButton, screenWidth, screenHeight / 2 + screenHeight / 4, Graphics.RIGHT | Graphics.VCENTER);
                g.drawImage(downButton, 0, screenHeight / 2 + screenHeight / 4, Graphics.LEFT | Graphics.VCENTER);
                return;
            }
        } else {
            // While the full-screen ad is showing, nothing else is drawn. When drawFullScreenAd
            // reports no ad, adClosed is called at once, so the state moves on without waiting for
            // input.
            if (gameState == stateAdScreen) {
                overlay.setFullScreen(true);
                if (!overlay.drawFullScreenAd(g)) {
                    adClosed(AdOverlay.closedState);
                }
                return;
            }
            // Shows the complete image over the menu background. The race is left only through -7,
            // which leads through the ad screen to the buy screen.
            if (gameState == stateComplete) {
                g.drawImage(MainMenuCanvas.instance.background, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(completeImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                if (!AdventureWithTed.is_501) {
                    g.drawImage(menuImage, screenWidth - backButton.getWidth(), screenHeight - overlay.getBottomHeight(), Graphics.LEFT | Graphics.BOTTOM);
                }
                return;
            }
            // Shows the paused image. The next button sends -6 to resume, and the back button
            // sends -7 to leave for the menu.
            if (gameState == statePaused) {
                g.drawImage(MainMenuCanvas.instance.background, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(pausedImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawImage(nextButton, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                if (!AdventureWithTed.is_501) {
                    g.drawImage(backButton, screenWidth - backButton.getWidth(), screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                }
            }
        }
    }

    /**
     * Handles a key in three passes. First come the state's own keys, some of which return early.
     * Then come -7 (back) and -6 (pause/resume), which apply across states. Last, up and down move
     * the banner focus, and the key is passed to the overlay before a repaint.
     */
    protected final void keyPressed(int keyCode) {
        if (gameState == statePlaying) {
            lastKeyCode = keyCode;
            if (waitingToStart) {
                // While waiting, only -5 starts the race. It starts the looping sound, sets speed
                // to 0 and marks the bike as riding.
                if (keyCode == -5) {
                    if (breakneckSound != null) {
                        breakneckSound.play(-1);
                    }
                    speed = 0;
                    waitingToStart = false;
                    riding = true;
                    throttleOn = true;
                }
            } else {
                // -3 and -4 are the codes the left and right touch arrows send, and they set the
                // matching held flag.
                if (keyCode == -4) {
                    rightHeld = true;
                } else if (keyCode == -3) {
                    leftHeld = true;
                }
                // Up and down also scroll the HUD text, as well as setting the accelerate and
                // brake flags.
                if (keyCode == -1) {
                    hud.scrollUp();
                    accelHeld = true;
                } else if (keyCode == -2) {
                    hud.scrollDown();
                    brakeHeld = true;
                }
            }
        }
        // -3 and -4 step through the bikes and return at once. The wrap to 1 to 7 is applied by
        // the next paint.
        if (gameState == stateSelectBike) {
            if (keyCode == -3) {
                selectedBike--;
                return;
            }
            if (keyCode == -4) {
                selectedBike++;
                return;
            }
            // A race starts only for an owned bike (state -1). Locked or buyable bikes ignore -5
            // here.
            if (keyCode == -5 && bikeUnlocks[selectedBike - 1] == -1) {
                gameState = statePlaying;
                bike.reset();
                // Both grids are read as mapColumns by mapRows (3 by 60) before startLevel builds
                // the pieces from them.
                roadLayout = levelLoader.load(levelPaths[0], mapColumns, mapRows);
                enemyLayout = levelLoader.load(enemyLevelPaths[0], mapColumns, mapRows);
                startLevel(roadLayout, enemyLayout);
                // The angle is set after startLevel, which does not change angle. The timer is
                // restarted in case a pause or exit stopped it.
                bike.setAngle(angle);
                startTimer();
                return;
            }
        } else if (gameState == stateBuyBike) {
            if (keyCode == -3) {
                selectedBike--;
                return;
            }
            if (keyCode == -4) {
                selectedBike++;
                return;
            }
            // Leaves the buy screen for the main menu without buying, and stops the ticks first.
            if (keyCode == -7) {
                stopTimer();
                MainMenuCanvas.screen = 0;
                AdventureWithTed.display.setCurrent(MainMenuCanvas.instance);
                return;
            }
            // Buying needs entry state 1, set when the race ends, and points that cover the cost.
            // The cost is taken from points after the bike is saved as owned.
            if (keyCode == -5 && bikeUnlocks[selectedBike - 1] == 1 && points >= bikeCosts[selectedBike - 1]) {
                // The timer is stopped, then the bike is marked and saved before the screen
                // changes, because the select and buy screens reload the table from Storage on
                // each paint.
                stopTimer();
                markSelectedBikeOwned();
                saveBikeUnlocks();
                MainMenuCanvas.screen = 0;
                AdventureWithTed.display.setCurrent(MainMenuCanvas.instance);
                points -= bikeCosts[selectedBike - 1];
                return;
            }
        } else if (gameState == stateAdScreen) {
            // On the ad screen the key goes to the overlay here, and it is handed on again by the
            // shared steps below.
            overlay.handleKey(keyCode);
        }
        // From play or pause, -7 saves the current bike as owned and returns to the menu. From the
        // complete screen, it routes through the ad screen to the buy screen.
        if (keyCode == -7) {
            System.out.println("Screennnnnnnn =========  " + gameState);
            if (gameState == statePaused || gameState == statePlaying) {
                stopTimer();
                markSelectedBikeOwned();
                saveBikeUnlocks();
                MainMenuCanvas.screen = 0;
                AdventureWithTed.display.setCurrent(MainMenuCanvas.instance);
                return;
            }
            if (gameState == stateComplete) {
                // selectedBike is kept within 1 to 7 by paint, so this branch depends on a value
                // above 7 arriving before the next paint.
                if (selectedBike > 7) {
                    markSelectedBikeOwned();
                    saveBikeUnlocks();
                    MainMenuCanvas.screen = 0;
                    AdventureWithTed.display.setCurrent(MainMenuCanvas.instance);
                    return;
                }
                gameState = stateAdScreen;
                if (breakneckSound != null) {
                    breakneckSound.stop();
                }
                // Code 2 makes adClosed open the buy screen once the ad finishes.
                pendingScreen = 2;
            }
        } else if (keyCode == -6) {
            // Pausing stops the sound and the timer, shows an ad, and uses code 1 so that adClosed
            // lands in the paused state.
            if (gameState == statePlaying) {
                if (breakneckSound != null) {
                    breakneckSound.stop();
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                gameState = stateAdScreen;
                pendingScreen = 1;
            } else if (gameState == statePaused) {
                // Resuming from pause restarts the looping sound and a fresh timer.
                gameState = statePlaying;
                if (breakneckSound != null) {
                    breakneckSound.play(-1);
                }
                startTimer();
            }
        }
        // Up moves the banner focus to the top and down moves it to the bottom. The key is then
        // given to the overlay in every state.
        if (keyCode == -1) {
            overlay.setBannerFocus(true, false);
            overlay.handleKey(keyCode);
        } else if (keyCode == -2) {
            overlay.setBannerFocus(false, true);
        }
        overlay.handleKey(keyCode);
        repaint();
    }

    /**
     * Every release clears all four held flags and the last key, so releasing any key stops all
     * held directions.
     */
    protected final void keyReleased(int keyCode) {
        accelHeld = false;
        brakeHeld = false;
        leftHeld = false;
        rightHeld = false;
        lastKeyCode = 0;
    }

    /**
     * Taps are turned into key codes and passed to keyPressed, so taps follow the same rules as
     * keys. The play state checks its areas in this order: start, banners, pause, back, the middle
     * band, the lower band, and anywhere else.
     */
    protected final void pointerPressed(int x, int y) {
        if (gameState == statePlaying) {
            // A tap while waiting starts the race. The same tap is then also matched against the
            // areas below.
            if (waitingToStart) {
                keyPressed(-5);
            }
            // A tap in the top or bottom banner, left of the back button's width, gives that
            // banner focus. Any other tap clears the focus.
            if (y > 0 && y < overlay.getTopHeight()) {
                if (x > 0 && x < screenWidth - backButton.getWidth()) {
                    overlay.setBannerFocus(true, false);
                }
            } else if (y > screenHeight - overlay.getBottomHeight() && y < screenHeight) {
                if (x > 0 && x < screenWidth - backButton.getWidth()) {
                    overlay.setBannerFocus(false, true);
                }
            } else {
                overlay.setBannerFocus(false, false);
            }
            // The bottom-left corner is the pause button's area, and the size comes from the pause
            // image.
            if (y > screenHeight - pauseButton.getHeight() && y < screenHeight && x > 0 && x < pauseButton.getWidth()) {
                keyPressed(-6);
                return;
            }
            System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@==============");
            // The bottom-right corner is the back button's area, which is not used when
            // isNokiaAsha501() is true.
            if (!AdventureWithTed.isNokiaAsha501() && y > screenHeight - backButton.getHeight() && y < screenHeight
                    && x > screenWidth - backButton.getWidth() && x < screenWidth) {
                System.out.println("Backkkkkkkkkkkkkkkkk===============================");
                keyPressed(-7);
                return;
            }
            // The middle band spans the arrow height above and below the centre line, with 10
            // extra pixels above. Its left and right edges steer, and its centre sends -5.
            if (y > screenHeight / 2 - leftButton.getHeight() - 10 && y < screenHeight / 2 + leftButton.getHeight()) {
                if (x > 0 && x < leftButton.getWidth() + 10) {
                    keyPressed(-3);
                } else if (x > screenWidth - rightButton.getWidth() - 10 && x < screenWidth) {
                    keyPressed(-4);
                } else {
                    keyPressed(-5);
                }
            } else if (y > screenHeight / 2 + screenHeight / 4 - upButton.getHeight() - 5
                    && y < screenHeight / 2 + screenHeight / 4 + upButton.getHeight() + 5) {
                // The lower band is centred at three quarters of the height. Its right edge sends
                // up (-1) and its left edge sends down (-2).
                if (x > screenWidth - upButton.getWidth() - 10 && x < screenWidth) {
                    keyPressed(-1);
                } else if (x > 0 && x < upButton.getWidth() + 10) {
                    keyPressed(-2);
                }
            } else {
                // A tap outside every band sends -5, which during a race goes only to the banner
                // overlay.
                keyPressed(-5);
            }
        }
        if (gameState == stateSelectBike) {
            // Taps left or right of the centred bike image, within the arrow height of the centre
            // line, step the selection.
            if (y > screenHeight / 2 - bikeSelector.arrowImage.getHeight() && y < screenHeight / 2 + bikeSelector.arrowImage.getHeight()) {
                if (x > 0 && x < screenWidth / 2 - bikeSelector.bikeImage.getWidth() / 2) {
                    keyPressed(-3);
                    overlay.setBannerFocus(false, false);
                    return;
                }
                if (x > screenWidth / 2 + bikeSelector.bikeImage.getWidth() / 2 && x < screenWidth) {
                    keyPressed(-4);
                    overlay.setBannerFocus(false, false);
                    return;
                }
            }
            // A tap in the upper half of the bike image, away from the side margins of the next
            // button's width, acts as -5 and starts a race with that bike.
            if (y > screenHeight / 2 - bikeSelector.bikeImage.getHeight() / 2 && y < screenHeight / 2 && x > nextButton.getWidth()
                    && x < screenWidth - nextButton.getWidth()) {
                keyPressed(-5);
                overlay.setBannerFocus(false, false);
                return;
            }
        }
        // The buy screen uses the same arrow and bike areas as the select screen, but here -5 buys
        // the bike.
        if (gameState == stateBuyBike) {
            if (y > screenHeight / 2 - bikeSelector.arrowImage.getHeight() && y < screenHeight / 2 + bikeSelector.arrowImage.getHeight()) {
                if (x > 0 && x < screenWidth / 2 - bikeSelector.bikeImage.getWidth() / 2) {
                    keyPressed(-3);
                    overlay.setBannerFocus(false, false);
                    return;
                }
                if (x > screenWidth / 2 + bikeSelector.bikeImage.getWidth() / 2 && x < screenWidth) {
                    keyPressed(-4);
                    overlay.setBannerFocus(false, false);
                    return;
                }
            }
            if (y > screenHeight / 2 - bikeSelector.bikeImage.getHeight() / 2 && y < screenHeight / 2 && x > nextButton.getWidth()
                    && x < screenWidth - nextButton.getWidth()) {
                keyPressed(-5);
                overlay.setBannerFocus(false, false);
                return;
            }
            // The lower right area below the menu image sends -7 and returns to the main menu.
            if (y > screenHeight / 2 + menuImage.getHeight() + 5 && y < screenHeight - overlay.getBottomHeight() && x < screenWidth
                    && x > screenWidth / 2 + backButton.getWidth() && !AdventureWithTed.is_501) {
                keyPressed(-7);
                overlay.setBannerFocus(false, false);
                return;
            }
        }
        // Once the race is complete, the same lower right area sends -7, which leads through the
        // ad screen to the buy screen.
        if (gameState == stateComplete && y > screenHeight / 2 + menuImage.getHeight() + 5 && y < screenHeight - overlay.getBottomHeight()
                && x < screenWidth && x > screenWidth / 2 + backButton.getWidth()) {
            if (!AdventureWithTed.is_501) {
                keyPressed(-7);
            }
            overlay.setBannerFocus(false, false);
        }
        // On the paused screen, the bottom-left button resumes with -6 and the bottom-right button
        // leaves with -7.
        if (gameState == statePaused && y > screenHeight - nextButton.getHeight() && y < screenHeight) {
            if (x > 0 && x < nextButton.getWidth()) {
                keyPressed(-6);
                return;
            }
            if (x > screenWidth - backButton.getWidth() && x < screenWidth) {
                if (!AdventureWithTed.is_501) {
                    keyPressed(-7);
                }
                return;
            }
        }
        if (gameState == stateAdScreen) {
            overlay.handlePointer(x, y);
        }
        // Every tap that reaches this point goes to the overlay, so on the ad screen it is handled
        // twice.
        overlay.handlePointer(x, y);
        repaint();
    }

    /**
     * Ends a touch steer during play by releasing the held flags, the same as a key release.
     */
    protected final void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
        if (gameState == statePlaying) {
            keyReleased(lastKeyCode);
            lastKeyCode = 0;
        }
    }

    protected final void pointerDragged(int x, int y) {
        super.pointerDragged(x, y);
    }

    /**
     * The null check means repeated calls never stack timers. A GameTimerTask runs at once and
     * then every 100 ms until stopTimer cancels it.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new GameTimerTask(this), 0L, 100L);
        }
    }

    /**
     * This is the pause's cancel, for leaving to the menu. resetLoading starts a new timer when a
     * new game loads.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Called when an ad is dismissed. If the midlet's skip action is 1, the main menu handles the
     * result. Otherwise pendingScreen picks the next state and is then set to -1, so a second call
     * with no new request changes nothing.
     */
    public final void adClosed(int result) {
        if (AdventureWithTed.midlet.fulladSkipAction == 1) {
            MainMenuCanvas.instance.adClosed(result);
            return;
        }
        // Codes 6 and 7 rebuild the stored level through startLevel, which gives a fresh race on
        // the same grids.
        if (pendingScreen == 1) {
            gameState = statePaused;
        } else if (pendingScreen == 2) {
            gameState = stateBuyBike;
        } else if (pendingScreen == 6) {
            startLevel(roadLayout, enemyLayout);
        } else if (pendingScreen == 7) {
            startLevel(roadLayout, enemyLayout);
        }
        pendingScreen = -1;
        repaint();
    }

    /**
     * Lets other code ask for a repaint, which also advances the game, because paint moves the
     * bike.
     */
    public final void refreshDisplay() {
        repaint();
    }

    /**
     * This and the following draw helpers paint each non-null pool entry in slot order. Because
     * paint calls them in a fixed order, later kinds are drawn on top of earlier ones.
     */
    private void drawCoins(Graphics g) {
        for (int i = 0; i < 40; i++) {
            if (coins[i] != null) {
                coins[i].paint(g);
            }
        }
    }

    private void drawBoosts(Graphics g) {
        for (int i = 0; i < 60; i++) {
            if (boosts[i] != null) {
                boosts[i].paint(g);
            }
        }
    }

    private void drawVehicles(Graphics g) {
        for (int i = 0; i < 60; i++) {
            if (vehicles[i] != null) {
                vehicles[i].paint(g);
            }
        }
    }

    private void drawObstacles(Graphics g) {
        for (int i = 0; i < 60; i++) {
            if (obstacles[i] != null) {
                obstacles[i].paint(g);
            }
        }
    }

    private void drawRamps(Graphics g) {
        for (int i = 0; i < 60; i++) {
            if (ramps[i] != null) {
                ramps[i].paint(g);
            }
        }
    }

    private void drawDips(Graphics g) {
        for (int i = 0; i < 60; i++) {
            if (dips[i] != null) {
                dips[i].paint(g);
            }
        }
    }

    /**
     * Creates the bike only when none exists. Later calls, such as the respawn in paint, keep the
     * existing bike and its state.
     */
    private void createBike(int x, int y) {
        if (bike == null) {
            bike = new Bike(x, y, this);
        }
    }

    /**
     * Puts a ramp in the first free slot of the 60. When all 60 are used, the ramp is skipped.
     */
    private void addRamp(int x, int y, int type) {
        for (int i = 0; i < 60; i++) {
            if (ramps[i] == null) {
                ramps[i] = new Ramp(roadImage, x, y, type);
                return;
            }
        }
    }

    /**
     * Fills dips the same way as addRamp, from the first free slot of 60.
     */
    private void addDip(int x, int y, int type) {
        for (int i = 0; i < 60; i++) {
            if (dips[i] == null) {
                dips[i] = new Dip(roadImage, x, y, type);
                return;
            }
        }
    }

    /**
     * Runs all contact checks against the current sprites. The finish line is checked first, then
     * bike against traffic, then traffic against ramps and dips, then the bike against ramps and
     * dips. Each contact changes the shared position, angle, speed and state fields.
     */
    public final void checkCollisions() {
        // Crossing the line counts one lap, removes the line, sends the bike back to y 5800 and
        // respawns traffic. Setting crashing starts the 11-paint countdown in paint, after which
        // the bike rides again.
        if (bike != null && finishLine != null && bike.getSprite().collidesWith(finishLine.getSprite(), true)) {
            laps++;
            clearFinishLine();
            if (nitroSound != null) {
                nitroSound.play(1);
            }
            // Returns the bike to the start row only. bikeX keeps its current value.
            bikeY = 5800;
            clearTraffic();
            spawnTraffic();
            bike.setAngle(angle);
            crashing = true;
            riding = false;
        }
        for (int i = 0; i < trafficCount; i++) {
            // Touching any traffic car ends the race in the complete state. Traffic is respawned
            // inside this loop, so the null check guards the remaining indexes.
            if (bike != null && trafficCars[i] != null && bike.getSprite().collidesWith(trafficCars[i].getSprite(), true)) {
                if (nitroSound != null) {
                    nitroSound.play(1);
                }
                throttleOn = false;
                // Moving to the complete state stops the play branch of paint, so the race ends on
                // the next paint.
                gameState = stateComplete;
                // unlock every locked bike the collected points can pay for
                for (byte b = 1; b < 7; b++) {
                    // Only indexes 1 to 6 are checked, points must be strictly above the cost, and
                    // only a locked entry (0) becomes buyable (1). With 1500 points, index 1 (cost
                    // 1000) becomes 1 and index 2 (cost 2000) stays 0.
                    if (points > bikeCosts[b] && bikeUnlocks[b] == 0) {
                        bikeUnlocks[b] = 1;
                    }
                }
                // Saved at once, because the buy screen reloads the table from Storage on each
                // paint.
                saveBikeUnlocks();
                clearTraffic();
                spawnTraffic();
                bike.setAngle(angle);
                crashing = true;
                riding = false;
            }
        }
        // While a car overlaps a ramp it moves 2 pixels right, and while it overlaps a dip it
        // moves 2 pixels left. This repeats on every call for as long as the overlap lasts.
        for (int i = 0; i < trafficCount; i++) {
            for (int j = 0; j < 60; j++) {
                if (ramps[j] != null && trafficCars[i] != null && ramps[j].sprite.collidesWith(trafficCars[i].getSprite(), true)) {
                    trafficCars[i].setX(trafficCars[i].getX() + 2);
                }
            }
            for (int j = 0; j < 60; j++) {
                if (dips[j] != null && trafficCars[i] != null && dips[j].sprite.collidesWith(trafficCars[i].getSprite(), true)) {
                    trafficCars[i].setX(trafficCars[i].getX() - 2);
                }
            }
        }
        for (int i = 0; i < 60; i++) {
            if (bike != null && ramps[i] != null && bike.getSprite().collidesWith(ramps[i].sprite, true)) {
                if (bumpSound != null) {
                    bumpSound.play(1);
                }
                // The bike is pushed 5 pixels right and stopped. Each overlapping ramp applies
                // this again, so two overlaps push it 10 pixels.
                bikeX += 5;
                speed = 0;
                // This always sets angle to 90. For example, from 60: 60 + (100 - 60 - 10) = 90.
                angle += 100 - angle - 10;
                bike.setAngle(90);
            }
        }
        // Dips mirror ramps: the bike is pushed 5 pixels left and stopped.
        for (int i = 0; i < 60; i++) {
            if (bike != null && dips[i] != null && bike.getSprite().collidesWith(dips[i].sprite, true)) {
                if (bumpSound != null) {
                    bumpSound.play(1);
                }
                bikeX -= 5;
                speed = 0;
                // This also always sets angle to 90. For example, from 60: 60 - (60 - 100 + 10) =
                // 60 + 30 = 90.
                angle -= angle - 100 + 10;
                bike.setAngle(90);
            }
        }
    }

    /**
     * Stores the popup in the first free slot of the 10. The color argument is not passed on:
     * every popup is created white.
     */
    private void addPopup(int x, int y, String text, int color) {
        for (int i = 0; i < maxPopups; i++) {
            if (popups[i] == null) {
                popups[i] = new PopupText(x, y, text, 0xFFFFFF);
                return;
            }
        }
    }

    /**
     * Each popup is painted, then removed once its own x value falls below half the screen width.
     * addPopup places popups at exactly half the width, so a popup stays until its x drops below
     * that.
     */
    private void drawPopups(Graphics g) {
        for (int i = 0; i < maxPopups; i++) {
            if (popups[i] != null) {
                popups[i].paint(g);
                if (popups[i].x < screenWidth / 2) {
                    popups[i] = null;
                }
            }
        }
    }

    /**
     * For the BACK command, which is only added when isNokiaAsha501() is true. Outside play it
     * acts as -7. During play it stops the timer and calls callMainCanvas, and no unlock state is
     * marked or saved on this path.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            if (gameState != statePlaying) {
                keyPressed(-7);
                return;
            }
            stopTimer();
            game.callMainCanvas();
        }
    }

    /**
     * Dropping the line turns off the lap check in checkCollisions until startLevel creates a new
     * one.
     */
    private void clearFinishLine() {
        if (finishLine != null) {
            finishLine = null;
        }
    }

    /**
     * Clears only the first trafficCount slots, so entries beyond that count stay.
     */
    private void clearTraffic() {
        for (byte b = 0; b < trafficCount; b++) {
            if (trafficCars[b] != null) {
                trafficCars[b] = null;
            }
        }
    }

    /**
     * Scans enemyLayout in the same row-major order as startLevel. Each cell with value 19 gets a
     * car at (column * 100, row * 100), until trafficCount slots are full.
     */
    private void spawnTraffic() {
        int x = 0;
        int y = 0;
        for (int row = 0; row < mapRows; row++) {
            for (int col = 0; col < mapColumns; col++) {
                if (enemyLayout[row][col] == 19) {
                    for (byte b = 0; b < trafficCount; b++) {
                        if (trafficCars[b] == null) {
                            // The car type is 1 plus the absolute value of a random int modulo 5.
                            // This normally gives 1 to 5, and a new Random is created for each
                            // car.
                            trafficCars[b] = new TrafficCar(x, y, 1 + Math.abs(new Random().nextInt()) % 5);
                            break;
                        }
                    }
                }
                x += 100;
            }
            y += 100;
            x = 0;
        }
    }

    private void drawTraffic(Graphics g) {
        for (byte b = 0; b < trafficCount; b++) {
            if (trafficCars[b] != null) {
                trafficCars[b].paint(g);
            }
        }
    }

    // horizontal distance to a car that is level with the bike, 100 when none is close
    private int distanceToTraffic() {
        // Starts at 100, the value that means no car is close. Only a car whose vertical midpoint
        // is close to the bike's can replace it.
        int distance = 100;
        // The loop covers all 30 slots, not just trafficCount. When several cars qualify, the last
        // one in slot order decides the result.
        for (byte b = 0; b < 30; b++) {
            if (this.bike != null && trafficCars[b] != null) {
                // The difference in vertical midpoints must be strictly between 6 and 10. For
                // example, a bike midpoint of 5800 against a car midpoint of 5792 gives 8, which
                // qualifies.
                if ((Bike.getTop() + this.bike.getBottom()) / 2 - (trafficCars[b].getTop() + trafficCars[b].getBottom()) / 2 < 10) {
                    if ((Bike.getTop() + this.bike.getBottom()) / 2 - (trafficCars[b].getTop() + trafficCars[b].getBottom()) / 2 > 6) {
                        // A positive result means the bike is to the right of the car. For
                        // example, horizontal midpoints of 150 and 147 give 3.
                        distance = (Bike.getLeft() + this.bike.getRight()) / 2 - (trafficCars[b].getX() + trafficCars[b].getRight()) / 2;
                    }
                }
            }
        }
        // Only values under 15 are returned as their absolute value, so a car 40 pixels to the
        // right gives -40 and returns 40. That is above every scoring tier, so it adds no points.
        if (distance < 15) {
            return Math.abs(distance);
        }
        return 100;
    }

    /**
     * Reads type0 to type7 from Storage and parses each as an int, replacing the whole in-memory
     * table.
     */
    private void loadBikeUnlocks() {
        for (byte b = 0; b < bikeUnlocks.length; b++) {
            String value = Storage.get("type" + b);
            bikeUnlocks[b] = Integer.parseInt(value);
        }
    }

    /**
     * Sets only the entry at selectedBike - 1 to owned (-1). saveBikeUnlocks must follow before
     * the next paint reloads the table from Storage.
     */
    private void markSelectedBikeOwned() {
        for (byte b = 0; b < bikeUnlocks.length; b++) {
            if (b == selectedBike - 1) {
                bikeUnlocks[b] = -1;
            }
        }
    }

    /**
     * First run only: writes the starting table under type0 to type7. Bike 1 is owned and the rest
     * are locked.
     */
    private void initBikeSettings() {
        for (byte b = 0; b < bikeUnlocks.length; b++) {
            Storage.insert("type" + b, "" + bikeUnlocks[b]);
        }
    }

    /**
     * Writes every entry back under the same keys, using update because initBikeSettings has
     * already inserted them on the first run.
     */
    private void saveBikeUnlocks() {
        for (byte b = 0; b < bikeUnlocks.length; b++) {
            Storage.update("type" + b, "" + bikeUnlocks[b]);
        }
    }
}
