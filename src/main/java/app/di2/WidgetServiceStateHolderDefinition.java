/*
 * Koin definition that builds a WidgetServiceStateHolder with no dependencies and returns it as
 * IWidgetServiceStateHolder.
 */
package app.di2;

import com.galsabex.root.platts.widget.service.IWidgetServiceStateHolder;
import com.galsabex.root.platts.widget.service.WidgetServiceStateHolder;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

final class WidgetServiceStateHolderDefinition extends Lambda implements Function2 {
    public static final WidgetServiceStateHolderDefinition INSTANCE = new WidgetServiceStateHolderDefinition();

    WidgetServiceStateHolderDefinition() {
        super(2);
    }

    public final IWidgetServiceStateHolder create(Scope scopeInstance, ParametersHolder parametersHolder) {
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$single");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        // As a root-scope singleton, this one instance goes to both WidgetsCache and
        // PricesWidgetDelegate, so any state they keep in it is shared between them. It is created
        // when whichever of those is resolved first.
        return new WidgetServiceStateHolder();
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return create((Scope) obj, (ParametersHolder) obj2);
    }
}
