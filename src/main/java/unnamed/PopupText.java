package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A line of text that drifts left each time it is painted.
 */
public final class PopupText {

    public int x;
    private int y;
    private String text;
    private int color;

    public PopupText(int x, int y, String text, int color) {
        this.x = x;
        this.y = y;
        this.text = text;
        this.color = color;
    }

    public void paint(Graphics g) {
        g.setColor(color);
        g.drawString(text, x, y, Graphics.HCENTER | Graphics.BASELINE);
        x -= 2;
    }
}
