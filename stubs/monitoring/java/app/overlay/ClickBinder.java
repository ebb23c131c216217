// The monitoring hooks' stand-in (Bindings.ClickBinder) under the name the overlay SDK imports.
package app.overlay;

public class ClickBinder extends Bindings.ClickBinder {}
