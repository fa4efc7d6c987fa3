package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A boost; a ramp and a dip share its tile.
 */
public final class Boost extends RoadPiece {

    public Boost(Image roadImage, int x, int y, int type) {
        super(roadImage, x, y, type);
    }
}
