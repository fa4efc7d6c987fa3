package com.sensiblemobiles.AdventureWithTed;

import javax.microedition.lcdui.Font;

/**
 * Resources shared by the screens.
 */
public final class GameResources {

    /**
     * The font of the race's text box.
     */
    public static Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
