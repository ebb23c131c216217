/*
 * Static access point for a StreamProvider, initialised to DefaultStreamProvider.INSTANCE.
 */
package app.registry;

public abstract class StreamLocator {
    
    private static StreamProvider streams = DefaultStreamProvider.INSTANCE;
    
    public static StreamProvider getStreams() {
        return streams;
    }
}
