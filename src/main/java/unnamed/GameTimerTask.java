package unnamed;

import java.util.TimerTask;

/**
 * The race's 100 ms tick. While the bike rides, it turns the held keys into speed and angle and
 * runs the collision checks; every tick ends with a repaint.
 */
public final class GameTimerTask extends TimerTask {

    private BikeRaceCanvas canvas;

    public GameTimerTask(BikeRaceCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        if (BikeRaceCanvas.respawnPending) {
            if (BikeRaceCanvas.accelHeld) {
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
