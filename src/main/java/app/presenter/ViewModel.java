package app.presenter;

/**
 * A presenter that BinderFactory pairs with a ViewBinder.
 */
public interface ViewModel {
}
