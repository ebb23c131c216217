package session;

import contract.SessionSource;

public class SessionInfo implements SessionSource {
    private final SessionSource.Kind token;
    private final String tokenValue;
    private final Integer expiresIn;
    public SessionInfo(SessionSource.Kind token, String tokenValue, Integer expiresIn) {
        this.token = token;
        this.tokenValue = tokenValue;
        this.expiresIn = expiresIn;
    }

    /**
     * Returns the token string, not the Kind passed as the "token" argument.
     */
    @Override
    public String getToken() {
        return tokenValue;
    }
}
