package app.preferences;

import androidx.core.app.f_2;

import java.lang.ref.WeakReference;

public final class ActivityHolder {
   /**
    * Held weakly, so this holder does not keep the activity alive. getActivity returns null before
    * a set or after collection.
    */
   private WeakReference activity;

   public ActivityHolder() {
      this.activity = new WeakReference((f_2) null);
   }

   public final f_2 getActivity() {
      return (f_2)this.activity.get();
   }

   public final void setActivity(f_2 value) {
      this.activity = new WeakReference(value);
   }
}
