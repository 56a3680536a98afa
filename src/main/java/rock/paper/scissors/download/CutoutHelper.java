/*
 * A static helper with no instances that sets a window's attributes so its content may extend into
 * a display cutout along the short edges.
 */
package rock.paper.scissors.download;

import android.view.WindowManager;

/**
 * Lets the page lay out into a display cutout on its short edges.
 */
public final class CutoutHelper {

    private CutoutHelper() {
    }

    public static void applyCutoutMode(WindowManager.LayoutParams attributes) {
        attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
