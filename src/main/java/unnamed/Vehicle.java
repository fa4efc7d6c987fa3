package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A parked vehicle; a ramp and a dip share its tile.
 */
public final class Vehicle extends RoadPiece {

    public Vehicle(Image roadImage, int x, int y, int type) {
        super(roadImage, x, y, type);
    }
}
