/*
 * read decodes a whole stream into a Movie and resets the position. advance steps a frame index
 * that wraps around. getNextFrame renders the Movie at that index times FRAME_MS into a new
 * bitmap.
 */
package app.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * Plays an animated image (GIF) frame by frame through the platform's Movie decoder: the
 * animation is sampled every FRAME_MS milliseconds, and it repeats without end (loop count 0).
 */
public class ImageDecoder {
    private static final int FRAME_MS = 100;
    private Movie movie;
    private int frame = -1;

    public void read(InputStream in, int contentLength) {
        // Movie decoding needs mark and reset, so streams without them are wrapped in a buffer.
        movie = Movie.decodeStream(in.markSupported() ? in : new BufferedInputStream(in));
        frame = -1;
    }

    public int getFrameCount() {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return 0;
        }
        // A 1050 ms animation gives 10 frames. Anything shorter than 100 ms, including a zero
        // duration, still gives one.
        return Math.max(1, movie.duration() / FRAME_MS);
    }

    public int getLoopCount() {
        return 0;
    }

    public void advance() {
        int count = getFrameCount();
        // Starts from -1, so the first advance shows frame 0. With no frames it stays at -1 and
        // getNextFrame returns null.
        frame = count == 0 ? -1 : (frame + 1) % count;
    }

    public Bitmap getNextFrame() {
        if (movie == null || frame < 0) {
            return null;
        }
        // Makes a new bitmap on every call.
        Bitmap bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        movie.setTime(frame * FRAME_MS);
        movie.draw(new Canvas(bitmap), 0, 0);
        return bitmap;
    }

    public int getDelay(int index) {
        return FRAME_MS;
    }
}
