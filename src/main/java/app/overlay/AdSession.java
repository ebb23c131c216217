/*
 * Holds the state of one ad placement request: the placement and slot ids and the Activity given
 * to the constructor, plus descriptive fields and flags read through getters. The Activity,
 * listener, handler and other framework objects sit behind WeakReferences, so the session does not
 * keep them alive. Each of their getters returns null when the reference was not set or its target
 * has been collected. Only the listener and handler have setters here.
 */
package app.overlay;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdSession {

    /**
     * The getters cast each referent back to its expected type; get() yields null once the object
     * has been collected.
     */
    private WeakReference activity;
    private WeakReference application;
    private WeakReference handler;
    private WeakReference listener;
    private WeakReference callback;
    private WeakReference dialog;

    private String requestId;
    private String sessionId;
    private Long timestamp;
    private Boolean checked;
    private Boolean enabled;
    private Boolean flagged;
    private String label;
    private String title;
    private String subtitle;
    private List items;
    private String placementId;
    private String slotId;
    private ProxyOptionMode proxyMode = ProxyOptionMode.WM_PROXY_OPTION_MODE_ALL;
    private boolean shown = false;
    private boolean dismissable = false;

    public boolean getDismissable() { return dismissable; }

    private AppType settings = null;

    /**
     * The constructor always sets this reference, so null means the Activity passed in was null or
     * has since been garbage collected.
     */
    public Activity getActivity() {

        if (activity != null) {
            return (Activity) activity.get();
        }

        return null;
    }

    public AdDialog getDialog() {

        if(dialog != null){
            return (AdDialog) dialog.get();
        }

        return null;
    }

    public Application getApplication() {

        if (this.application != null) {
            return (Application) this.application.get();
        }

        return null;
    }

    public String getPlacementId() { return placementId; }

    public String getSlotId() { return slotId; }
    public AppType getSettings() { return settings; }
    public Boolean getFlagged() { return flagged; }
    public AppContext.AdViewListener getListener() {

        if (listener != null) {
            return (AppContext.AdViewListener) this.listener.get();
        }

        return null;
    }

    public List getItems() { return items; }
    public AppContext.AdViewCallback getCallback() {

        if(callback != null){
            return (AppContext.AdViewCallback) callback.get();
        }

        return null;
    }

    public AppContext.AdViewHandler getHandler() {

        if (handler != null) {
            return (AppContext.AdViewHandler) this.handler.get();
        }

        return null;
    }

    public String getTitle() { return title; }
    public ProxyOptionMode getProxyMode() { return proxyMode; }
    public String getSessionId() { return sessionId; }
    public String getRequestId() { return requestId; }
    public Long getTimestamp() { return timestamp; }
    public String getLabel() { return label; }
    public String getSubtitle() { return subtitle; }
    public boolean getShown() { return shown; }
    public Boolean getChecked() { return checked; }
    public Boolean getEnabled() { return enabled; }

    /**
     * Only a weak reference is stored, so the caller must hold the listener strongly elsewhere or
     * it may be collected and getListener will then return null.
     */
    public void setListener(AppContext.AdViewListener adViewListener) {
        this.listener = new WeakReference<>(adViewListener);
    }

    public void setHandler(AppContext.AdViewHandler adViewHandler) {
        this.handler = new WeakReference<>(adViewHandler);
    }

    public AdSession(String placementId, String slotId, Activity activity) {

        this.placementId = placementId;
        this.slotId = slotId;
        this.activity = new WeakReference<>(activity);
    }

}
