/*
 * Holds every view and layout value of the download page in public fields that the page, the
 * callbacks and the loader read and write directly. It adds two helpers: one converts dp to
 * pixels, and one builds the logo's placement for the current orientation.
 */
package rock.paper.scissors.download;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvoza.mod.download.ui.MainActivity;

/**
 * The page's views, built by MainActivity.onCreate and laid out again when the device turns.
 */
public final class DownloadLayout {

    public MainActivity activity;
    public boolean portrait;
    public int logoWidth;
    public int logoMargin;
    public RelativeLayout rootLayout;
    public ImageView logoView;
    public LinearLayout appInfoLayout;
    public RelativeLayout.LayoutParams appInfoParams;
    public TextView tipView;
    public LinearLayout progressLayout;
    public RelativeLayout.LayoutParams progressParams;
    public ProgressView progressView;
    public TextView progressText;
    public TextView pauseButton;
    public LayoutCallback callback;

    public int dp2px(float dp) {
        // Rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5, which rounds to 28.
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * Portrait: centred at the top, above the game's icon and name that start 160 dp down.
     * Landscape: in the top left corner, beside the icon and name that start 34 dp down.
     */
    public RelativeLayout.LayoutParams createLogoParams() {
        // A fresh params object is built on every call, so rules from the other orientation never
        // carry over; logoWidth sets both sides, which makes the logo square.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(logoWidth, logoWidth);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(portrait ? RelativeLayout.CENTER_HORIZONTAL : RelativeLayout.ALIGN_PARENT_LEFT);
        params.topMargin = logoMargin;
        params.leftMargin = portrait ? 0 : logoMargin;
        return params;
    }
}
