/*
 * Cuts one frame of a five-frame car sheet into a sprite at a world position; the getters report
 * its edges, and setX slides it sideways.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A traffic car standing at its world position, one of the five frames of the car sheet, cut out
 * as RoadPiece does.
 */
public final class TrafficCar {

    /**
     * Loaded on the first construction and shared by every later car.
     */
    private static Image sheet;
    private Sprite sprite;

    public TrafficCar(int x, int y, int type) {
        if (sheet == null) {
            try {
                sheet = Image.createImage("/res/game/cars.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Frames sit side by side: on a 200-pixel sheet each is 40 wide, and type 3 starts at x
        // 80.
        int width = sheet.getWidth() / 5;
        sprite = new Sprite(Image.createImage(sheet, (type - 1) * width, 0, width, sheet.getHeight(), Sprite.TRANS_NONE));
        sprite.setPosition(x, y);
    }

    public Sprite getSprite() {
        return sprite;
    }

    public int getX() {
        return sprite.getX();
    }

    /**
     * Keeps y, so the car only moves across the road.
     */
    public void setX(int x) {
        sprite.setPosition(x, sprite.getY());
    }

    public int getTop() {
        return sprite.getY();
    }

    public int getRight() {
        return sprite.getX() + sprite.getWidth();
    }

    public int getBottom() {
        return sprite.getY() + sprite.getHeight();
    }

    public void paint(Graphics g) {
        sprite.paint(g);
    }
}
