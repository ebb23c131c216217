package app.overlay;

public class ItemListView {
}
