/*
 * Declares an empty abstract base type with no fields or methods.
 */
package app.overlay;

public abstract class  BaseMarker {
}
