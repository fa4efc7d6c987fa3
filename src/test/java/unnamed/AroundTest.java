/*
 * Drives one shared MIDlet through Game, so each test first reaches a known screen with Game.ride,
 * crash or toSelection, then checks gameState numbers, Storage records and the screen shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Timer;

import org.junit.Test;

import com.sensiblemobiles.AdventureWithTed.AdventureWithTed;
import com.sensiblemobiles.AdventureWithTed.MainMenuCanvas;
import com.sensiblemobiles.AdventureWithTed.Storage;

/**
 * The complete screen, the buy screen, pause, leaving a race, touch and the BACK command. The
 * screen is 240 x 320.
 */
public class AroundTest {

    /**
     * Rides into the car at row 39 of the middle lane.
     */
    private static void crash() throws Exception {
        // Puts the bike on that car's tile; the next ticks' checks end the ride in state 2.
        Game.ride();
        BikeRaceCanvas.bikeX = 100;
        BikeRaceCanvas.bikeY = 3900;
        Game.waitForState(2);
    }

    private static void assertMenuShows() throws Exception {
        Game.settle();
        assertSame(MainMenuCanvas.instance, AdventureWithTed.display.getCurrent());
    }

    @Test
    public void theMenuButtonOfTheCompleteScreenLeadsToTheBuyScreen() throws Exception {
        crash();
        // A tap at the bottom right of the state 2 screen leads to state 10, which key -7 leaves
        // for the menu.
        Game.tap(200, 300);
        Game.waitForState(10);
        Game.press(-7);
        assertMenuShows();
    }

    @Test
    public void fireBuysABikeThatCanBeBoughtAndPaidForOnly() throws Exception {
        Game.toSelection();
        // Storage values per bike: 1 can be bought, 0 locked, -1 owned; selectedBike n reads
        // record type(n-1).
        Storage.update("type1", "1");
        Storage.update("type2", "0");
        crash();
        Game.press(-7);
        Game.waitForState(10);
        // 500 points do not buy bike 2, and bike 3 stays locked at 1500; bike 2 then costs 1000,
        // leaving 500.
        Game.set("points", new Integer(500));
        BikeRaceCanvas.selectedBike = 2;
        Game.press(-5);
        assertEquals("1", Storage.get("type1"));
        Game.set("points", new Integer(1500));
        BikeRaceCanvas.selectedBike = 3;
        Game.press(-5);
        assertEquals(10, Game.state());
        BikeRaceCanvas.selectedBike = 2;
        Game.press(-5);
        assertEquals("-1", Storage.get("type1"));
        assertEquals(500, ((Integer) Game.get("points")).intValue());
        assertMenuShows();
    }

    @Test
    public void pauseStopsTheTimerAndResumeStartsANewOne() throws Exception {
        BikeRaceCanvas canvas = Game.ride();
        // Kept to show that resuming builds a new Timer instead of reusing the paused one.
        Timer timer = (Timer) Game.get("timer");
        Game.press(-6);
        Game.waitForState(6);
        assertNull(Game.get("timer"));
        Game.press(-6);
        assertEquals(1, Game.state());
        assertNotNull(Game.get("timer"));
        assertTrue(timer != Game.get("timer"));
        // Holding key -1 for three ticks must raise the speed, which needs the new timer to run.
        Game.host().keyPressed(-1);
        Game.ticks(3);
        Game.host().keyReleased(-1);
        assertTrue(canvas.speed > 0);
    }

    @Test
    public void leavingARideOrAPauseSavesAndShowsTheMenuFromWhichANewGameLoads() throws Exception {
        Game.ride();
        // Marked locked so that leaving the ride is seen to save bike 1 as owned.
        Storage.update("type0", "0");
        Game.press(-7);
        assertMenuShows();
        assertEquals("-1", Storage.get("type0"));
        Game.ride();
        Game.press(-6);
        Game.waitForState(6);
        Game.press(-7);
        assertMenuShows();
        // Fire from the menu reopens the canvas at state 0, the selection.
        Game.press(-5);
        Game.waitForState(0);
    }

    @Test
    public void tapsActAsTheKeysTheyShow() throws Exception {
        assertTrue(MainMenuCanvas.touchControls);
        Game.toSelection();
        BikeRaceCanvas.selectedBike = 1;
        // On the 240 x 320 screen, the right edge at mid-height is the selector's right arrow.
        Game.tap(230, 160);
        assertEquals(2, BikeRaceCanvas.selectedBike);
        Game.ride();
        Game.host().pointerPressed(5, 160);
        Game.settle();
        assertTrue(BikeRaceCanvas.leftHeld);
        Game.host().pointerReleased(5, 160);
        Game.settle();
        assertFalse(BikeRaceCanvas.leftHeld);
        // Bottom left toggles pause; bottom right leaves for the menu.
        Game.tap(5, 315);
        Game.waitForState(6);
        Game.tap(5, 315);
        assertEquals(1, Game.state());
        Game.tap(235, 315);
        assertMenuShows();
    }

    @Test
    public void theBackCommandOfAnAsha501LeavesARideAndActsAsF2Elsewhere() throws Exception {
        Game.start();
        BikeRaceCanvas first = BikeRaceCanvas.instance;
        // Set before a second canvas is built, so that canvas is made as on an Asha 501.
        AdventureWithTed.is_501 = true;
        new BikeRaceCanvas(AdventureWithTed.midlet);
        try {
            Game.ride();
            Game.command("backCommand");
            assertMenuShows();
            crash();
            Game.command("backCommand");
            Game.waitForState(10);
        } finally {
            ((Timer) Game.get("timer")).cancel();
            AdventureWithTed.is_501 = false;
            BikeRaceCanvas.instance = first;
        }
    }
}
