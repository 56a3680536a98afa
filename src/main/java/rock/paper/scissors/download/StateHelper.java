/*
 * One monitor guards paused. setPaused wakes any waiting thread, and waitWhilePaused rechecks in a
 * loop, so a wake-up while still paused waits again.
 */
package rock.paper.scissors.download;

/**
 * The download's state shared by the pause button and the download thread.
 */
public final class StateHelper {

    private boolean paused;

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
        notifyAll();
    }

    /** Blocks the download thread while the download is paused. */
    public synchronized void waitWhilePaused() throws InterruptedException {
        while (paused) {
            wait();
        }
    }
}
