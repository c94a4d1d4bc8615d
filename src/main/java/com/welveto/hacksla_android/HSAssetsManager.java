package com.welveto.hacksla_android;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Keeps the copy of the htmlSource tree that the app stores in its own files, and replaces it
 * with a zip that the page asks for.
 */
public class HSAssetsManager {

    private static final String TAG = "HSAssetsManager";

    public static File getHtmlSourcePath() {
        return new File(MyApplication.getInstance().getFilesDir(), "htmlSource");
    }

    public static boolean isExistsHtmlSourcePath() {
        return getHtmlSourcePath().isDirectory();
    }

    /**
     * Fetches the zip off the UI thread and unpacks it beside the stored copy, which it replaces
     * only once the whole zip is unpacked. The callback runs on that worker thread.
     */
    public static void downloadHtmlSource(String url, DownloadHtmlSourceCallback callback) {
        new Thread(() -> {
            File target = getHtmlSourcePath();
            // A sibling directory, e.g. files/htmlSource.download. Leftovers from an earlier
            // failed run are removed first.
            File unpacked = new File(target.getPath() + ".download");
            deleteRecursive(unpacked);
            try (ZipInputStream zip = new ZipInputStream(new URL(url).openStream())) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    File file = new File(unpacked, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    file.getParentFile().mkdirs();
                    // Without REPLACE_EXISTING this throws on a duplicate entry name, and the
                    // whole download then fails.
                    Files.copy(zip, file.toPath());
                }
                // A zip with no entries creates nothing. It counts as a failure, so the stored
                // copy is kept.
                if (!unpacked.isDirectory()) {
                    throw new IOException("empty zip");
                }
                deleteRecursive(target);
                if (!unpacked.renameTo(target)) {
                    throw new IOException("cannot move " + unpacked + " to " + target);
                }
            } catch (IOException e) {
                Log.v(TAG, "downloadHtmlSource failed: " + e);
                // Only the partial unpack is removed. A failure before the delete above leaves the
                // stored copy as it was.
                deleteRecursive(unpacked);
                callback.onFailed();
                return;
            }
            callback.onSucceed();
        }).start();
    }

    /**
     * A plain file or a missing path gives null from listFiles. Results of delete are not checked.
     */
    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    public interface DownloadHtmlSourceCallback {
        void onSucceed();
        void onFailed();
    }
}
