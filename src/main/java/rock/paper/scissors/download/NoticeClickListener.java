/*
 * Wraps a ClickAction for the notice's button: the page's dialog is dismissed first, so the notice
 * is gone before the action, such as a retry, starts.
 */
package rock.paper.scissors.download;

import android.view.View;

import com.solvoza.mod.download.ui.MainActivity;

/**
 * The notice's button: dismisses the page's dialog, then runs the action.
 */
public final class NoticeClickListener implements View.OnClickListener {

    private final MainActivity activity;
    private final ClickAction action;

    public NoticeClickListener(MainActivity activity, ClickAction action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        activity.dialog.dismiss();
        action.onClick(view);
    }
}
