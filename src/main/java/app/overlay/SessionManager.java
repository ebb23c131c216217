/*
 * Owns at most one OverlayController for a FlowManager, created lazily by getOrCreateSession, plus
 * a UserSession created with the manager. releaseSession removes the controller's views and drops
 * it, so the next getOrCreateSession builds a new one. endSession removes the views but keeps the
 * controller, so hasSession stays true. suspendSession only refreshes the views.
 */
package app.overlay;

import androidx.annotation.NonNull;

public class SessionManager
{
    public OverlayController session;
    public FlowManager owner;
    public UserSession userSession;

    public SessionManager(FlowManager owner)
    {
        this.owner = owner;
        userSession = new UserSession();
    }

    public void releaseSession()
    {
        if (session != null)
        {
            session.removeViews();
            session = null;
        }
    }

    public UserSession getUserSession()
    {
        return userSession;
    }

    public FlowManager getOwner()
    {
        return owner;
    }

    public @NonNull OverlayController getOrCreateSession()
    {
        if (session == null)
            session = new OverlayController();

        return session;
    }

    public void endSession()
    {
        if (hasSession())
            session.removeViews();
    }

    public boolean hasSession()
    {
        return (session != null);
    }

    public void suspendSession()
    {
        if (session != null)
            session.refreshViews();
    }
}
