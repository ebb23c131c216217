// The monitoring hooks' stand-in (Bindings.ClickBinder) under the name the app's activities and
// fragments call.
package ServiceRegistry;

public class LifecycleTracker extends Bindings.ClickBinder {}
