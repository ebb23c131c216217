package app.tracking;

/** What ViewTrackerFactory makes to follow a view for a web element. */
public interface ViewTracker {
}
