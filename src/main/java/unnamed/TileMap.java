package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Holds the road layout in use, [row][column]. The canvas never paints it, so the view arguments
 * are not kept.
 */
public final class TileMap {

    /**
     * The layout before a level is loaded: an empty road of 60 rows and 3 columns.
     */
    public static int[][] defaultMap = new int[60][3];
    private int[][] map;

    public TileMap(int width, int height, int columns, int rows, int layers, Canvas canvas, Image tiles, int tileCount) {
    }

    /**
     * Lets go of the layout in use.
     */
    public void clear() {
        map = null;
    }

    public void setMap(int[][] map) {
        this.map = map;
    }
}
