/*
 * Draws a rounded 6 dp bar at the top of the view: a translucent track, then a filled part as wide
 * as the percentage. The percentage itself is drawn as text centred near the bottom. setProgress
 * and setProgressTextColor store a value and call invalidate so that onDraw runs again.
 */
package rock.paper.scissors.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A horizontal progress bar with its percentage drawn below it.
 */
public final class ProgressView extends View {

    private static final int TRACK_COLOR = Color.parseColor("#4DFFFFFF");
    private static final int BAR_COLOR = Color.parseColor("#17C2A0");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int progressTextColor = Color.WHITE;
    private int progress;

    public ProgressView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgressTextColor(int color) {
        progressTextColor = color;
        invalidate();
    }

    /** Sets the progress in percent, 0 to 100. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 240 × 28 dp, but resolveSize lets an exact or smaller size from the parent win.
        setMeasuredDimension(resolveSize(Math.round(240 * density), widthMeasureSpec),
                resolveSize(Math.round(28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = 6 * density;
        paint.setColor(TRACK_COLOR);
        canvas.drawRoundRect(0, 0, getWidth(), height, height / 2, height / 2, paint);
        paint.setColor(BAR_COLOR);
        // Float division keeps partial pixels: a width of 660 at 37% fills 244.2 pixels.
        canvas.drawRoundRect(0, 0, getWidth() * progress / 100f, height, height / 2, height / 2, paint);
        paint.setColor(progressTextColor);
        // The text baseline sits 4 dp above the bottom, and Align.CENTER centres the text on x.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() - 4 * density, paint);
    }
}
