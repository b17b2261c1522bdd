package unnamed;

import java.util.TimerTask;

/**
 * Timer tick that hands each run to Screen.onTimer.
 */
final class RefreshTask extends TimerTask {
    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        Screen.onTimer();
    }
}
