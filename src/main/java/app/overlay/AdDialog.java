package app.overlay;

/** A dialog the host hands to the SDK in its AdSession. */
public interface AdDialog {
}
