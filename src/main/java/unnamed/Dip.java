package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A dip: touching it pushes the bike and traffic cars to the left.
 */
public final class Dip extends RoadPiece {

    public Dip(Image roadImage, int x, int y, int type) {
        super(roadImage, x, y, type);
    }
}
