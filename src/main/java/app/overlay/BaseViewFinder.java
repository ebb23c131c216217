package app.overlay;

/** Base of the element finders (ViewFinder for version 1 descriptions, ViewInspector). */
public abstract class BaseViewFinder {
}
