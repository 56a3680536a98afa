// The start: Robolectric stands in for the Android device that hosts the page. It launches
// MainActivity with FileServer serving stubs/files, runs the main looper until the page opens the
// game's activity or shows a notice, and prints what the page shows on the way.
// Run with: mvn -q test -Dtest=StartPage
package com.solvoza.mod.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.solvoza.mod.download.ui.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import rock.paper.scissors.download.DownloadLayout;
import rock.paper.scissors.download.NoticeDialog;

@RunWith(RobolectricTestRunner.class)
public class StartPage {

    @Test
    public void start() throws Exception {
        FileServer server = new FileServer(new File("stubs/files")).start();
        MainActivity page = Robolectric.buildActivity(MainActivity.class).create().get();
        DownloadLayout layout = page.layoutBuilder;
        String shown = "";
        Dialog notice = null;
        do {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).runOneTask();
            notice = ShadowDialog.getLatestDialog();
            String now = "tip: " + layout.tipView.getText() + " | progress: " + layout.progressText.getText()
                    + " | button: " + layout.pauseButton.getText();
            if (!now.equals(shown)) {
                System.out.println(shown = now);
            }
        } while (!page.isFinishing() && notice == null);
        server.stop();
        if (notice != null) {
            NoticeDialog dialog = (NoticeDialog) notice;
            System.out.println("notice: " + dialog.contentView.getText() + " [" + dialog.buttonView.getText() + "]");
            return;
        }
        Intent started = shadowOf(page).getNextStartedActivity();
        System.out.println("started: " + started.getComponent().getClassName());
        for (File file : page.getFilesDir().listFiles()) {
            System.out.println("stored: " + file.getName() + " (" + file.length() + " bytes)");
        }
    }
}
