/*
 * Loads the finish image into one sprite at the given world position, which getSprite hands out
 * and paint draws.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The finish line across the road at its world position.
 */
public final class FinishLine {

    private Sprite sprite;

    public FinishLine(int x, int y) {
        try {
            sprite = new Sprite(Image.createImage("/res/game/finish.png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        sprite.setPosition(x, y);
    }

    /**
     * Returns the one sprite built in the constructor each time, never a new one.
     */
    public Sprite getSprite() {
        return sprite;
    }

    public void paint(Graphics g) {
        sprite.paint(g);
    }
}
