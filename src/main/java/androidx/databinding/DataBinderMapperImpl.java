/*
 * On construction, adds the app module's mapper, through which bindings for its layouts are then
 * resolved.
 */
package androidx.databinding;

/**
 * The merged mapper that DataBindingUtil loads by this name. It wraps the app's mapper, which
 * brings in its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.galsabex.root.platts.DataBinderMapperImpl());
    }
}
