/*
 * Timer task that steps a shared frame counter through 0..7 on each run. While MainCanvas.state is
 * 3 to 6, it also counts Bank.clockParts down by one every eight runs, borrowing 59 across its
 * three parts. Each time frame wraps, it bumps the two sprite timers and, in MainCanvas.state 1,
 * the load progress.
 */
import java.util.TimerTask;

final class GameClock extends TimerTask {

    public static int frame = 0;   // animation frame counter (cycles 0..7)
    private static int tick   = 0;  // on the game screens, every 8 ticks take one off the countdown

    public final void run() {
        if (Bank.clockParts == null) {
            Bank.clockParts = new int[3];
            Bank.clockParts[0] = 0;
            Bank.clockParts[1] = 15;
            Bank.clockParts[2] = 0;
        }

        if (MainCanvas.state > 2 && MainCanvas.state < 7) {
            tick++;
        }

        if (tick >= 8) {
            tick = 0;

            Bank.clockParts[2]--;
            if (Bank.clockParts[2] < 0 && Bank.clockParts[1] >= 0) {
                Bank.clockParts[2] = 59;
                Bank.clockParts[1]--;
            }
            if (Bank.clockParts[1] < 0 && Bank.clockParts[0] >= 0) {
                Bank.clockParts[1] = 59;
                Bank.clockParts[0]--;
            }
            // Counting past zero ends at all zeros: 0,0,0 goes to 0,-1,59, then -1,59,59, then
            // this reset.
            if (Bank.clockParts[0] < 0) {
                Bank.clockParts[0] = 0;
                Bank.clockParts[1] = 0;
                Bank.clockParts[2] = 0;
            }
        }

        if (Bank.clockParts[2] < 0) {
            Bank.clockParts[2] = 0;
        }

        if (++frame >= 8) {
            frame = 0;

            SceneSprites.babrTimer++;
            SceneSprites.catTimer++;

            if (MainCanvas.state == 1) {
                MainCanvas.loadProgress++;
            }
        }
    }
}
