/*
 * Holds the current ComponentActivity through a weak reference, so the holder never keeps it
 * alive; getActivity returns null when none was set or after it is collected.
 */
package app.preferences;

import androidx.core.app.ComponentActivity;

import java.lang.ref.WeakReference;

public final class ActivityHolder {
   private WeakReference activity;

   public ActivityHolder() {
      this.activity = new WeakReference((ComponentActivity) null);
   }

   public final ComponentActivity getActivity() {
      return (ComponentActivity)this.activity.get();
   }

   public final void setActivity(ComponentActivity value) {
      this.activity = new WeakReference(value);
   }
}
