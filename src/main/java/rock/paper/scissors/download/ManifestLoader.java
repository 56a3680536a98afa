/*
 * Loads the bundled manifest JSON into a DownloadManifest by reflection. On a thread started by
 * start, it then fetches each listed file in order over HTTP into the app's files folder. Progress
 * and the final DONE go as messages to a main-looper Handler backed by the page's LayoutCallback,
 * while a failure posts a retry notice through callback instead. loadManifest must run before
 * start, since run reads manifest, and index is kept between runs so a new start resumes at the
 * file that failed.
 */
package rock.paper.scissors.download;

import android.os.Handler;
import android.os.Looper;

import com.solvoza.mod.download.data.DownloadManifest;
import com.solvoza.mod.download.data.DownloadManifest.DownloadData;
import com.solvoza.mod.download.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Reads the download manifest from the assets and fetches its files into the app's files folder
 * on a background thread, reporting to the page's LayoutCallback.
 */
public final class ManifestLoader implements Runnable {

    public static final String MANIFEST_ASSET = "ml_assets/download/manifest.json";

    public DownloadCallback callback;
    public DownloadManifest manifest;
    private final MainActivity activity;
    /** The file to fetch next; a retry goes on from the file that failed. */
    private int index = MainActivity.initialIndex;

    public ManifestLoader(MainActivity activity) {
        this.activity = activity;
    }

    public void loadManifest() {
        try (InputStream in = activity.getAssets().open(MANIFEST_ASSET)) {
            // The \A delimiter matches only at the start of the input, so the single token is the
            // whole asset text.
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            manifest = read(new JSONObject(json), DownloadManifest.class);
        } catch (IOException | JSONException | ReflectiveOperationException e) {
            // Any read or parse failure is rethrown unchecked, and manifest is then never
            // assigned.
            throw new IllegalStateException(e);
        }
    }

    /** Fills a new object of the type from the JSON keys that its fields' JsonName give. */
    private static <T> T read(JSONObject json, Class<T> type)
            throws JSONException, ReflectiveOperationException {
        // The type needs a no-argument constructor; annotated fields whose key is missing keep
        // their default value.
        T object = type.getDeclaredConstructor().newInstance();
        for (Field field : type.getDeclaredFields()) {
            JsonName name = field.getAnnotation(JsonName.class);
            if (name == null || !json.has(name.value())) {
                continue;
            }
            field.setAccessible(true);
            // Every List field is filled with DownloadData objects, each read the same way from
            // one entry of the array; any other annotated field gets the key's value as a string.
            if (field.getType() == List.class) {
                JSONArray array = json.getJSONArray(name.value());
                List<DownloadData> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(read(array.getJSONObject(i), DownloadData.class));
                }
                field.set(object, list);
            } else {
                field.set(object, json.getString(name.value()));
            }
        }
        return object;
    }

    public void start() {
        new Thread(this, "download").start();
    }

    @Override
    public void run() {
        // The Handler is built on the main looper, so LayoutCallback and the posted notice run on
        // the main thread while this method stays on the download thread.
        Handler handler = new Handler(Looper.getMainLooper(), activity.layoutBuilder.callback);
        List<DownloadData> zips = manifest.getZipList();
        try {
            // index moves on only after fetch returns, so an exception leaves it on the failed
            // file for the next start.
            for (; index < zips.size(); index++) {
                fetch(zips.get(index), handler);
            }
            handler.sendEmptyMessage(LayoutCallback.DONE);
        } catch (IOException | InterruptedException e) {
            handler.post(() -> callback.showNotice(
                    "Unduhan gagal. Periksa koneksi internet Anda, lalu coba lagi.", "Coba lagi",
                    new ClickAction(activity.layoutBuilder, ClickAction.RETRY)));
        }
    }

    private void fetch(DownloadData data, Handler handler) throws IOException, InterruptedException {
        HttpURLConnection connection =
                (HttpURLConnection) new URL(data.getDownloadUrl()).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // This is -1 when the server sends no length, and the percent step below turns that
            // case into 0.
            long length = connection.getContentLengthLong();
            File file = new File(activity.getFilesDir(), data.getTargetFileName());
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long fetched = 0;
                while (true) {
                    // Checked before every read, so a pause holds the thread within one 8 KB
                    // buffer.
                    activity.stateHelper.waitWhilePaused();
                    int count = in.read(buffer);
                    if (count < 0) {
                        break;
                    }
                    out.write(buffer, 0, count);
                    fetched += count;
                    // The product is computed as a long before dividing: 6144 of 8192 bytes gives
                    // 614400 / 8192 = 75.
                    int percent = length > 0 ? (int) (fetched * 100 / length) : 0;
                    handler.obtainMessage(LayoutCallback.PROGRESS, index + 1, percent, fetched)
                            .sendToTarget();
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
