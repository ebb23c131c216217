package session;

import contract.SessionSource;

public class SessionInfo implements SessionSource {
    private final SessionSource.Kind kind;
    private final String tokenValue;
    private final Integer expiresIn;
    public SessionInfo(SessionSource.Kind kind, String tokenValue, Integer expiresIn) {
        this.kind = kind;
        this.tokenValue = tokenValue;
        this.expiresIn = expiresIn;
    }

    /**
     * Returns the token string, not the Kind passed as the first argument.
     */
    @Override
    public String getToken() {
        return tokenValue;
    }
}
