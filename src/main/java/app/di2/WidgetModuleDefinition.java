/*
 * Koin module body that registers four root-scope singletons keyed by interface:
 * IWidgetServiceInteractor, IPricesWidgetDelegate, IWidgetsCache and IWidgetServiceStateHolder.
 * Their definition lambdas link them. The delegate takes the cache and the state holder, and the
 * cache takes the same state holder, so both share one state holder instance. Registration order
 * is not creation order: the state holder is registered last, yet it is built first when the
 * delegate or the cache is resolved.
 */
package app.di2;

import com.galsabex.root.platts.widget.IWidgetServiceInteractor;
import com.galsabex.root.platts.widget.service.IPricesWidgetDelegate;
import com.galsabex.root.platts.widget.service.IWidgetServiceStateHolder;
import com.galsabex.root.platts.widget.service.IWidgetsCache;

import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.Kind;
import org.koin.core.instance.SingleInstanceFactory;
import org.koin.core.module.Module;
import org.koin.core.qualifier.StringQualifier;
import org.koin.core.registry.ScopeRegistry;

final class WidgetModuleDefinition extends Lambda implements Function1 {
    public static final WidgetModuleDefinition INSTANCE = new WidgetModuleDefinition();

    WidgetModuleDefinition() {
        super(1);
    }

    /**
     * Each block builds a BeanDefinition with the root scope qualifier, the interface as primary
     * type, no qualifier and no secondary types. It then wraps it in a SingleInstanceFactory and
     * indexes it, so the concrete classes cannot be resolved by their own class.
     */
    public final void defineModule(Module moduleBuilder) {
        Intrinsics.checkNotNullParameter(moduleBuilder, "$this$module");
        final WidgetServiceInteractorDefinition widgetServiceInteractorDefinition = WidgetServiceInteractorDefinition.INSTANCE;
        ScopeRegistry.Companion companion = ScopeRegistry.Companion;
        // One beanKind, Kind.Singleton, serves all four blocks.
        Kind beanKind = Kind.Singleton;
        StringQualifier instanceFactory = companion.getRootScopeQualifier();
        List emptyList = CollectionsKt.emptyList();
        BeanDefinition beanDefinition = new BeanDefinition(instanceFactory, Reflection.getOrCreateKotlinClass(IWidgetServiceInteractor.class), null, widgetServiceInteractorDefinition, beanKind, emptyList);
        SingleInstanceFactory instanceHolder = new SingleInstanceFactory(beanDefinition);
        moduleBuilder.indexPrimaryType(instanceHolder);
        // WidgetModule builds this module with createdAtStart false, so this branch and the
        // matching ones below are skipped. Each singleton is created on its first lookup.
        if (moduleBuilder.get_createdAtStart()) {
            moduleBuilder.prepareForCreationAtStart(instanceHolder);
        }
        new Pair(moduleBuilder, instanceHolder);
        final PricesWidgetDelegateDefinition pricesWidgetDelegateDefinition = PricesWidgetDelegateDefinition.INSTANCE;
        StringQualifier instanceFactory2 = companion.getRootScopeQualifier();
        List emptyList2 = CollectionsKt.emptyList();
        // The delegate's definition reaches outside this module for nine types. Resolving
        // IPricesWidgetDelegate throws unless modules supplying them are also loaded.
        BeanDefinition beanDefinition2 = new BeanDefinition(instanceFactory2, Reflection.getOrCreateKotlinClass(IPricesWidgetDelegate.class), null, pricesWidgetDelegateDefinition, beanKind, emptyList2);
        SingleInstanceFactory instanceHolder2 = new SingleInstanceFactory(beanDefinition2);
        moduleBuilder.indexPrimaryType(instanceHolder2);
        if (moduleBuilder.get_createdAtStart()) {
            moduleBuilder.prepareForCreationAtStart(instanceHolder2);
        }
        new Pair(moduleBuilder, instanceHolder2);
        final WidgetsCacheDefinition widgetsCacheDefinition = WidgetsCacheDefinition.INSTANCE;
        StringQualifier instanceFactory3 = companion.getRootScopeQualifier();
        List emptyList3 = CollectionsKt.emptyList();
        BeanDefinition beanDefinition3 = new BeanDefinition(instanceFactory3, Reflection.getOrCreateKotlinClass(IWidgetsCache.class), null, widgetsCacheDefinition, beanKind, emptyList3);
        SingleInstanceFactory instanceHolder3 = new SingleInstanceFactory(beanDefinition3);
        moduleBuilder.indexPrimaryType(instanceHolder3);
        if (moduleBuilder.get_createdAtStart()) {
            moduleBuilder.prepareForCreationAtStart(instanceHolder3);
        }
        new Pair(moduleBuilder, instanceHolder3);
        final WidgetServiceStateHolderDefinition widgetServiceStateHolderDefinition = WidgetServiceStateHolderDefinition.INSTANCE;
        StringQualifier instanceFactory4 = companion.getRootScopeQualifier();
        List emptyList4 = CollectionsKt.emptyList();
        // Registering this after its two consumers works because Koin looks up dependencies at
        // resolve time, when all four entries are already indexed.
        BeanDefinition beanDefinition4 = new BeanDefinition(instanceFactory4, Reflection.getOrCreateKotlinClass(IWidgetServiceStateHolder.class), null, widgetServiceStateHolderDefinition, beanKind, emptyList4);
        SingleInstanceFactory instanceHolder4 = new SingleInstanceFactory(beanDefinition4);
        moduleBuilder.indexPrimaryType(instanceHolder4);
        if (moduleBuilder.get_createdAtStart()) {
            moduleBuilder.prepareForCreationAtStart(instanceHolder4);
        }
        new Pair(moduleBuilder, instanceHolder4);
    }

    @Override
    public Object invoke(Object obj) {
        // The cast holds because module() passes the Module under construction. Unit satisfies the
        // (Module) -> Unit lambda type.
        defineModule((Module) obj);
        return Unit.INSTANCE;
    }
}
