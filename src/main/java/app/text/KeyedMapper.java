package app.text;

import app.registry.BinderRegistry;

public abstract class KeyedMapper {

    public static BinderRegistry toSparseArray(Keyed[] array, Class<?> type) {
        BinderRegistry sa = new BinderRegistry();
        // Items are put in array order, keyed by getKey().
        for (Keyed item : array) {
            sa.put(item.getKey(), item);
        }
        return sa;
    }
}
