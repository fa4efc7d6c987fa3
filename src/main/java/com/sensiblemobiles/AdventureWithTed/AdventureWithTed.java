package com.sensiblemobiles.AdventureWithTed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It makes the main menu once and shows it; the race canvas reaches
 * it through the static midlet and display.
 */
public class AdventureWithTed extends MIDlet {

    public static AdventureWithTed midlet;
    public static Display display;
    /**
     * True on a Nokia Asha 501, whose platform name starts with "Nokia501".
     */
    public static boolean is_501;
    /**
     * Handed on to the ad overlay.
     */
    public static boolean isRFWP;
    public int flag;
    /**
     * 1 when a closing full-screen ad belongs to the main menu.
     */
    public int fulladSkipAction;

    public static boolean isNokiaAsha501() {
        return is_501;
    }

    protected void startApp() {
        midlet = this;
        display = Display.getDisplay(this);
        String platform = System.getProperty("microedition.platform");
        is_501 = platform != null && platform.startsWith("Nokia501");
        if (MainMenuCanvas.instance == null) {
            new MainMenuCanvas();
        }
        display.setCurrent(MainMenuCanvas.instance);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void callMainCanvas() {
        display.setCurrent(MainMenuCanvas.instance);
    }
}
