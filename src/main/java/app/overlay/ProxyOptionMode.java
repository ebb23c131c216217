/*
 * Two proxy option modes, each tied to a fixed integer value.
 */
package app.overlay;

public enum ProxyOptionMode {

    WM_PROXY_OPTION_MODE_ALL(0),
    WM_PROXY_OPTION_MODE_ANALYTICS(1);

    private final int value;

    ProxyOptionMode(final int value) {
        this.value = value;
    }
}
