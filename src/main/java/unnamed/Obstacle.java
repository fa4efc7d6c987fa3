package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An obstacle on the road.
 */
public final class Obstacle extends RoadPiece {

    public Obstacle(Image roadImage, int x, int y, int type) {
        super(roadImage, x, y, type);
    }
}
