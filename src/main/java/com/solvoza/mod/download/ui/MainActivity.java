/*
 * Builds a full-screen download screen in code. onCreate loads the manifest through
 * ManifestLoader, with this activity as its callback, and applies the screen orientation declared
 * for the manifest's named activity. If that activity is not declared, it finishes before building
 * any UI. Otherwise it builds the view tree into a DownloadLayout and calls manifestLoader.start()
 * last. onConfigurationChanged edits the same DownloadLayout params to redo orientation-dependent
 * margins. showNotice lazily creates one NoticeDialog and reuses it, and onDestroy dismisses it.
 */
package com.solvoza.mod.download.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import rock.paper.scissors.download.ClickAction;
import rock.paper.scissors.download.CutoutHelper;
import rock.paper.scissors.download.DownloadCallback;
import rock.paper.scissors.download.DownloadLayout;
import rock.paper.scissors.download.LayoutCallback;
import rock.paper.scissors.download.ManifestLoader;
import rock.paper.scissors.download.NoticeClickListener;
import rock.paper.scissors.download.NoticeDialog;
import rock.paper.scissors.download.ProgressView;
import rock.paper.scissors.download.StateHelper;

/**
 * 资源下载页：展示下载进度，并提供通知弹窗。
 */
public final class MainActivity extends Activity implements DownloadCallback {

    // ── 内部引用 ─────────────────────────────────────────────────────────────

    public DownloadLayout layoutBuilder;
    /**
     * Created in onCreate; its manifest is read right after loadManifest, so loadManifest has to
     * fill it before getClassName is called.
     */
    public ManifestLoader manifestLoader;
    public final StateHelper stateHelper = new StateHelper();
    /**
     * Null until the first showNotice, then reused for every later notice.
     */
    public NoticeDialog dialog;

    // ── 常量 ─────────────────────────────────────────────────────────────────

    public static final int initialIndex = 0;

