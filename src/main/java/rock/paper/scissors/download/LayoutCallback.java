/*
 * Runs on the main looper as the callback of the Handler that ManifestLoader's download thread
 * posts to, so every view change here happens on the main thread. A PROGRESS message updates the
 * tip, the bar and the file counter, and DONE opens the class that the manifest names and closes
 * this page.
 */
package rock.paper.scissors.download;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;

import com.solvoza.mod.download.data.DownloadManifest;
import com.solvoza.mod.download.ui.MainActivity;

/**
 * Shows on the main thread what the download thread reports: progress, then the end.
 */
public final class LayoutCallback implements Handler.Callback {

    /** arg1: the file's number from 1, arg2: its percentage, obj: the bytes fetched (Long). */
    public static final int PROGRESS = 1;
    /** Every file is stored. */
    public static final int DONE = 2;

    private final MainActivity activity;

    public LayoutCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message message) {
        DownloadLayout layout = activity.layoutBuilder;
        DownloadManifest manifest = activity.manifestLoader.manifest;
        if (message.what == PROGRESS) {
            layout.tipView.setText("Mengunduh sumber daya game, mohon tunggu...");
            layout.progressView.setProgress(message.arg2);
            // With two files listed, the second file's messages read "Berkas 2/2 · " followed by
            // the size fetched so far.
            layout.progressText.setText("Berkas " + message.arg1 + "/" + manifest.getZipList().size()
                    + " · " + Formatter.formatShortFileSize(activity, (Long) message.obj));
        } else if (message.what == DONE) {
            layout.tipView.setText("Unduhan selesai");
            activity.startActivity(new Intent().setClassName(activity, manifest.getClassName()));
            activity.finish();
        }
        // Returning true marks the message as handled, so the Handler does not pass it on.
        return true;
    }
}
