package app.view;

/**
 * The owner of the views that configurable binders are attached to.
 */
public interface ViewOwner {
}
