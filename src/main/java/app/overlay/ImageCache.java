/*
 * Loads bitmaps by URL through one shared cache and removes stored asset files once they expire.
 * loadImage and loadImageSized key each request by the last path segment of the URL. The first
 * request for a key starts a DiskBitmapLoader, and each BitmapTarget is queued in the shared
 * pendingCallbacks map. downloadListener later hands the bitmap to every queued target for that
 * key and drops the entry. cleanAssetsCache reads a JSON map of URL to timestamp from
 * LanguageMapStore and deletes from the files directory each file older than fourteen days.
 */
package app.overlay;

import android.app.Application;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ImageCache {

    /**
     * Created lazily by getInstance; volatile so that the double-checked lock there hands other
     * threads a fully built object.
     */
    public static volatile ImageCache instance = null;
    public static final Object lock = new Object();

    public interface ImageLoadListener {
        void onImageLoaded(String fileName, Bitmap bitmap);

    }

    /**
     * Targets waiting for each file name. A key that is present means a load has already started,
     * so later requests for that name only add a target.
     */
    public static final ConcurrentHashMap<String, List<BitmapTarget>> pendingCallbacks = new ConcurrentHashMap<>();


    /**
     * One completion callback shared by every loader. A null bitmap notifies no target but still
     * removes the entry, so the next request for that name starts a fresh load.
     */
    public static final ImageLoadListener downloadListener = new ImageLoadListener() {
        @Override
        public void onImageLoaded(String fileName, Bitmap bitmap) {
            try {
                if (pendingCallbacks.containsKey(fileName)) {
                    for (BitmapTarget target : pendingCallbacks.get(fileName)) {
                        if (target != null && bitmap != null)
                            target.onBitmapReady(bitmap);
                    }
                    pendingCallbacks.remove(fileName);
                }
            } catch (Exception e) {
                Logger.error("failed to handle with bitmap " + e.getMessage());
            }
        }
    };

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from each building an instance.
     */
    public static ImageCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ImageCache();
                }
            }
        }
        return instance;
    }

    public void loadImage(String fileUrl, BitmapTarget bitmapTarget) {
        try {
            String fileName = toFileName(fileUrl);
            Application application = AppContext.getApplication();

            // Without an application context nothing is queued or loaded, and the target is never
            // called.
            if (application != null) {
                ConcurrentHashMap<String, List<BitmapTarget>> callbacks = pendingCallbacks;
                // The first request for a name creates its list and starts the only load for it;
                // later requests only append.
                if (!callbacks.containsKey(fileName)) {
                    List<BitmapTarget> targets = new ArrayList<>();
                    callbacks.put(fileName, targets);
                    new DiskBitmapLoader(application, fileUrl, fileName, downloadListener).execute(fileName);
                }
                if (bitmapTarget != null)
                    callbacks.get(fileName).add(bitmapTarget);
            }

        } catch (Exception e) {
            Logger.error("failed to get img " + e.getMessage());
        }
    }

    /**
     * Takes the same queueing and loading steps as loadImage.
     */
    public void loadImageSized(String fileUrl, BitmapTarget bitmapTarget, int width, int height) {
        try {
            String fileName = toFileName(fileUrl);
            Application application = AppContext.getApplication();
            if (application != null) {
                ConcurrentHashMap<String, List<BitmapTarget>> callbacks = pendingCallbacks;
                if (!callbacks.containsKey(fileName)) {
                    List<BitmapTarget> targets = new ArrayList<>();
                    callbacks.put(fileName, targets);
                    new DiskBitmapLoader(application, fileUrl, fileName, downloadListener).execute(fileName);
                }
                if (bitmapTarget != null)
                    callbacks.get(fileName).add(bitmapTarget);
            }

        } catch (Exception e) {
            Logger.error("failed to get img " + e.getMessage());
        }
    }

    /**
     * Keeps the text after the last slash, so "/img/a.png" gives "a.png". If splitting throws, for
     * example on null input, the input is returned unchanged.
     */
    public final String toFileName(String fileUrl) {
        String fileName = fileUrl;
        try {
            String[] parts = fileUrl.split("/");
            fileName = parts[parts.length - 1];
        } catch (Exception ignored) {
        }
        return fileName;
    }

    /**
     * The name is resolved under the app's files directory. The boolean from delete is ignored, so
     * a missing file passes silently.
     */
    public final void deleteImage(String imgName) {
        try {
            File file = new File(AppContext.getApplication().getFilesDir(), imgName);
            file.delete();
        } catch (Exception e) {
            Logger.error("===ERR deleteImage FAILED " + imgName + " , err " + e.getLocalizedMessage());
        }
    }

    public final void cleanAssetsCache() {
        try {
            LanguageMapStore store = LanguageMapStore.getInstance();
            // The stored value is a JSON object that maps each asset URL to the millisecond time
            // it was cached.
            Object assetsHash = store.getStoredUserValue("io.abbi.app.assets.cache", "assets.key");
            String assetsTimestamps = assetsHash == null ? null : assetsHash.toString();
            if (assetsTimestamps == null)
                return;
            final JSONObject ts = new JSONObject(assetsTimestamps);
            Logger.info("initAssetsCache - assets found " + ts.toString());
            Iterator<String> iterator = ts.keys();
            while (iterator.hasNext()) {
                String url = iterator.next();
                // Failures are caught per entry, so one bad key does not stop the rest of the
                // sweep.
                try {
                    String safeName = toFileName(url);
                    // A key without a numeric value reads as 0, so its file counts as expired and
                    // is deleted.
                    final long t = ts.optLong(url, 0);
                    // Fourteen days in milliseconds, 1,209,600,000, which still fits in an int.
                    final long CACHE_TTL_MS = 1000 * 60 * 60 * 24 * 14;
                    // A stamp of 1,000,000,000,000 expires once the clock passes
                    // 1,001,209,600,000.
                    if (t + CACHE_TTL_MS < System.currentTimeMillis()) {
                        deleteImage(safeName);
                    }
                } catch (Exception ignored) {

                }
            }
        } catch (Exception e) {
            Logger.error("===== ERR initAssetsCache  , err " + e.getLocalizedMessage());
        }
    }

    /**
     * Only runs the expiry sweep; nothing is preloaded.
     */
    public void initAssetsCache() {
        cleanAssetsCache();
    }
}
