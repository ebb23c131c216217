/*
 * Buffers analytics events as JSON in memory and persists them as encrypted files under the app's
 * files/events folder. addEvent queues events, and once batchSize events are queued flushPending
 * serializes them into one JSON array and writes it on the serial executor. Each file is named by
 * UTC epoch seconds. readEvents decrypts the oldest file, and deleteOldestFile removes that same
 * file. Storage is bounded by trimming to maxFiles before each save and by deleting files older
 * than maxAgeDays when the store is built. A maxFiles or batchSize of zero wipes the folder and
 * turns event collection off. The folder path and the calendar are static and shared by every
 * instance.
 */
package app.overlay;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineEventStore {

    /**
     * Shared by all instances and every thread that uses them, and set to the current time just
     * before each read.
     */
    public final static Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    /**
     * Static, so the last instance built with a context decides the folder for all instances;
     * while it stays null, listing, saving and reading do nothing.
     */
    public static String eventsDirectory = null;
    /**
     * Events not yet written to disk; flushPending empties it under the instance lock.
     */
    public ArrayList pendingEvents;
    /**
     * Stays null when no context was available; saveEvent and readEvents then return without
     * writing or reading.
     */
    public CryptoHelper encryptor;
    public int maxFiles, maxAgeDays, batchSize;
    public boolean disabled;

    /**
     * The application context is preferred over the current activity, so the store does not depend
     * on a particular screen.
     */
    public OfflineEventStore(int maxAge, int maxFileCount, int batch) {
        Context context = AppContext.getApplicationInstance();
        if (context != null) {
            context = context.getApplicationContext();
        } else {
            context = AppInspector.getInstance().getCurrentActivity();
        }

        if (context != null) {
            this.encryptor = new CryptoHelper(context);
            eventsDirectory = context.getFilesDir().toString() + "/events";
        }

        // Adding events of store to a temp list that will be flushed
        this.pendingEvents = new ArrayList<JSONObject>();

        maxAgeDays = maxAge;
        maxFiles = maxFileCount;
        batchSize = batch;

        // Only addEvent checks disabled, so direct calls to the other methods still touch the
        // disk.
        if (maxFiles == 0 || batchSize == 0) {
            // cache is expected to be 0, so caller disabled cache.  clear disk and disable this instance
            this.deleteAllFiles();
            disabled = true;
            return;
        }

        // Pruning runs on its own thread, so the constructor can return before expired files are
        // gone.
        this.deleteOldFiles();
    }
    
    /**
     * Each queued JSONObject becomes one array element; for example, two queued events give the
     * text "[{...},{...}]".
     */
    public final String serialize(ArrayList events) {

        return new JSONArray(events).toString();
    }
    
    /**
     * Runs on a new thread and returns at once, so files may still exist for a short time after
     * the call.
     */
    public final void deleteAllFiles(){
        
        new Thread(new Runnable() {
            @Override
            public void run() {

                try{
                    Logger.debug("Offline - feature flag - delete all files");
                    File[] files = listSortedEventFiles();

                    if(files == null || files.length == 0){
                        return;
                    }

                    for ( File file : files ) {
                        file.delete();
                    }
                }
                catch (Exception e){
                    Logger.error("Couldn't delete event file: " + e.getLocalizedMessage());
                }
            }
        }).start();
    }

    /**
     * Runs on the serial executor when called from flushPending; a null or empty string writes
     * nothing.
     */
    public final void saveEvent(String events) {

        if(TextUtils.isEmpty(events))
            return;

        // The trim runs on its own thread and is not waited for; it deletes at most one file, and
        // only when the count is already above maxFiles.
        this.trimToMaxSize();

        try {
            // keeps the JSONException handler below valid for the compiler
            if (false) {
                throw (JSONException) null;
            }

            if(TextUtils.isEmpty(eventsDirectory)){
                return;
            }

            File eventsDir = new File(eventsDirectory);
            // mkdirs does nothing when the folder already exists.
            eventsDir.mkdirs();

            utcCalendar.setTime(new Date());
            // The name is epoch seconds; for example, 1700000123456 ms gives "1700000123". A
            // second save in the same second gets a numeric suffix, such as "1700000123_1".
            String baseName = Long.toString(utcCalendar.getTimeInMillis() / 1000);
            String filename = baseName;
            // Suffixes 1, 2, 3 and so on are tried until an unused name is found, so a save never
            // overwrites an earlier file.
            for (int i = 1; new File(eventsDirectory + "/" + filename).exists(); i++) {
                filename = baseName + "_" + i;
            }

            String encryptedEvents;
            if (encryptor == null) {
                return;
            }else{
                encryptedEvents = encryptor.encrypt(events);
            }

            // When encryption yields nothing, no file is written and the batch is dropped.
            if(TextUtils.isEmpty(encryptedEvents)){
                return;
            }

            writeToFile(eventsDirectory + "/" + filename, encryptedEvents);

        } catch (JSONException e){
            Logger.error("Couldn't create events directory: " + e.getLocalizedMessage());
        } catch (Exception e) {
            Logger.error("Couldn't encrypt events file: " + e.getLocalizedMessage());
        }
    }

    /**
     * FileWriter creates or truncates the file and uses the platform default charset, which
     * readEvents decodes with as well.
     */
    public final synchronized void writeToFile(String filePath, String data){

        BufferedWriter writer = null;

        try {

            writer = new BufferedWriter(new FileWriter(filePath));
            writer.write(data);
            writer.close();

            Logger.debug("Offline - flushed events to file successfully");
        }
        catch (Exception e){
            Logger.error("Couldn't write events to file: " + e.getLocalizedMessage());
        } finally {
            // Closes the writer when write or the first close threw; after a successful close,
            // closing a BufferedWriter again has no effect.
            if (writer != null) {
                try {
                    writer.close();
                }
                catch (Exception e) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * Synchronized together with flushPending, so queueing and flushing never interleave. For
     * example, with a batchSize of 3 the third add writes all three events, and the queue starts
     * over empty.
     */
    public synchronized void addEvent(JSONObject event) {
        try {
            if (disabled) {
                return;
            }

            event.put("offline", "1");
            this.pendingEvents.add(event);
            Logger.debug("Offline - added event of type: " + event.optString("type"));

            if(this.pendingEvents.size() == batchSize){
                this.flushPending();
            }
        }
        catch (Exception e){
            Logger.error("Could not add offline event: " + e.getLocalizedMessage());
        }
    }

    /**
     * Both times are turned into whole UTC days since the epoch. For example, modified on day
     * 19675 and checked on day 19678 gives 3, which is still kept when maxAgeDays is 3 and counts
     * as expired only from day 4.
     */
    public final boolean isExpired(File eventsFile){

        Date date = new Date(eventsFile.lastModified());

        // Calculate the difference in days between the file's last modified date & today
        utcCalendar.setTime(new Date());
        Date today = utcCalendar.getTime();
        int daysOld = ((int) (today.getTime() / (1000*60*60*24))) - ((int) (date.getTime() / (1000*60*60*24)));

        return daysOld > this.maxAgeDays;
    }

    /**
     * files[0] is the file with the oldest modification time, the same one readEvents returns.
     */
    public void deleteOldestFile(){

        // On the serial executor, so the delete is done before the re-read that follows a resend.
        AsyncExecutors.executeSerial(new Runnable() {
            @Override
            public void run() {

                try{
                    File[] files = listSortedEventFiles();

                    if(files == null || files.length == 0){
                        return;
                    }

                    files[0].delete();
                }
                catch (Exception e){
                    Logger.error("Couldn't delete event file: " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Deletes every file whose age in days is above maxAgeDays, on a new thread that is not waited
     * for.
     */
    public final void deleteOldFiles(){

        new Thread(new Runnable() {
            @Override
            public void run() {

                try{

                    File[] files = listSortedEventFiles();

                    if(files == null || files.length == 0){
                        return;
                    }

                    for ( File file : files ) {

                        if(isExpired(file)){
                            file.delete();
                            Logger.debug("Offline - deleted a file older than max days allowed");
                        }
                    }
                } catch (Exception e){
                    Logger.error("Couldn't delete event file: " + e.getLocalizedMessage());
                }
            }
        }).start();
    }
    
    /**
     * The lock covers only starting the thread; the check and the delete run later, outside it.
     */
    public final synchronized void trimToMaxSize(){

        new Thread(new Runnable() {
            @Override
            public void run() {

                try{

                    if(exceedsMaxFiles()){
                        File[] files = listSortedEventFiles();
                        if(files != null && files.length > 0){
                            files[0].delete();
                            Logger.debug("Offline - deleted a file after reaching max size allowed");
                        }
                    }
                } catch (Exception e){
                    Logger.error("Couldn't delete event file: " + e.getLocalizedMessage());
                }
            }
        }).start();
    }

    /**
     * A missing or empty folder gives null from the listing, which counts as within the limit.
     */
    public final boolean exceedsMaxFiles(){

        File[] files = listSortedEventFiles();
        if(files == null){
            return false;
        }
        return files.length > maxFiles;
    }

    /**
     * The batch is serialized and the queue cleared under the lock, so events added later cannot
     * enter this batch. The serial executor writes batches one at a time in the order they were
     * flushed.
     */
    public synchronized void flushPending(){

        if(pendingEvents.size() > 0){

            final String serialized = serialize(pendingEvents);
            this.pendingEvents.clear();

            // Running on separate thread to run asynchronously
            AsyncExecutors.executeSerial(new Runnable() {
                @Override
                public void run() {
                    saveEvent(serialized);
                }
            });
        }
    }

    /**
     * Returns null rather than an empty array when there is no folder path, the folder is missing,
     * or it is empty.
     */
    public final File[] listSortedEventFiles(){

        if(TextUtils.isEmpty(eventsDirectory)){
            return null;
        }

        File eventsFolder = new File(eventsDirectory);
        File[] files = eventsFolder.listFiles();

        if(files == null || files.length == 0){
            return null;
        }

        // Sorting files by last modified date, older are first
        java.util.Arrays.sort(files, new java.util.Comparator<File>() {
            public int compare(File file1, File file2) {
                return Long.valueOf(file1.lastModified()).compareTo(file2.lastModified());
            }
        });

        return files;
    }
    
    /**
     * Reads only the single oldest file and leaves it on disk. Returns null when there are no
     * files, no encryptor, or when reading, decrypting or parsing fails.
     */
    public JSONArray readEvents(){

        FileInputStream inputStream = null;
        try{

            File[] files = listSortedEventFiles();
            if(files == null || files.length == 0 || TextUtils.isEmpty(eventsDirectory)){
                return null;
            }

            File toRead = files[0];
            String filename = toRead.getName();
            // The whole file is read into one buffer sized by its length, using a single read
            // call.
            byte[] bytes = new byte[(int)toRead.length()];

            inputStream = new FileInputStream(eventsDirectory + "/" + filename);
            inputStream.read(bytes);
            String eventsFromFile = new String(bytes, Charset.defaultCharset());

            String events;
            if (encryptor == null) {
                return null;
            }else{
                events = encryptor.decrypt(eventsFromFile);
            }
            return new JSONArray(events);
        }
        catch (IOException | JSONException ex){
            Logger.error("Couldn't read events from file: " + ex.getLocalizedMessage());
        }
        catch (Exception ex){
            Logger.error("Couldn't decrypt events file: " + ex.getLocalizedMessage());
        }
        finally {
            try{
                if(inputStream != null){
                    inputStream.close();
                }
            }catch (Exception e) {
                Logger.error("failed to close inputStream " + e.getMessage());
            }
        }

        return null;
    }
}
