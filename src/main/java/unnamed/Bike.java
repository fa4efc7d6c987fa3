package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The player's bike. Its world position is BikeRaceCanvas.bikeX and bikeY. The image holds
 * three frames, one above the other: upright, leaning left and leaning right; each is cut out as
 * RoadPiece does.
 */
public final class Bike {

    public Image image;
    private Sprite sprites[] = new Sprite[3];
    private int lean;
    private BikeRaceCanvas canvas;

    public Bike(int x, int y, BikeRaceCanvas canvas) {
        this.canvas = canvas;
        try {
            image = Image.createImage("/res/game/bike.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        int height = image.getHeight() / 3;
        for (int i = 0; i < 3; i++) {
            sprites[i] = new Sprite(Image.createImage(image, 0, i * height, image.getWidth(), height, Sprite.TRANS_NONE));
            sprites[i].setPosition(x, y);
        }
    }

    public Sprite getSprite() {
        sprites[lean].setPosition(BikeRaceCanvas.bikeX, BikeRaceCanvas.bikeY);
        return sprites[lean];
    }

    /**
     * Shows the lean: below 90 left, above 90 right, 90 upright.
     */
    public void setAngle(int angle) {
        lean = angle < 90 ? 1 : angle > 90 ? 2 : 0;
    }

    public void paint(Graphics g) {
        setAngle(canvas.angle);
        getSprite().paint(g);
    }

    public void reset() {
        setAngle(90);
    }

    public static int getTop() {
        return BikeRaceCanvas.bikeY;
    }

    public static int getLeft() {
        return BikeRaceCanvas.bikeX;
    }

    public int getBottom() {
        return BikeRaceCanvas.bikeY + sprites[lean].getHeight();
    }

    public int getRight() {
        return BikeRaceCanvas.bikeX + sprites[lean].getWidth();
    }
}
