// The start: Robolectric stands in for the Android device that hosts the page. It launches
// MainActivity with FileServer serving stubs/files, runs the main looper until the page opens the
// game's activity or shows a notice, and prints what the page shows. Run: mvn -q test -Dtest=StartPage
package com.solvoza.mod.download;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvoza.mod.download.ui.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rock.paper.scissors.download.DownloadLayout;

@RunWith(RobolectricTestRunner.class)
public class StartPage {

    @Test
    public void start() throws Exception {
        FileServer server = new FileServer(new File("stubs/files")).start();
        MainActivity page = Robolectric.buildActivity(MainActivity.class).create().get();
        DownloadLayout layout = page.layoutBuilder;
        String shown = "";
        do {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).runOneTask();
            String now = "tip: " + layout.tipView.getText() + " | progress: " + layout.progressText.getText()
                    + " | button: " + layout.pauseButton.getText()
                    + (page.dialog == null ? "" : " | notice: " + page.dialog.contentView.getText()
                    + " [" + page.dialog.buttonView.getText() + "]");
            if (!now.equals(shown)) {
                System.out.println(shown = now);
            }
        } while (!page.isFinishing() && page.dialog == null);
        server.stop();
        System.out.println("started: " + shadowOf(page).getNextStartedActivity());
        for (File file : page.getFilesDir().listFiles()) {
            System.out.println("stored: " + file.getName() + " (" + file.length() + " bytes)");
        }
    }
}
