package clan.gui.workers;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a new thread, then finished() on the event dispatch thread.
 */
public abstract class SwingWorker {

    protected abstract void construct();

    protected abstract void finished();

    public void start() {
        new Thread(new Runnable() {
            public void run() {
                construct();
                // If construct() throws, this is never reached and finished() never runs.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        finished();
                    }
                });
            }
        }).start();
    }
}
