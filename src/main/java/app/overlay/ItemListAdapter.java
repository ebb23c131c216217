package app.overlay;

public class ItemListAdapter {
}
