/*
 * Holds one log record and formats it as its timestamp in the default time zone, an ERROR: tag
 * only for Log.ERROR, and the message.
 */
package app.overlay;

import android.util.Log;

import java.util.Calendar;

public class LogEntry {
    public int level;
    public String message;
    public long timestamp;

    public LogEntry(int level, String message, long timestamp) {
        this.level = level;
        this.message = message;
        this.timestamp = timestamp;
    }

    public String toString() {

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(this.timestamp);
        return String.format("%s : %s %s",
                android.text.format.DateFormat.format("dd-MM-yyyy HH:mm:ss", cal).toString(),
                level == Log.ERROR ? "ERROR:" : "",
                message);
    }
}
