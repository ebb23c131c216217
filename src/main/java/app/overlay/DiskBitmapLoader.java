/*
 * Loads a bitmap from app-private file storage on a background thread and, when that yields no
 * bitmap, starts a network download for the same image instead. doInBackground chooses a full
 * decode for one parameter, or a downsampled decode for a file name plus width and height strings.
 * onPostExecute then either hands a non-null bitmap to the listener or launches ImageDownloadTask
 * on the network executor. The context is held weakly, so a load after the context is gone returns
 * null and also takes the download path.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.FileInputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import app.prefs.AnalyticsManager;

public class DiskBitmapLoader extends AsyncTask<String, Void, Bitmap> {
	public final WeakReference<Context> contextRef;
	public final String filePath;
	public final String imageKey;
	public final ImageCache.ImageLoadListener listener;

	public DiskBitmapLoader(Context context, String filePath, String imageKey, ImageCache
			.ImageLoadListener listener) {
		contextRef = new WeakReference<>(context);
		this.filePath = filePath;
		this.imageKey = imageKey;
		this.listener = listener;
	}

	/**
	 * Returns the largest power of two that keeps both halved dimensions at or above the request.
	 * Example: a 4000x3000 image with 1000x750 requested has halves 2000x1500, so the loop goes 1
	 * to 2 to 4 and stops because 2000/4 is below 1000, returning 4. An image already within
	 * bounds returns 1.
	 */
	public static int calculateInSampleSize(final BitmapFactory.Options options,
											final int reqWidth,
											final int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight
					&& (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	public final Bitmap loadScaledBitmapFromDisk(final String fileName,
											final int reqWidth,
											final int reqHeight) {
		Bitmap bm = null;
		try {
			if (contextRef.get() != null) {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				FileInputStream fileInputStream = contextRef.get().openFileInput(fileName);
				// The first pass reads only the header, so outWidth and outHeight are filled
				// without allocating pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(fileInputStream, null, options);

				final BitmapFactory.Options optionsFinal = new BitmapFactory.Options();
				int sampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
				// The byte estimate is width times height times 4, divided once by the sample
				// size; for example, 1000x1000 at sample size 2 gives 2,000,000.
				double reqSize = (double) (options.outWidth * options.outHeight * 4) / sampleSize;
				if (!ViewUtils.hasFreeMemory(reqSize)) {
					Logger.error("Not enough memory for loading image!");
					return null;
				}
				optionsFinal.inSampleSize = sampleSize;

				// The bounds pass has consumed the stream, so a fresh stream is opened for the
				// real decode.
				fileInputStream.close();

				optionsFinal.inJustDecodeBounds = false;
				fileInputStream = contextRef.get().openFileInput(fileName);
				bm = BitmapFactory.decodeStream(fileInputStream, null, optionsFinal);
				fileInputStream.close();
			}
		} catch (Exception e) {
			Logger.error("===ERR getImageBitmapFromDiskWithReqSize " + fileName + " , err " + e
					.getLocalizedMessage());
		}
		return bm;
	}

	public final Bitmap loadBitmapFromDisk(final String fileName) {
		Bitmap bm = null;
		try {
			if (contextRef.get() != null) {
				FileInputStream fileInputStream = contextRef.get().openFileInput(fileName);
				bm = BitmapFactory.decodeStream(fileInputStream);
				fileInputStream.close();
			}
		} catch (Exception e) {
			Logger.error("===ERR getImageBitmapFromDisk " + fileName + " , err " + e
					.getLocalizedMessage());
		}
		return bm;
	}

	@Override
	public Bitmap doInBackground(String... params) {
		Bitmap bm;
		try {
			if (contextRef == null || contextRef.get() == null) {
				return null;
			}
			final String fileName = params[0];
			if (params.length == 1) {
				// With one parameter, the image is decoded at full size; otherwise params[1] and
				// params[2] must parse as integers, or the catch below returns null.
				bm = loadBitmapFromDisk(fileName);
			} else {
				bm = loadScaledBitmapFromDisk(fileName, Integer.parseInt(params[1])
						, Integer.parseInt(params[2]));
			}
		} catch (Exception er) {
			Logger.error("failed to get ImageBitmap " + er.getMessage());
			return null;
		}
		return bm;
	}

	@Override
	public void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		try {
			if (bitmap != null) {
				if (listener != null) {
					listener.onImageLoaded(imageKey, bitmap);
				}
				return;
			}
			// The listener and key are passed on so that a downloaded image reaches the same
			// callback as a disk hit would.
			final ImageDownloadTask task = new ImageDownloadTask(listener, imageKey);
			final String api = AnalyticsManager.getInstance().getApi().getProxyUrl();
			task.executeOnExecutor(AsyncExecutors.getNetworkExecutor(), filePath,
					imageKey, api);
		} catch (Exception e) {
			Logger.error("failed to set bitmap " + e.getMessage());
		}
	}
}
