package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A ramp: touching it pushes the bike and traffic cars to the right.
 */
public final class Ramp extends RoadPiece {

    public Ramp(Image roadImage, int x, int y, int type) {
        super(roadImage, x, y, type);
    }
}
