package net.brilano.funvideo;

import net.brilano.funvideo.database.DatabaseHelper;
import net.brilano.funvideo.events.DefaultEvent;
import net.brilano.funvideo.utils.ThreadHelper;

/**
 * Start-up work that must end before the main screen opens: the database is opened (created or
 * migrated) on the background thread. FinishEvent is posted on the main thread when it ends.
 */
public class StartupChecker {
    private volatile boolean running;

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
        ThreadHelper.postToBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    DatabaseHelper.getInstance().getWritableDatabase();
                } catch (Exception e) {
                    ErrorReporter.handleException(e);
                }
                ThreadHelper.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        running = false;
                        new FinishEvent().post();
                    }
                });
            }
        });
    }

    public static class FinishEvent extends DefaultEvent {
    }
}
