package smapps;

/**
 * Stand-in for the ad SDK's listener: told to repaint.
 */
public interface AdListener {

    void refreshDisplay();
}
