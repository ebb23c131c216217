/*
 * Buffers log lines in memory and appends them to a file in the app's files directory. addEntry
 * stores each entry's text on a single worker thread. When the 200-slot buffer fills, or when a
 * background broadcast arrives while Logger is enabled, the buffer is handed to an AsyncTask that
 * appends it. One static semaphore serialises every touch of the file: appending, clearing, and
 * exporting. exportLog first writes the pending buffer and then copies at most the last 5,000,000
 * bytes into a separate copy file.
 */
package app.overlay;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class FileLogger implements EventBus.BroadcastListener {
    /**
     * One permit shared by all instances, so appends, deletes and copies of the log file never
     * overlap. It is not reentrant, so a holder must not call writeEntries.
     */
    public static Semaphore writeLock = new Semaphore(1);
    public static String logFileName = "WMLogger.txt";
    public AtomicInteger entryCount;
    /**
     * Fixed-size buffer indexed by entryCount. Slots not yet filled are null, and writeEntries
     * skips them.
     */
    public String[] entries;
    public int maxEntries;
    /**
     * Only copyTail reads this limit; it caps the exported copy, not the log file itself.
     */
    public long maxFileBytes;
    public WorkerThread logThread;

    public static class SaveLogTask extends AsyncTask {
        public SaveLogTask() {
        }

        public Void writeEntries(String[]... params) {
            String[] entries = params[0];
            // Entries are appended in array order, each followed by a newline, to the end of the
            // file (append mode).
            if (entries == null) {
                return null;
            }
            Context context = AppContext.getApplicationInstance();
            if (context == null) {
                return null;
            }
            FileOutputStream outputStream = null;
            OutputStreamWriter outputStreamWriter = null;
            boolean locked = false;
            try {
                FileLogger.getWriteLock().acquire();
                // The flag makes the finally block release the permit only if it was actually
                // acquired.
                locked = true;
                File logFile = new File(context.getFilesDir(), FileLogger.getLogFileName());
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                outputStream = new FileOutputStream(logFile, true);
                outputStreamWriter = new OutputStreamWriter(outputStream, Charset.defaultCharset());
                for (String str : entries) {
                    if (str != null) {
                        outputStreamWriter.append(str);
                        outputStreamWriter.append("\n");
                    }
                }
                outputStreamWriter.close();
                outputStream.close();
            } catch (Exception e) {
                new StringBuilder().append("Problem on writing to log file: ").append(e.getMessage());
            } finally {
                if (outputStreamWriter != null) {
                    try {
                        outputStreamWriter.close();
                    } catch (Exception ex) {
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception ex2) {
                    }
                }
                if (locked) {
                    FileLogger.getWriteLock().release();
                }
            }
            return null;
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The varargs array arrives as String[][], and its first element is the buffer passed
            // to execute.
            return writeEntries((String[][]) params);
        }
    }

    public FileLogger() {
        this.maxEntries = 200;
        this.entryCount = new AtomicInteger(0);
        this.maxFileBytes = 5000000;
        this.logThread = null;
        this.entries = new String[this.maxEntries];
        // Registers for foreground-state broadcasts; onEvent flushes when the app leaves the
        // foreground.
        EventBus.getInstance().register(this, "walkme.sdk.IS_APP_FOREGROUND");
    }

    public static Semaphore getWriteLock() {
        return writeLock;
    }

    public static String[] getEntries(FileLogger loggerEngine) {
        return loggerEngine.entries;
    }

    public static String getLogFileName() {
        return logFileName;
    }

    public static AtomicInteger getEntryCount(FileLogger loggerEngine) {
        return loggerEngine.entryCount;
    }

    public static int getMaxEntries(FileLogger loggerEngine) {
        return loggerEngine.maxEntries;
    }

    /**
     * Static accessors let the anonymous Runnable in addEntry reach this instance's state.
     */
    public static void flushEntriesOf(FileLogger loggerEngine) {
        loggerEngine.flushEntries();
    }

    public void addEntry(final LogEntry entry) {
        if (this.logThread == null) {
            this.logThread = new WorkerThread("FileLogger");
        }
        this.logThread.runOnWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    // getAndIncrement reserves the slot. For example, the 200th entry goes into
                    // index 199, the count becomes 200 and equals maxEntries, and the flush resets
                    // the count to 0. Any exception is logged rather than thrown.
                    FileLogger.getEntries(FileLogger.this)[FileLogger.getEntryCount(FileLogger.this).getAndIncrement()] = entry.toString();
                    if (FileLogger.getEntryCount(FileLogger.this).get() == FileLogger.getMaxEntries(FileLogger.this)) {
                        FileLogger.flushEntriesOf(FileLogger.this);
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        });
    }

    // Copies only the last maxFileBytes of the source file into the destination file.
    public final void copyTail(File sourceFile, File destinationFile) {
        RandomAccessFile raf = null;
        FileOutputStream fos = null;
        try {
            raf = new RandomAccessFile(sourceFile, "r");
            // Seeks so that only the tail is copied. A 7,000,000-byte file starts at offset
            // 2,000,000 and yields 5,000,000 bytes; a 3,000-byte file starts at 0 and is copied
            // whole.
            raf.seek(raf.length() - this.maxFileBytes > 0 ? raf.length() - this.maxFileBytes : 0);
            fos = new FileOutputStream(destinationFile);
            byte[] partialBuffer = new byte[1024];
            while (true) {
                int length = raf.read(partialBuffer);
                // read returns -1 at end of file, which ends the loop.
                if (length <= 0) {
                    break;
                }
                fos.write(partialBuffer, 0, length);
            }
            fos.close();
            raf.close();
        } catch (Exception ex) {
            new StringBuilder().append("Problem on copying log file: ").append(ex.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e2) {
                }
            }
        }
    }

    public void clearLog() {
        File logFile = null;
        try {
            writeLock.acquire();
            // The file is located through the current activity's context. With no activity,
            // nothing is deleted and the buffer is kept.
            Context context = AppInspector.getInstance().getCurrentActivity();
            if (context != null) {
                logFile = new File(context.getFilesDir(), logFileName);
                logFile.delete();
                this.entries = new String[this.maxEntries];
                this.entryCount.set(0);
            }
        } catch (Exception e) {
            new StringBuilder().append("Problem on getting log file: ").append(e.getMessage());
        } finally {
            writeLock.release();
        }
    }

    public File exportLog() {
        File copyLogFile = null;
        try {
            // Buffered entries are written before the copy, on this thread, so the copy holds
            // them. The result is null when there is no current activity.
            String[] pending = this.entries;
            // The buffer is swapped out before writing, so entries added meanwhile land in a fresh
            // array.
            this.entries = new String[this.maxEntries];
            this.entryCount.set(0);
            // Runs before acquiring the lock, because writeEntries takes the same single permit
            // itself and would block if it were already held.
            new SaveLogTask().writeEntries(pending);
            writeLock.acquire();
            Context context = AppInspector.getInstance().getCurrentActivity();
            if (context != null) {
                File logFile = new File(context.getFilesDir(), logFileName);
                copyLogFile = new File(context.getFilesDir(), "copy_" + logFileName);
                // The copy file is overwritten on each export.
                copyTail(logFile, copyLogFile);
            }
        } catch (Exception e) {
            new StringBuilder().append("Problem on getting log file: ").append(e.getMessage());
        } finally {
            writeLock.release();
        }
        return copyLogFile;
    }

    public final void flushEntries() {
        // The task keeps a reference to the old array, and a new array replaces it, so later
        // entries never mix into the batch being written.
        new SaveLogTask().execute(new String[][]{this.entries});
        this.entries = new String[this.maxEntries];
        this.entryCount.set(0);
    }

    @Override
    public void onEvent(String event, Bundle parameters) {
        // The boolean defaults to true when missing, so only an explicit false triggers a flush,
        // and only while Logger is enabled.
        if (event.equals("walkme.sdk.IS_APP_FOREGROUND") && !parameters.getBoolean("walkme.sdk.IS_APP_FOREGROUND", true) && Logger.enabled) {
            try {
                flushEntries();
            } catch (Exception e) {
                new StringBuilder().append("Problem on saveAllEntries: ").append(e.getMessage());
            }
        }
    }
}
