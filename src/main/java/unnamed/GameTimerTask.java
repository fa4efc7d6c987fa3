package unnamed;

import java.util.TimerTask;

/**
 * The race's 100 ms tick. While the bike rides, it turns the held keys into speed and angle and
 * runs the collision checks; every tick ends with a repaint.
 */
public final class GameTimerTask extends TimerTask {

    /**
     * The top speed in pixels a paint. A faster bike would pass the finish line or a car between
     * two checks, 100 ms apart, without touching it.
     */
    private static final int MAX_SPEED = 20;
    private BikeRaceCanvas canvas;

    public GameTimerTask(BikeRaceCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        if (BikeRaceCanvas.riding) {
            if (BikeRaceCanvas.accelHeld && canvas.speed < MAX_SPEED) {
                canvas.speed++;
            }
            if (BikeRaceCanvas.brakeHeld && canvas.speed > 0) {
                canvas.speed--;
            }
            if (BikeRaceCanvas.leftHeld) {
                canvas.angle = 70;
            } else if (BikeRaceCanvas.rightHeld) {
                canvas.angle = 110;
            } else {
                canvas.angle = 90;
            }
            canvas.checkCollisions();
        }
        canvas.refreshDisplay();
    }
}
