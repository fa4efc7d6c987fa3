package com.sensiblemobiles.AdventureWithTed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BikeRaceCanvas;

/**
 * The main menu: its background and one line of text. Fire or a tap opens the race canvas, made
 * the first time and reset to its loading screen after that.
 */
public final class MainMenuCanvas extends Canvas {

    public static MainMenuCanvas instance;
    public static Image instructionsImage;
    /**
     * The menu's page. It has one, page 0.
     */
    public static int screen = 0;
    /**
     * The device reports pointer events, so a race shows its on-screen arrows.
     */
    public static boolean touchControls;
    public Image background;

    public MainMenuCanvas() {
        setFullScreenMode(true);
        instance = this;
        touchControls = hasPointerEvents();
        try {
            background = Image.createImage("/res/menu/background.png");
            instructionsImage = Image.createImage("/res/menu/instructions.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void paint(Graphics g) {
        AdventureWithTed.midlet.fulladSkipAction = 1;
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(background, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.drawString("Press fire to play", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == -5) {
            startRace();
        }
    }

    protected void pointerPressed(int x, int y) {
        startRace();
    }

    /**
     * A full-screen ad that the menu owns was closed: the menu shows again.
     */
    public void adClosed(int result) {
        AdventureWithTed.display.setCurrent(this);
    }

    private void startRace() {
        if (BikeRaceCanvas.instance == null) {
            new BikeRaceCanvas(AdventureWithTed.midlet);
        } else {
            BikeRaceCanvas.instance.resetLoading();
        }
        AdventureWithTed.display.setCurrent(BikeRaceCanvas.instance);
    }
}
