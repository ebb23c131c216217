/*
 * Tracks display state flags for one FlowItem, plus a short-lived pending marker with a one-second
 * grace window. Readiness and whether it can be dismissed are derived from the owner's data, and
 * refresh merges a response into the owner.
 */
package app.overlay;

import org.json.JSONObject;

public class ViewState {

    public FlowItem owner;
    public boolean refreshed = false;
    public boolean clicked = false;
    public boolean dismissed = false;
    public boolean visible = false;
    public boolean focused = false;
    public boolean pending = false;
    public long pendingSince = -1;

    public ContentData getSession() {
        return owner.getData();
    }

    public void refresh(JSONObject response, boolean fullRefresh){

        // A partial refresh never clears an earlier full-refresh flag.
        if(fullRefresh){
            this.refreshed = fullRefresh;
        }
        owner.fillMissing(response);
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public FlowItem getOwner(){
        return this.owner;
    }

    public void setDismissed(boolean dismissed){
        this.dismissed = dismissed;
    }

    public void setFocused(boolean focused){ this.focused = focused;}

    public boolean isReady(){

        // Each step of the chain is checked, so missing data or a missing web element description
        // yields false instead of failing.
        return owner.getData() != null &&
               owner.getData().getWebElemDesc() != null &&
               owner.getData().getWebElemDesc().isReady();
    }

    public void setVisible(boolean visible){
        this.visible = visible;
    }

    public boolean getClicked(){
        return clicked;
    }
    public boolean getDismissed() { return dismissed; }
    public boolean canDismiss() { return owner.getData() != null && owner.getData().hasWebElemDesc();}

    public boolean consumePending(){

        // Stays true for one second after markPending even after a consume. If marked at t, a
        // consume at t+200 and another at t+600 both return true, and one at t+1200 returns false.
        // With pendingSince at -1 the time test fails, so only the flag counts.
        boolean f = pending || ((System.currentTimeMillis() - pendingSince) < 1000);
        pending = false;

        return f;
    }

    public boolean getRefreshed(){
        return this.refreshed;
    }

    public void markPending(){

        pending = true;
        pendingSince = System.currentTimeMillis();
    }
    public boolean getFocused() {
        return focused;
    }
    public boolean getVisible() {
        return visible;
    }

    public ViewState(FlowItem owner, boolean fullRefresh) {

        try {

            this.owner = owner;
            this.refreshed = fullRefresh;

        } catch (Exception ex) {
            Logger.i(ex.getMessage());
        }
    }
}
