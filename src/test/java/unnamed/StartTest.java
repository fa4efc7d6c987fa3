/*
 * Tests drive the game through the Game helper: they start the MIDlet, press key codes, advance
 * ticks, wait for a state and read values by name with Game.get. Checks cover menu-to-race
 * navigation, wrapping bike selection, starting a level only on an owned bike, and saved bike
 * values surviving a second canvas construction.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.sensiblemobiles.AdventureWithTed.AdventureWithTed;
import com.sensiblemobiles.AdventureWithTed.MainMenuCanvas;
import com.sensiblemobiles.AdventureWithTed.Storage;

/**
 * The start, the bike selection, the start of a race and the saved bikes.
 */
public class StartTest {

    @Test
    public void theMenuOpensTheRaceWhichLoadsIntoTheSelection() throws Exception {
        Game.start();
        AdventureWithTed.midlet.callMainCanvas();
        Game.settle();
        assertSame(MainMenuCanvas.instance, AdventureWithTed.display.getCurrent());
        Game.press(-5);
        assertSame(BikeRaceCanvas.instance, AdventureWithTed.display.getCurrent());
        Game.waitForState(0);
        assertEquals(30, ((Integer) Game.get("loadTicks")).intValue());
    }

    @Test
    public void leftAndRightStepThroughSevenBikesAndWrap() throws Exception {
        Game.toSelection();
        BikeRaceCanvas.selectedBike = 1;
        // From bike 1, -3 wraps to 7. Then -4 wraps 7 back to 1, and a second -4 moves to 2.
        Game.press(-3);
        assertEquals(7, BikeRaceCanvas.selectedBike);
        Game.press(-4);
        assertEquals(1, BikeRaceCanvas.selectedBike);
        Game.press(-4);
        assertEquals(2, BikeRaceCanvas.selectedBike);
    }

    @Test
    public void fireBuildsTheLevelOnAnOwnedBikeOnly() throws Exception {
        Game.toSelection();
        // Storing "0" under type1 marks bike 1 as owned. Bike 2 has no such value, so fire on it
        // leaves state 0.
        Storage.update("type1", "0");
        BikeRaceCanvas.selectedBike = 2;
        Game.ticks(1);
        Game.press(-5);
        assertEquals(0, Game.state());
        BikeRaceCanvas.selectedBike = 1;
        Game.press(-5);
        assertEquals(1, Game.state());
        assertTrue(((Boolean) Game.get("waitingToStart")).booleanValue());
        String[] pieces = {"coins", "vehicles", "obstacles", "boosts", "ramps", "dips", "trafficCars"};
        for (int i = 0; i < pieces.length; i++) {
            assertNotNull(pieces[i], ((Object[]) Game.get(pieces[i]))[0]);
        }
        // The traffic array is filled through index 13, and index 14 stays null.
        Object[] cars = (Object[]) Game.get("trafficCars");
        assertNotNull(cars[13]);
        assertEquals(null, cars[14]);
        assertNotNull(Game.get("finishLine"));
    }

    @Test
    public void aLaterLaunchKeepsTheSavedBikes() throws Exception {
        Game.start();
        assertEquals("SAVE", Storage.get("CARVALUESAVE"));
        assertEquals("-1", Storage.get("type0"));
        Storage.update("type3", "1");
        BikeRaceCanvas first = BikeRaceCanvas.instance;
        BikeRaceCanvas later = new BikeRaceCanvas(AdventureWithTed.midlet);
        ((java.util.Timer) Game.get("timer")).cancel();
        BikeRaceCanvas.instance = first;
        assertEquals("1", Storage.get("type3"));
        // A single record shows the update overwrote the value instead of appending one.
        RecordStore store = RecordStore.openRecordStore("type3", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
}
