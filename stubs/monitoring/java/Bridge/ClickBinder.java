// The monitoring hooks' stand-in (Bindings.ClickBinder) under another name the overlay SDK calls.
package Bridge;

public class ClickBinder extends Bindings.ClickBinder {}