    // ── 旋转 ─────────────────────────────────────────────────────────────────

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only PORTRAIT counts as portrait here; landscape or undefined orientations take the
        // landscape margins, whereas onCreate keeps portrait true when the orientation is
        // undefined.
        boolean portrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        // The margins edit the same LayoutParams objects passed to addView in onCreate, so no
        // views are re-added; for example, turning to landscape drops the app info margin from
        // 160dp to 34dp.
        layoutBuilder.portrait = portrait;
        // 重新计算依赖屏幕方向的边距
        layoutBuilder.appInfoParams.topMargin =
                layoutBuilder.dp2px(portrait ? 160.0f : 34.0f);
        layoutBuilder.progressParams.topMargin =
                layoutBuilder.dp2px(portrait ? 118.0f : 24.0f);
        // The logo gets a fresh params object instead of an edited one, built after portrait is
        // updated so any orientation read inside createLogoParams sees the new value.
        layoutBuilder.logoView.setLayoutParams(
                layoutBuilder.createLogoParams());
        // A layout pass on the root is what makes the edited margins and logo params take effect.
        layoutBuilder.rootLayout.requestLayout();
    }

    // ── 生命周期 ─────────────────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature below must run before setContentView at the end of this method;
        // Android throws if a window feature is requested after content is added.
        super.onCreate(savedInstanceState);

        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 窗口透明背景
        getWindow().getDecorView().setBackground(new ColorDrawable());

        // 刘海屏适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The attributes are copied out, changed by CutoutHelper and written back; without
            // setAttributes the change would not reach the window (API 28+ only).
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            CutoutHelper.applyCutoutMode(attributes);
            getWindow().setAttributes(attributes);
        }

        // 全屏沉浸式
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // ORs the immersive flags into the current bits so flags already set are kept;
        // IMMERSIVE_STICKY lets swiped-in system bars hide again by themselves.
        getWindow().getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // 初始化资源加载器
        manifestLoader = new ManifestLoader(this);
        // The callback is set before loadManifest and start so events from either reach this
        // activity.
        manifestLoader.callback = this;
        manifestLoader.loadManifest();

        // 按清单中目标 Activity 声明的方向设置屏幕方向，找不到则结束
        try {
            // The manifest class name is resolved inside this package; if no such activity is
            // declared, the activity finishes here, so no UI is built and start is never called.
            ActivityInfo ai = getPackageManager().getActivityInfo(
                    new ComponentName(this, manifestLoader.manifest.getClassName()), 0);
            setRequestedOrientation(ai.screenOrientation);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            finish();
            return;
        }

        // ── 构建界面 ─────────────────────────────────────────
        DownloadLayout lb = new DownloadLayout();
        // portrait defaults to true and only LANDSCAPE flips it, so an undefined orientation is
        // laid out as portrait.
        lb.portrait = true;
        lb.activity = this;
        lb.logoWidth = lb.dp2px(119.0f);
        lb.logoMargin = lb.dp2px(20.0f);

        // 根据当前方向校正 portrait
        int curOrientation = getResources().getConfiguration().orientation;
        if (curOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            lb.portrait = false;
        } else if (curOrientation == Configuration.ORIENTATION_PORTRAIT) {
            lb.portrait = true;
        }

        // ── 主容器 ──────────
        lb.rootLayout = new RelativeLayout(this);
        // Disabling clipping lets children draw outside the root's bounds.
        lb.rootLayout.setClipChildren(false);
        // 背景深灰 #333333
        lb.rootLayout.setBackground(new ColorDrawable(Color.parseColor("#333333")));

        // ── 1. Logo ──
        lb.logoView = new ImageView(this);
        AssetManager am = getAssets();
        Drawable logoDrawable;
        // try-with-resources closes the asset stream; on an IOException the logo view is left with
        // a null drawable.
        try (InputStream logoStream = am.open("ml_assets/download/icon_logo.webp")) {
            logoDrawable = Drawable.createFromStream(logoStream, null);
        } catch (IOException e) {
            logoDrawable = null;
        }
        lb.logoView.setImageDrawable(logoDrawable);
        // Uses createLogoParams, the same method onConfigurationChanged calls, so first layout and
        // rotation place the logo alike.
        lb.rootLayout.addView(lb.logoView, lb.createLogoParams());

        // ── 2. 游戏图标 + 名称 ──
        lb.appInfoLayout = new LinearLayout(this);
        lb.appInfoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        lb.appInfoLayout.setOrientation(LinearLayout.VERTICAL);
        // Kept in lb so onConfigurationChanged can rewrite this topMargin later.
        lb.appInfoParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // topMargin = 160dp（竖屏）/ 34dp（横屏），与旋转时重算一致
        lb.appInfoParams.topMargin =
                lb.dp2px(lb.portrait ? 160.0f : 34.0f);
        lb.appInfoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lb.appInfoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // 游戏图标 72dp
        int iconSize = lb.dp2px(72.0f);
        ImageView gameIcon = new ImageView(this);
        String pkg = getPackageName();
        PackageManager pm = getPackageManager();
        Drawable iconDrawable;
        try {
            // Both the icon and the label look up this app's own ApplicationInfo; if the lookup
            // fails, the icon stays blank and the name becomes an empty string.
            iconDrawable = pm.getApplicationInfo(pkg, 0).loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            iconDrawable = null;
        }
        gameIcon.setImageDrawable(iconDrawable);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(iconSize, iconSize);
        lb.appInfoLayout.addView(gameIcon, iconLp);

        // 游戏名称（topMargin=16dp）
        int nameTopPad = lb.dp2px(16.0f);
        TextView gameName = new TextView(this);
        String appName;
        try {
            appName = pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            appName = "";
        }
        gameName.setText(appName);
        // ARGB white with alpha 0xE5 (229/255, about 90% opaque).
        gameName.setTextColor(Color.parseColor("#E5FFFFFF"));
        gameName.setTextSize(16.0f);
        LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        nameLp.topMargin = nameTopPad;
        lb.appInfoLayout.addView(gameName, nameLp);
        lb.rootLayout.addView(lb.appInfoLayout, lb.appInfoParams);

        // ── 通用文字颜色 ──
        int grayColor = Color.parseColor("#B2FFFFFF");

        // ── 3. 提示文字 TextView（父布局居中，文字水平居中）──
        lb.tipView = new TextView(this);
        // A generated id is required so progressParams can place the progress block BELOW this
        // view.
        lb.tipView.setId(View.generateViewId());
        lb.tipView.setTextColor(grayColor);
        lb.tipView.setTextSize(14.0f);
        lb.tipView.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams errorTvLp = new RelativeLayout.LayoutParams(
                lb.dp2px(280.0f), WRAP_CONTENT);
        // The view is 280dp wide with 40dp side margins and centred in the parent.
        errorTvLp.rightMargin = errorTvLp.leftMargin = lb.dp2px(40.0f);
        errorTvLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lb.rootLayout.addView(lb.tipView, errorTvLp);

        // ── 4. 进度区域 LinearLayout（位于提示文字下方，水平居中）──
        lb.progressLayout = new LinearLayout(this);
        lb.progressLayout.setOrientation(LinearLayout.VERTICAL);
        lb.progressLayout.setClipChildren(false);
        lb.progressLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Kept in lb for rotation: the block sits BELOW tipView with a topMargin of 118dp in
        // portrait or 24dp in landscape.
        lb.progressParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        lb.progressParams.addRule(RelativeLayout.BELOW, lb.tipView.getId());
        lb.progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // topMargin = 118dp（竖屏）/ 24dp（横屏）
        lb.progressParams.topMargin =
                lb.dp2px(lb.portrait ? 118.0f : 24.0f);
        lb.rootLayout.addView(lb.progressLayout, lb.progressParams);

        // ── 5. 内容子 LinearLayout（MATCH_PARENT x WRAP_CONTENT）──
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setClipChildren(false);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
                MATCH_PARENT, WRAP_CONTENT);
        lb.progressLayout.addView(contentLayout, contentLp);

        // ── 6. 进度条（wrap_content x wrap_content）──
        lb.progressView = new ProgressView(this);
        lb.progressView.setProgressTextColor(Color.WHITE);
        LinearLayout.LayoutParams progressLp = new LinearLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        contentLayout.addView(lb.progressView, progressLp);

        // ── 7. 进度文字（wrap_content x wrap_content, marginTop=8dp, 左右=40dp）──
        lb.progressText = new TextView(this);
        lb.progressText.setTextColor(grayColor);
        lb.progressText.setTextSize(12.0f);
        LinearLayout.LayoutParams progressTvLp = new LinearLayout.LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        progressTvLp.topMargin = lb.dp2px(8.0f);
        progressTvLp.leftMargin = lb.dp2px(40.0f);
        progressTvLp.rightMargin = lb.dp2px(40.0f);
        contentLayout.addView(lb.progressText, progressTvLp);

        // ── 8. Jeda/Pause 按钮（"Jeda"，128x40dp, marginTop=16dp, 圆角100dp, 背景#17C2A0）──
        lb.pauseButton = new TextView(this);
        lb.pauseButton.setTextSize(12.0f);
        lb.pauseButton.setText("Jeda");
        lb.pauseButton.setTextColor(Color.WHITE);
        lb.pauseButton.setGravity(Gravity.CENTER);
        // The click handler gets the whole DownloadLayout plus the PAUSE action code.
        lb.pauseButton.setOnClickListener(new ClickAction(lb, ClickAction.PAUSE));
        GradientDrawable btnBg = new GradientDrawable();
        // A 100dp radius exceeds half the 40dp height, so the short ends come out fully rounded.
        btnBg.setCornerRadius(lb.dp2px(100.0f));
        btnBg.setColor(Color.parseColor("#17C2A0"));
        lb.pauseButton.setBackground(btnBg);
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
                lb.dp2px(128.0f),
                lb.dp2px(40.0f));
        btnLp.topMargin = lb.dp2px(16.0f);
        lb.progressLayout.addView(lb.pauseButton, btnLp);

        // Assigned only after every view exists; until then onConfigurationChanged would find
        // layoutBuilder null.
        layoutBuilder = lb;

        // The layout callback is attached only once the full view tree is in place.
        lb.callback = new LayoutCallback(this);

        ViewGroup.LayoutParams rootLp = new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        setContentView(layoutBuilder.rootLayout, rootLp);

        // start runs only after layoutBuilder and the content view are set, so anything it
        // triggers finds the complete layout.
        manifestLoader.start();
    }

    // ── 通知弹窗 ─────────────────────────────────────

    public final void showNotice(String content, String buttonText, ClickAction listener) {
        // Built on first use; later calls overwrite the previous text and listener on the same
        // dialog.
        if (dialog == null) {
            dialog = new NoticeDialog(this);
        }
        dialog.setTitle("Pemberitahuan");

        // 视图尚未创建时先暂存，创建后再应用
        NoticeDialog d = dialog;
        // The dialog's views may not exist before it is first shown, so content, button text and
        // listener are each checked on their own and either applied now or stored as pending.
        if (d.contentView == null) {
            d.pendingContent = content;
        } else {
            d.contentView.setText(content);
        }

        if (d.buttonView == null) {
            d.pendingButtonText = buttonText;
        } else {
            d.buttonView.setText(buttonText);
        }

        // Wraps the caller's ClickAction together with this activity; a new wrapper replaces the
        // previous one on each call.
        NoticeClickListener clickListener = new NoticeClickListener(this, listener);
        if (d.buttonView == null) {
            d.pendingClickListener = clickListener;
        } else {
            d.buttonView.setOnClickListener(clickListener);
        }
        // Shown only after every value has been applied or stored as pending.
        dialog.show();
    }

    // ── Resources 防缩放 ────────────────────

    @Override
    public final Resources getResources() {
        // Runs on every call: setToDefaults gives a font scale of 1, so applying it keeps text
        // sizes from following the system font-size setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    // ── 销毁 ─────────────────────────────────────────────────────────────────

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps an open dialog from outliving the activity's window.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
