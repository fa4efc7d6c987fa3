package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A coin on the road.
 */
public final class Coin extends RoadPiece {

    public Coin(Image roadImage, int x, int y, int type) {
        super(roadImage, x, y, type);
    }
}
