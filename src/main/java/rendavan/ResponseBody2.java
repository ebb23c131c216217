/*
 * Holds the two strings it is given. The constructor is package-private, so only code in rendavan
 * can create one, and this class exposes no getter for them.
 */
package rendavan;

/**
 * The reconnect request RequestFactory builds from a session's key and affinity token.
 */
public class ResponseBody2 {
    private final String sessionKey;
    private final String affinityToken;

    ResponseBody2(String sessionKey, String affinityToken) {
        this.sessionKey = sessionKey;
        this.affinityToken = affinityToken;
    }
}
