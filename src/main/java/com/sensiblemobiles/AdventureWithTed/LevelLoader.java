package com.sensiblemobiles.AdventureWithTed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a level: a text resource of whole numbers, row after row, row 0 at the top.
 */
public final class LevelLoader {

    /**
     * Returns the numbers at path as [row][column]. Anything but a digit separates two numbers;
     * cells the file does not reach stay 0, and numbers past the last cell are ignored.
     */
    public int[][] load(String path, int columns, int rows) {
        int[][] map = new int[rows][columns];
        try {
            InputStream in = getClass().getResourceAsStream(path);
            int cell = 0;
            int value = -1;
            int c;
            do {
                c = in.read();
                if (c >= '0' && c <= '9') {
                    value = (value < 0 ? 0 : value * 10) + c - '0';
                } else if (value >= 0) {
                    if (cell < rows * columns) {
                        map[cell / columns][cell % columns] = value;
                    }
                    cell++;
                    value = -1;
                }
            } while (c != -1);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }
}
