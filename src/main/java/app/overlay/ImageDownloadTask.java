/*
 * Downloads an image in the background, writes its bytes to an app-private file, decodes a bitmap
 * from that file, and hands the result to a listener on the UI thread. doInBackground reads its
 * arguments by position and picks a downsampling factor from the reported content length. It then
 * checks free memory and stores the chosen options in a field before calling decodeAndCache, which
 * reads that field when decoding. onPostExecute passes the result to deliverResult, which calls
 * the listener with the key given at construction.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;


import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageDownloadTask extends AsyncTask {
    public final ImageCache.ImageLoadListener callback;
    public final String imageKey;
    /**
     * Set by doInBackground just before it calls decodeAndCache. It is null until then, and
     * BitmapFactory decodes at full size when given null options.
     */
    private BitmapFactory.Options decodeOptions;

    public ImageDownloadTask(ImageCache.ImageLoadListener callback, String imageKey) {
        this.callback = callback;
        this.imageKey = imageKey;
    }

    /**
     * openFileOutput rejects the file name if it contains a path separator. An existing file with
     * that name is overwritten. Failures are logged and return null.
     */
    public final Bitmap decodeAndCache(InputStream is, String fileName) {
        Bitmap localBitmap = null;
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            // Without an application context there is nowhere to write the file, so the method
            // returns null without reading the stream.
            Context context = AppContext.getApplication();
            if (context == null) {
                return null;
            }
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            byte[] buffer = new byte[8192];
            // Copies the whole stream in 8 KB chunks until read returns -1. The file is closed
            // before it is reopened, so every byte is on disk before decoding starts.
            while (true) {
                int numBytesRead = is.read(buffer);
                if (numBytesRead == -1) {
                    break;
                }
                fos.write(buffer, 0, numBytesRead);
            }
            fos.close();
            fis = context.openFileInput(fileName);
            // decodeStream returns null when the bytes are not a decodable image, and that null is
            // returned without any log entry.
            localBitmap = BitmapFactory.decodeStream(fis, null, decodeOptions);
            fis.close();
        } catch (Exception ex) {
            Logger.i("===ERR saveImage FAILED save image " + fileName + " , err " + ex.getLocalizedMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        return localBitmap;
    }

    @Override
    public Bitmap doInBackground(Object... images) {
        InputStream reader = null;
        try {
            URL url;
            String referrer;
            // Arguments by index: 1 is the local file name; 0 is the image address, or, when index
            // 2 is set, 2 is the address and 0 is sent as a request header. Fewer than three
            // arguments make this line throw, and the catch below returns null.
            if (images[2] != null) {
                url = new URL(images[2].toString());
                referrer = images[0].toString();
            } else {
                url = new URL(images[0].toString());
                referrer = null;
            }
            URLConnection conn = url.openConnection();
            // The header is only set when the value is non-empty.
            if (!TextUtils.isEmpty(referrer)) {
                conn.setRequestProperty("WM-Origin-Url", referrer);
            }
            try {
                conn.connect();
            } catch (IOException e) {
                throw e;
            }
            // getContentLength is -1 when the server sends no length; available() then gives only
            // an estimate of the bytes readable without blocking, which can be far below the real
            // size.
            int totalSize = conn.getContentLength();
            reader = conn.getInputStream();
            if (totalSize == -1) {
                totalSize = reader.available();
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Sizes above 2 MiB decode at half width and height, and sizes of 8 MiB or more at a
            // quarter. For example, 3,000,000 bytes gives inSampleSize 2, 10,000,000 gives 4, and
            // exactly 2,097,152 keeps the default of 0.
            if (totalSize > 2097152) {
                if (totalSize < 8388608) {
                    options.inSampleSize = 2;
                } else {
                    options.inSampleSize = 4;
                }
            }
            // The size passed is bytes divided by the sample size, with the default 0 counted as
            // 1. For example, 10,000,000 bytes at sample 4 checks for 2,500,000.
            if (!ViewUtils.hasFreeMemory(((double) totalSize) / ((double) (options.inSampleSize > 0 ? options.inSampleSize : 1)))) {
                Logger.i("Not enough memory for saving image!");
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
                return null;
            }
            // Must be set before decodeAndCache runs, because that method reads the field rather
            // than taking the options as a parameter.
            this.decodeOptions = options;
            InputStream buffer = new BufferedInputStream(reader);
            // images[1] becomes the private file name, so it must not contain a path separator.
            Bitmap result = decodeAndCache(buffer, images[1].toString());
            buffer.close();
            reader.close();
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            return result;
        } catch (Exception e) {
            Logger.i("Failed to retrieve image from S3 " + e.getMessage());
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Runs on the UI thread through onPostExecute. The listener is called even when bitmap is
     * null, so a null bitmap is how a failure reaches it.
     */
    public void deliverResult(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (this.callback != null) {
            this.callback.onImageLoaded(this.imageKey, bitmap);
        }
    }

    @Override
    public void onPostExecute(Object obj) {
        deliverResult((Bitmap) obj);
    }

}
