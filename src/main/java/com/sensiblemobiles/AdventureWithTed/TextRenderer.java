package com.sensiblemobiles.AdventureWithTed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text letter by letter on screens taller than 240 pixels, in the current colour.
 */
public final class TextRenderer {

    private int screenWidth;

    public TextRenderer(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * Draws text with its top left at x, y, spacing pixels between letters, in a small font of the
     * given Font style. Letters that would start past the screen's right edge are left out.
     */
    public void drawText(Graphics g, String text, int x, int y, int spacing, int style) {
        Font font = Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_SMALL);
        g.setFont(font);
        for (int i = 0; i < text.length() && x < screenWidth; i++) {
            g.drawChar(text.charAt(i), x, y, Graphics.TOP | Graphics.LEFT);
            x += font.charWidth(text.charAt(i)) + spacing;
        }
    }
}
