/*
 * Wraps one FlowItem as an EventInfo, and getProfile returns it.
 */
package app.overlay;

public class ProfileWrapper extends EventInfo {
   public FlowItem profile;

   public ProfileWrapper(FlowItem profile) {
      this.profile = profile;
   }

   public FlowItem getProfile() {
      return this.profile;
   }
}
