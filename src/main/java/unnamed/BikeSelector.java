package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The bike choice: the bike's picture at the centre, arrows at mid-height on both sides and the
 * bike's state above it.
 */
public final class BikeSelector {

    public Image arrowImage;
    public Image bikeImage;

    public BikeSelector() {
        try {
            arrowImage = Image.createImage("/res/game/arrow.png");
            bikeImage = Image.createImage("/res/game/selectbike.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * state is -1 for an owned bike, 1 for one that can be bought and 0 for a locked one. The
     * colour is left black for the text drawn after it.
     */
    public void paint(Graphics g, int bike, int state) {
        int width = g.getClipWidth();
        int height = g.getClipHeight();
        g.drawImage(bikeImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), Sprite.TRANS_MIRROR, 0, height / 2, Graphics.LEFT | Graphics.VCENTER);
        g.drawImage(arrowImage, width, height / 2, Graphics.RIGHT | Graphics.VCENTER);
        g.setColor(0x000000);
        String text = state == -1 ? "owned" : state == 1 ? "can be bought" : "locked";
        g.drawString("bike " + bike + " : " + text, width / 2, height / 2 - bikeImage.getHeight() / 2 - 2, Graphics.HCENTER | Graphics.BOTTOM);
    }
}
