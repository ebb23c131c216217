/*
 * Enum with a single constant that pairs a label with a numeric type id; only the id is exposed,
 * through getTypeId.
 */
package app.overlay;

public enum AppType {
    ABBI_APP_HYBRID("ABBI_APP_HYBRID", 1578);

    private final String name;
    private final int typeId;

    AppType(String name, int id) {
        this.name = name;
        typeId = id;
    }

    public int getTypeId() {
        return typeId;
    }
}
