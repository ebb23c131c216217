/*
 * Holds retry bookkeeping for one load. It keeps an attempt count raised by increment, an optional
 * start and limit (both -1 unless passed in), and a url and a timestamp that the caller sets.
 */
package app.overlay;

public class LoadState {
    public String url;
    public int count;
    public int start = -1;
    public int limit = -1;
    public long timestamp;

    public LoadState(){

    }

    public LoadState(int start, int limit){
        this.start = start;
        this.limit = limit;
    }

    public String getUrl(){
        return url;
    }

    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTimestamp(){
        return timestamp;
    }

    public int getStart(){
        return start;
    }

    public void increment(){
        count++;
    }

    // true once the attempt limit is reached, or while the url is one of the placeholder urls
    public boolean needsRetry(){
        // With the default limit of -1 the threshold is -2, so this is true from the start. With
        // limit 3 it becomes true after two increments, when count reaches 2.
        return count >= (limit - 1) || (url != null && (url.equals("abbi://never")||url.equals("abbi://maybe")));
    }

}
