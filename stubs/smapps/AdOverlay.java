package smapps;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.AdSkipListener;

/**
 * Stand-in for the ad SDK's overlay, which is a service not rebuilt here. It serves no ads: its
 * banners are 0 pixels high and never drawn, it draws no full-screen ad, and the other calls
 * change nothing.
 */
public final class AdOverlay {

    public static int closedState = 0;

    public static AdOverlay create(MIDlet midlet, int width, int height, AdListener adListener, AdSkipListener adSkipListener, boolean rfwp) {
        return new AdOverlay();
    }

    public int getTopHeight() {
        return 0;
    }

    public int getBottomHeight() {
        return 0;
    }

    public void drawBanners(Graphics g, int x, int y) {
    }

    public void setBannersEnabled(boolean enabled) {
    }

    public void setBackgroundColor(int color) {
    }

    public void setFullScreen(boolean fullScreen) {
    }

    /**
     * Returns false: there is no ad to draw.
     */
    public boolean drawFullScreenAd(Graphics g) {
        return false;
    }

    public void handleKey(int keyCode) {
    }

    public void handlePointer(int x, int y) {
    }

    public void setBannerFocus(boolean top, boolean bottom) {
    }
}
