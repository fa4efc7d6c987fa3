package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sensiblemobiles.AdventureWithTed.AdventureWithTed;

/**
 * The game as a player runs it: the MIDlet started once in MicroEmulator's Headless mode, keys,
 * taps and commands handed in through the host, and the canvas's state read back.
 */
final class Game {

    /**
     * Starts the MIDlet once; the host returns when it shows the main menu.
     */
    static void start() {
        if (AdventureWithTed.midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320", "--appclassloader", "system",
                    AdventureWithTed.class.getName()});
        }
    }

    /**
     * From wherever the game is: the main menu, fire, and the bike selection once loaded.
     */
    static BikeRaceCanvas toSelection() throws Exception {
        start();
        AdventureWithTed.midlet.callMainCanvas();
        press(-5);
        waitForState(0);
        return BikeRaceCanvas.instance;
    }

    /**
     * From the selection with bike 1: fire builds the level, fire again rides off with speed 0.
     */
    static BikeRaceCanvas ride() throws Exception {
        BikeRaceCanvas canvas = toSelection();
        BikeRaceCanvas.selectedBike = 1;
        press(-5);
        waitForState(1);
        press(-5);
        return canvas;
    }

    static DisplayAccess host() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int keyCode) throws Exception {
        host().keyPressed(keyCode);
        host().keyReleased(keyCode);
        ticks(1);
    }

    static void tap(int x, int y) throws Exception {
        host().pointerPressed(x, y);
        host().pointerReleased(x, y);
        ticks(1);
    }

    static void command(String field) throws Exception {
        host().commandAction((Command) get(field), BikeRaceCanvas.instance);
        settle();
    }

    /**
     * Waits until the host has handled the events queued before this call and those that they
     * queue in turn: a screen shown, a paint.
     */
    static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            final Object done = new Object();
            synchronized (done) {
                AdventureWithTed.display.callSerially(new Runnable() {
                    public void run() {
                        synchronized (done) {
                            done.notify();
                        }
                    }
                });
                done.wait(5000);
            }
        }
    }

    static void waitForState(int state) throws Exception {
        for (int i = 0; i < 100 && state() != state; i++) {
            BikeRaceCanvas.instance.refreshDisplay();
            Thread.sleep(50);
        }
        assertEquals(state, state());
    }

    /**
     * Lets the 100 ms timer run and repaint a few times.
     */
    static void ticks(int count) throws Exception {
        Thread.sleep(100L * count + 50);
        settle();
    }

    static int state() throws Exception {
        return ((Integer) get("gameState")).intValue();
    }

    static Object get(String name) throws Exception {
        Field field = BikeRaceCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(BikeRaceCanvas.instance);
    }

    static void set(String name, Object value) throws Exception {
        Field field = BikeRaceCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(BikeRaceCanvas.instance, value);
    }
}
