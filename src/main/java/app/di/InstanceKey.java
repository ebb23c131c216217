/*
 * Builds a single string key for an instance from its class, an optional qualifier and a scope
 * qualifier.
 */
package app.di;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;
import org.koin.core.qualifier.Qualifier;
import org.koin.ext.KClassExtKt;

public abstract class InstanceKey {
    /**
     * Both Kotlin null checks throw when clazz or scopeQualifier is null, so only qualifier may be
     * null.
     */
    public static final String buildKey(KClass<?> clazz, Qualifier qualifier, Qualifier scopeQualifier) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Intrinsics.checkNotNullParameter(scopeQualifier, "scopeQualifier");
        String safeQualifier;
        // A null qualifier, or one with a null value, leaves an empty middle segment and both
        // colons stay: class full name a.B with a scope qualifier printing as s gives a.B::s.
        if (qualifier == null || (safeQualifier = qualifier.getValue()) == null) {
            safeQualifier = "";
        }
        return KClassExtKt.getFullName(clazz) + ":" + safeQualifier + ":" + scopeQualifier;
    }
}
