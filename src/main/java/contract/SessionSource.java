/*
 * Declares one token getter and a nested Kind enum that has no constants.
 */
package contract;

/**
 * A session that can hand out its token.
 */
public interface SessionSource {
    String getToken();

    /**
     * The kind of token a session holds.
     */
    enum Kind {
    }
}
