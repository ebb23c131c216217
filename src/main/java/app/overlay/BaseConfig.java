/*
 * Empty abstract class with no members; it only supplies a shared supertype.
 */
package app.overlay;

public abstract class BaseConfig {
}
