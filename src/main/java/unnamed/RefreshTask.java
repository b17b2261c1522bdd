/*
 * Timer task that calls Screen.onTimer on each scheduled run.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
    @Override
    public final void run() {
        Screen.onTimer();
    }
}
