/*
 * Builds the notice's views in code when the dialog is first created, taking the body, the button
 * label and the listener from the pending fields set beforehand. After creation, contentView and
 * buttonView are the live views. The title may be set before or after creation, because setTitle
 * stores it and updates the view once that view exists.
 */
package rock.paper.scissors.download;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The page's notice: a title, a body and one button. MainActivity parks the body, the button's
 * label and its listener in the pending fields until the views exist.
 */
public final class NoticeDialog extends Dialog {

    public TextView contentView;
    public TextView buttonView;
    public String pendingContent;
    public String pendingButtonText;
    public View.OnClickListener pendingClickListener;
    private TextView titleView;
    private CharSequence title;

    public NoticeDialog(Context context) {
        super(context);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Kept so that onCreate can apply a title given before the views exist.
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView below, because a window feature cannot be requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the rounded white root visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = dp2px(24);
        root.setPadding(padding, padding, padding, padding);
        root.setBackground(rounded(Color.WHITE, dp2px(12)));

        titleView = text(root, title, 18, Color.parseColor("#222222"));
        contentView = text(root, pendingContent, 14, Color.parseColor("#555555"));
        buttonView = text(root, pendingButtonText, 14, Color.WHITE);
        buttonView.setGravity(Gravity.CENTER);
        buttonView.setBackground(rounded(Color.parseColor("#17C2A0"), dp2px(100)));
        buttonView.setOnClickListener(pendingClickListener);
        // addView in text() has already set these params, so only their height needs changing
        // here.
        buttonView.getLayoutParams().height = dp2px(40);
        setContentView(root, new LinearLayout.LayoutParams(dp2px(280), WRAP_CONTENT));
    }

    private TextView text(LinearLayout parent, CharSequence text, float size, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(color);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // Spacing grows with position: the title gets 0 dp above it, the body 8 dp and the button
        // 16 dp.
        params.topMargin = dp2px(parent.getChildCount() * 8);
        parent.addView(view, params);
        return view;
    }

    private GradientDrawable rounded(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private int dp2px(float dp) {
        // Same rounding as DownloadLayout.dp2px, but using the dialog's own context.
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }
}
