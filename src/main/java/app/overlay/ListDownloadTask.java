/*
 * Downloads a text list from url on a background thread and writes it line by line to
 * lists/<listName>.txt under the app's files directory, replacing any earlier copy. The callback
 * receives listName after every attempt, whether the write succeeded, failed, or was skipped. An
 * attempt is skipped when there is no activity, a null url or a non-200 response. The callback
 * carries only the name, not the outcome.
 */
package app.overlay;

import android.content.Context;
import android.os.AsyncTask;


import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class ListDownloadTask extends AsyncTask<Void, Integer, Void> {
    public final StringCallback callback;

    public final String url;
    public final String listName;

    public ListDownloadTask(final String listName, final String url, final StringCallback callback) {
        this.listName = listName;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public Void doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        InputStream in = null;

        // The activity serves only as the Context for the files directory; without one nothing is
        // downloaded.
        Context ctx = AppInspector.getInstance().getCurrentActivity();

        if (ctx != null) {
            try {
                if (this.url != null) {
                    URL url = new URL(this.url);
                    connection = (HttpURLConnection)url.openConnection();
                    int responseCode;

                    try {
                        responseCode = connection.getResponseCode();
                    } catch (IOException e) {
                        throw e;
                    }

                    // A non-200 response leaves any existing file untouched.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        in = new BufferedInputStream(connection.getInputStream());
                        reader = new BufferedReader(new InputStreamReader(in, Charset.defaultCharset()));
                        String line;
                        // An existing file is deleted first, and mkdirs creates the lists folder
                        // on the first download.
                        File file = new File(ctx.getFilesDir(), "lists/" + listName + ".txt");
                        if (file.exists()) {
                            file.delete();
                        }
                        file.getParentFile().mkdirs();
                        file.createNewFile();

                        FileOutputStream fos = new FileOutputStream(file);
                        OutputStreamWriter fw = new OutputStreamWriter(fos, Charset.defaultCharset());

                        // readLine strips line terminators and each line is rewritten with "\n",
                        // so CRLF input becomes LF and a final unterminated line gains one. The
                        // platform default charset is used both ways.
                        while ((line = reader.readLine()) != null) {
                            fw.append(line);
                            fw.append("\n");
                        }
                        fw.close();
                        fos.close();
                        in.close();
                    }
                }
            } catch (Exception ex) {
                Logger.error("Failed to download and save file " + ex.getMessage());
            } finally {
                // Disconnects and closes the reader and stream, ignoring any close errors.
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception ex) {
                    // pass
                }
            }
        }

        // Invoked on the background thread, not the main thread.
        if (callback != null) {
            callback.onResult(listName);
        }

        return null;
    }
}
