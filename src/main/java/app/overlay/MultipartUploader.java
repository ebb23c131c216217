package app.overlay;

import app.overlay.ClickBinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a multipart/form-data request body part by part to an open connection. readResponse must
 * be called last to end the body and get the reply.
 */
public class MultipartUploader {

    /**
     * Under multipart rules this string must not occur inside any part's content.
     */
    public final String boundary;

    public HttpURLConnection connection;

    public OutputStream outputStream;

    public PrintWriter writer;




    public MultipartUploader(String requestURL, String charset,String apiKey,String authToken)
            throws IOException {

        // creates a unique boundary based on time stamp
        this.boundary = "===" + System.currentTimeMillis() + "===";

        // With a proxy gateway the upload goes to it, naming requestURL in the origin header.
        URL url = new URL(ApiClient.proxyUrl != null ? ApiClient.proxyUrl : requestURL);


        connection = (HttpURLConnection) url.openConnection();

        connection.setUseCaches(false);
        connection.setDoOutput(true); // indicates POST method
        connection.setDoInput(true);
        connection.setRequestProperty("Content-Type",
                "multipart/form-data; boundary=" + boundary);


        connection.setRequestProperty("User-Agent", "Example SDK Agent");

        if(authToken != null){
            connection.setRequestProperty("auth", authToken);
        }

        if(apiKey != null){
            connection.setRequestProperty("X-ABBI-KEY", apiKey);
        }
        connection.setRequestProperty("OS","Android");
        if (ApiClient.proxyUrl != null) {
            connection.setRequestProperty("WM-Origin-Url", requestURL);
        }

        ClickBinder.requestStarted(connection);
        try{
            // Getting the output stream opens the connection, so every header must be set before
            // this line. A failure is reported to ClickBinder and rethrown.
            outputStream = connection.getOutputStream();
            ClickBinder.outputStreamOpened(connection);
        }
        catch(IOException e){
            ClickBinder.requestFailed(connection, e);
            throw e;
        }

        // Auto-flush applies only to println, so the append calls below flush explicitly.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset),
                true);


    }


    /*
     * Add a upload file section to the request. If writing the part fails, the connection is dropped
     * unsent and the caller gets an IOException.
     *
     * @param fieldName name attribute in <input type="file" name="..." />
     *
     * @param uploadFile a File to be uploaded
     */
    public void addFilePart(String fieldName, File uploadFile, String fileName) throws IOException
    {
        FileInputStream inputStream = null;
        try{

            writer.append("--" + boundary).append("\r\n");
            writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"")
                    .append("\r\n");
            writer.append(
                    "Content-Type: "
                            + URLConnection.guessContentTypeFromName(fileName))
                    .append("\r\n");
            writer.append("Content-Transfer-Encoding: binary").append("\r\n");
            writer.append("\r\n");
            // The writer buffers text over the same stream, so the part headers must be flushed
            // before raw file bytes go to outputStream.
            writer.flush();

            byte[] buffer = new byte[4096];
            int bytesRead = -1;
            inputStream = new FileInputStream(uploadFile);
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();

            inputStream.close();

            // This CRLF ends the file content ahead of the next boundary.
            writer.append("\r\n");
            writer.flush();
        }
        catch(Exception e){
            connection.disconnect();
            throw new IOException("file part failed", e);
        }
        finally{
            if(inputStream != null){
                try{
                    inputStream.close();
                }
                catch(Exception e){

                }
            }

        }

    }



    /**
     * Completes the request and receives response from the server.
     *
     * @return a list of Strings as response in case the server returned
     * status OK, otherwise an empty list.
     */
    public List readResponse() {
        List response = new ArrayList();
        BufferedReader reader = null;

        try{
            writer.append("\r\n").flush();   //append returns some buffer which we must flush
            writer.append("--" + boundary + "--").append("\r\n");
            // Closing the writer also closes outputStream, ending the body before the response is
            // requested.
            writer.close();

            // checks server's status code first
            ClickBinder.requestStarted(connection);
            int status;
            try{
                status = connection.getResponseCode();
                ClickBinder.responseReceived(connection);
            }
            catch(IOException e){
                ClickBinder.requestFailed(connection, e);
                throw e;
            }
            // Any status other than 200 returns an empty list without reading the body, as does
            // any exception. Lines are decoded with the platform default charset and kept without
            // their terminators.
            if (status == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(
                        ClickBinder.getInputStream(connection), Charset.defaultCharset()));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    response.add(line);
                }
                reader.close();
                connection.disconnect();
            }
        }
        catch(Exception e){

        }
        finally{
            if(reader != null){
                try{
                    reader.close();
                }
                catch(Exception e){

                }
            }
        }

        return response;

    }




}
