package com.sensiblemobiles.AdventureWithTed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text box drawn as a frame in the current colour. No caller hands it text, so it holds none.
 */
public final class ScrollTextBox {

    private int x;
    private int y;
    private int width;
    private int height;
    private Font font;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void paint(Graphics g) {
        g.setFont(font);
        g.drawRect(x, y, width, height);
    }

    /**
     * The box holds no text, so there is no line above to scroll to.
     */
    public void scrollUp() {
    }

    /**
     * The box holds no text, so there is no line below to scroll to.
     */
    public void scrollDown() {
    }
}
