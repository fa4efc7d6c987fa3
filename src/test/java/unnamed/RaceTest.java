/*
 * Places the bike at world positions chosen against the level file and lets the timer's checks
 * act, then reads speed, angle, position, points, laps and Storage back from the canvas. Each test
 * starts a new ride from the selection with bike 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sensiblemobiles.AdventureWithTed.Storage;

/**
 * Riding, ramps and dips, near misses, the finish line and a crash. The level file
 * puts a car at row 39 of the middle lane (x 100, y 3900), one at row 44 of the left lane on a
 * parked vehicle, whose ramp is that tile's left 12 pixels and whose dip its right 12, and a
 * parked vehicle at row 32 of the middle lane.
 */
public class RaceTest {

    /**
     * Three ticks give the 100 ms timer time to run its collision checks at the new position.
     */
    private static void moveBike(int x, int y) throws Exception {
        BikeRaceCanvas.bikeX = x;
        BikeRaceCanvas.bikeY = y;
        Game.ticks(3);
    }

    /**
     * Finds a car by its top, its world y, or returns null.
     */
    private static TrafficCar car(int y) throws Exception {
        Object[] cars = (Object[]) Game.get("trafficCars");
        for (int i = 0; i < cars.length; i++) {
            if (cars[i] != null && ((TrafficCar) cars[i]).getTop() == y) {
                return (TrafficCar) cars[i];
            }
        }
        return null;
    }

    private static int points() throws Exception {
        return ((Integer) Game.get("points")).intValue();
    }

    @Test
    public void heldKeysSpeedSlowAndSteerTheBikeWithinTheRoad() throws Exception {
        BikeRaceCanvas canvas = Game.ride();
        assertTrue(BikeRaceCanvas.riding);
        Game.host().keyPressed(-1);
        Game.ticks(5);
        Game.host().keyReleased(-1);
        int speed = canvas.speed;
        // Key -1 raises the speed one step a tick, so after five ticks at least 4 is expected.
        assertTrue(speed >= 4);
        assertTrue(BikeRaceCanvas.bikeY < 5800);
        assertTrue(((Integer) Game.get("cameraOffsetY")).intValue() > -5572);
        Game.host().keyPressed(-2);
        // Key -2 lowers it one step a tick, so speed + 3 ticks reach 0 with room to spare.
        Game.ticks(speed + 3);
        assertEquals(0, canvas.speed);
        Game.host().keyPressed(-3);
        Game.ticks(1);
        assertEquals(70, canvas.angle);
        Game.host().keyReleased(-3);
        Game.host().keyPressed(-4);
        Game.ticks(1);
        assertEquals(110, canvas.angle);
        Game.host().keyReleased(-4);
        // Positions past either side are pulled back to x 2 and x 276.
        moveBike(-40, 5800);
        assertEquals(2, BikeRaceCanvas.bikeX);
        moveBike(400, 5800);
        assertEquals(276, BikeRaceCanvas.bikeX);
    }

    @Test
    public void rampsAndDipsPushTheBikeAndCarsClearAndStopTheBike() throws Exception {
        BikeRaceCanvas canvas = Game.ride();
        // Speed 1 shows that touching the row 32 vehicle stops the bike; from x 92 it is pushed
        // right to 102 or more, from x 180 left to 174 or less.
        canvas.speed = 1;
        moveBike(92, 3250);
        assertTrue(BikeRaceCanvas.bikeX >= 102);
        assertEquals(0, canvas.speed);
        moveBike(180, 3250);
        assertTrue(BikeRaceCanvas.bikeX <= 174);
        TrafficCar onVehicle = car(4400);
        // The row 44 car starts at x 4; moved to 80, it must be pushed left to 73 or less.
        assertEquals(4, onVehicle.getX());
        onVehicle.setX(80);
        Game.ticks(5);
        assertTrue(onVehicle.getX() <= 73);
    }

    @Test
    public void passingACarCloselyScoresByTheGap() throws Exception {
        Game.ride();
        int[] gaps = {5, 8, 12, 15};
        int[] scores = {100, 50, 20, 0};
        for (int i = 0; i < gaps.length; i++) {
            // Each pass starts from row 5800; then the bike is put level with the car at x 100
            // plus the gap, so gap 8 puts it at x 108 and scores 50.
            moveBike(100 + gaps[i], 5800);
            Game.ticks(3);
            Game.set("points", new Integer(0));
            moveBike(100 + gaps[i], 3908);
            assertEquals("gap " + gaps[i], scores[i], points());
        }
    }

    @Test
    public void crossingTheFinishLineCountsALapAndStartsAgain() throws Exception {
        Game.ride();
        // Moved so that the lap's reset is seen putting it back at x 100.
        car(3900).setX(150);
        moveBike(120, 260);
        assertEquals(1, ((Integer) Game.get("laps")).intValue());
        assertEquals(5800, BikeRaceCanvas.bikeY);
        assertNull(Game.get("finishLine"));
        assertEquals(100, car(3900).getX());
        Game.ticks(12);
        assertTrue(BikeRaceCanvas.riding);
    }

    @Test
    public void touchingACarEndsTheRaceAndUnlocksTheLockedBikesThePointsPayFor() throws Exception {
        Game.toSelection();
        for (int i = 1; i < 8; i++) {
            Storage.update("type" + i, "0");
        }
        // With 2500 points the crash must make bike 2 (type1) buyable, leave the owned type2 alone
        // and keep type3 locked.
        Storage.update("type2", "-1");
        Game.ride();
        Game.set("points", new Integer(2500));
        moveBike(100, 3900);
        assertEquals(2, Game.state());
        assertEquals("1", Storage.get("type1"));
        assertEquals("-1", Storage.get("type2"));
        assertEquals("0", Storage.get("type3"));
    }
}
