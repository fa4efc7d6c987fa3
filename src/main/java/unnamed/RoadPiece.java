package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One frame of the road sheet, 22 equal frames side by side, at a tile's world position: type n
 * is frame n - 1. The frame is cut out into a sprite of its own, because MicroEmulator's
 * pixel-level collision check reads the wrong part of a sheet for any frame but the first.
 */
public class RoadPiece {

    public Sprite sprite;

    public RoadPiece(Image roadImage, int x, int y, int type) {
        int width = roadImage.getWidth() / 22;
        sprite = new Sprite(Image.createImage(roadImage, (type - 1) * width, 0, width, roadImage.getHeight(), Sprite.TRANS_NONE));
        sprite.setPosition(x, y);
    }

    public void paint(Graphics g) {
        sprite.paint(g);
    }
}
