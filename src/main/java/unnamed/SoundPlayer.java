package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Plays one AMR resource through MMAPI. Where the device has no player for it, it stays silent.
 */
public final class SoundPlayer {

    private MIDlet midlet;
    private Player player;

    public SoundPlayer(MIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Makes the player for the resource at path, set to play loopCount times.
     */
    public void load(String path, int loopCount) {
        try {
            player = Manager.createPlayer(midlet.getClass().getResourceAsStream(path), "audio/amr");
            player.realize();
            player.setLoopCount(loopCount);
        } catch (Exception e) {
            player = null;
        }
    }

    /**
     * Plays loopCount times from the start; -1 loops until stop.
     */
    public void play(int loopCount) {
        try {
            player.stop();
            player.setMediaTime(0);
            player.setLoopCount(loopCount);
            player.start();
        } catch (Exception e) {
            // no player: silent
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (Exception e) {
            // no player: silent
        }
    }
}
