/*
 * Robolectric tests that launch MainActivity against a FileServer serving two small files from a
 * temporary folder. They check the page's views, its reaction to orientation changes, the finished
 * download opening the game's activity, pausing, and the retry notice after a failed file. The
 * download runs on its own thread, so each test drives the main looper with runUntil until the
 * page finishes or a notice appears. The gate latch lets a test hold every server request until it
 * has clicked something.
 */
package com.solvoza.mod.download.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvoza.mod.download.FileServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import rock.paper.scissors.download.DownloadLayout;
import rock.paper.scissors.download.NoticeDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String GAME = "com.solvoza.mod.download.GameActivity";

    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    /**
     * A count of zero lets requests through at once; the field is volatile because the server's
     * threads read whichever latch a test swaps in.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    private FileServer server;

    @Before
    public void serve() throws IOException {
        write("assets1.zip", "first");
        write("assets2.zip", "second");
        server = new FileServer(served.getRoot()) {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                super.handle(exchange);
            }
        }.start();
    }

    @After
    public void stop() {
        // Opens the gate first, so no request is left blocked while the server stops.
        gate.countDown();
        server.stop();
    }

    private void write(String name, String content) throws IOException {
        Files.writeString(new File(served.getRoot(), name).toPath(), content);
    }

    private static String stored(MainActivity page, String name) throws IOException {
        return Files.readString(new File(page.getFilesDir(), name).toPath());
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 1000 rounds of 10 ms; each idle runs the main-looper tasks that the
        // download thread has posted, such as progress messages or the notice.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more so that a timeout fails the test instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    private static int[] logoRules(DownloadLayout layout) {
        return ((RelativeLayout.LayoutParams) layout.logoView.getLayoutParams()).getRules();
    }

    @Test
    public void openingBuildsThePageInTheGameOrientation() throws Exception {
        MainActivity page = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadLayout layout = page.layoutBuilder;
        ViewGroup content = page.findViewById(android.R.id.content);
        assertSame(layout.rootLayout, content.getChildAt(0));
        assertEquals("Mod Game", ((TextView) layout.appInfoLayout.getChildAt(1)).getText().toString());
        // The page is expected to request sensor landscape as the game's orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
        // Lets the download end, so its thread and requests do not outlast this test.
        runUntil(page::isFinishing);
    }

    @Test
    public void aGameClassThatIsNoActivityFinishesThePageBeforeAnyView() {
        // Removes the game's activity, the class that the finished download opens; the page must
        // then finish during create, before building any layout.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .removeActivity(new ComponentName(RuntimeEnvironment.getApplication(), GAME));
        MainActivity page = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(page.isFinishing());
        assertNull(page.layoutBuilder);
    }

    @Test
    public void turningThePageMovesTheLogoAndTheMargins() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity page = controller.get();
        DownloadLayout layout = page.layoutBuilder;
        Configuration configuration = new Configuration(page.getResources().getConfiguration());
        configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(configuration);
        // The same instance means the page handles the change itself instead of being recreated.
        assertSame(page, controller.get());
        assertEquals(layout.dp2px(34), layout.appInfoParams.topMargin);
        assertEquals(layout.dp2px(24), layout.progressParams.topMargin);
        // Landscape puts the logo at the top left, so its ALIGN_PARENT_LEFT rule is set.
        assertNotEquals(0, logoRules(layout)[RelativeLayout.ALIGN_PARENT_LEFT]);

        configuration.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(configuration);
        assertEquals(layout.dp2px(160), layout.appInfoParams.topMargin);
        assertEquals(layout.dp2px(118), layout.progressParams.topMargin);
        // createLogoParams builds fresh params, so the portrait logo carries no left rule.
        assertEquals(0, logoRules(layout)[RelativeLayout.ALIGN_PARENT_LEFT]);
        runUntil(page::isFinishing);
    }

    @Test
    public void theDownloadStoresEveryFileThenOpensTheGame() throws Exception {
        MainActivity page = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(page::isFinishing);
        assertEquals("first", stored(page, "assets1.zip"));
        assertEquals("second", stored(page, "assets2.zip"));
        // The counter shows the second of two files.
        assertTrue(page.layoutBuilder.progressText.getText().toString().startsWith("Berkas 2/2"));
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(GAME, started.getComponent().getClassName());
    }

    @Test
    public void pauseHoldsTheDownloadUntilPressedAgain() throws Exception {
        // One count holds the server's replies until the pause below is in place.
        gate = new CountDownLatch(1);
        MainActivity page = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView pause = page.layoutBuilder.pauseButton;
        pause.performClick();
        assertEquals("Lanjutkan", pause.getText().toString());
        gate.countDown();
        // Gives the released download time to reach the pause check; the second file must then
        // still be absent and the page still open.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(page.getFilesDir(), "assets2.zip").exists());
        assertFalse(page.isFinishing());
        pause.performClick();
        assertEquals("Jeda", pause.getText().toString());
        runUntil(page::isFinishing);
        assertEquals("second", stored(page, "assets2.zip"));
    }

    @Test
    public void aFailedFileShowsANoticeAndItsButtonFetchesOnFromThatFile() throws Exception {
        // With the second file gone, the server answers 404, which the download reports as a
        // failure.
        new File(served.getRoot(), "assets2.zip").delete();
        MainActivity page = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(() -> ShadowDialog.getLatestDialog() != null);
        NoticeDialog notice = (NoticeDialog) ShadowDialog.getLatestDialog();
        // The title is the root's first child, because NoticeDialog adds it before the body.
        TextView title = (TextView) ((ViewGroup) notice.contentView.getParent()).getChildAt(0);
        assertEquals("Pemberitahuan", title.getText().toString());
        assertTrue(notice.contentView.getText().toString().startsWith("Unduhan gagal"));
        assertEquals("Coba lagi", notice.buttonView.getText().toString());
        // Changing the first file proves that the retry resumes at the failed file: the stored
        // copy must stay "first".
        write("assets1.zip", "changed");
        write("assets2.zip", "second");
        notice.buttonView.performClick();
        // The button's click is expected to dismiss the notice before the retry starts.
        assertFalse(notice.isShowing());
        runUntil(page::isFinishing);
        assertEquals("first", stored(page, "assets1.zip"));
        assertEquals("second", stored(page, "assets2.zip"));
    }
}
