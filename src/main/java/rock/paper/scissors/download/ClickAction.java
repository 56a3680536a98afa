/*
 * Handles the page's two buttons, one ClickAction per button. The action number fixed at
 * construction decides what a click does: PAUSE flips the pause state that the download thread
 * checks, and RETRY starts the download thread again.
 */
package rock.paper.scissors.download;

import android.view.View;

/**
 * A click on the page; the action number picks what it does.
 */
public final class ClickAction implements View.OnClickListener {

    /** The pause button: pauses or resumes the download. */
    public static final int PAUSE = 4;
    /** The notice's button: fetches again from the file that failed. */
    public static final int RETRY = 5;

    private final DownloadLayout layout;
    private final int action;

    public ClickAction(DownloadLayout layout, int action) {
        this.layout = layout;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (action == PAUSE) {
            StateHelper state = layout.activity.stateHelper;
            // The label is read after the flip, so it follows the new state: "Lanjutkan" while
            // paused, "Jeda" while running.
            state.setPaused(!state.isPaused());
            layout.pauseButton.setText(state.isPaused() ? "Lanjutkan" : "Jeda");
        } else if (action == RETRY) {
            layout.activity.manifestLoader.start();
        }
    }
}
