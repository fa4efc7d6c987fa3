package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Sizes for screens of any size.
 */
public final class ScreenUtil {

    public static int percent(int value, int percent) {
        return value * percent / 100;
    }

    /**
     * A copy of image scaled to width by height, nearest pixel, transparency kept.
     */
    public static Image resize(Image image, int width, int height) {
        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();
        int[] source = new int[sourceWidth * sourceHeight];
        image.getRGB(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] scaled = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                scaled[y * width + x] = source[(y * sourceHeight / height) * sourceWidth + x * sourceWidth / width];
            }
        }
        return Image.createRGBImage(scaled, width, height, true);
    }
}
