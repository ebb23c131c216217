/*
 * Koin module body that registers FacetsPickingViewModel and SelectWatchlistViewModel in the root
 * scope, both with Kind.Factory. Each resolution of either class runs its definition lambda anew,
 * so Koin keeps no view model instance between lookups. Both registrations use the same pattern: a
 * BeanDefinition with a null qualifier and no secondary types, wrapped in a FactoryInstanceFactory
 * and indexed under the concrete class.
 */
package app.di2;

import com.galsabex.root.platts.widget.article.ui.FacetsPickingViewModel;
import com.galsabex.root.platts.widget.price.ui.SelectWatchlistViewModel;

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
import org.koin.core.instance.FactoryInstanceFactory;
import org.koin.core.module.Module;
import org.koin.core.qualifier.StringQualifier;
import org.koin.core.registry.ScopeRegistry;

final class ViewModelModuleDefinition extends Lambda implements Function1 {
    public static final ViewModelModuleDefinition INSTANCE = new ViewModelModuleDefinition();

    ViewModelModuleDefinition() {
        super(1);
    }

    public final void defineModule(Module moduleBuilder) {
        Intrinsics.checkNotNullParameter(moduleBuilder, "$this$module");
        final FacetsPickingViewModelDefinition facetsPickingViewModelDefinition = FacetsPickingViewModelDefinition.INSTANCE;
        ScopeRegistry.Companion companion = ScopeRegistry.Companion;
        // The one beanKind value, Kind.Factory, is shared by both registrations.
        Kind beanKind = Kind.Factory;
        StringQualifier instanceFactory = companion.getRootScopeQualifier();
        List emptyList = CollectionsKt.emptyList();
        // Registered only under the concrete FacetsPickingViewModel class with no qualifier and no
        // secondary types, so a lookup must name that exact class. The same holds for
        // SelectWatchlistViewModel below.
        BeanDefinition beanDefinition = new BeanDefinition(instanceFactory, Reflection.getOrCreateKotlinClass(FacetsPickingViewModel.class), null, facetsPickingViewModelDefinition, beanKind, emptyList);
        // A factory holder never creates ahead of time, so unlike the singleton modules there is
        // no createdAtStart check here.
        FactoryInstanceFactory factoryHolder = new FactoryInstanceFactory(beanDefinition);
        moduleBuilder.indexPrimaryType(factoryHolder);
        new Pair(moduleBuilder, factoryHolder);
        final SelectWatchlistViewModelDefinition selectWatchlistViewModelDefinition = SelectWatchlistViewModelDefinition.INSTANCE;
        StringQualifier instanceFactory2 = companion.getRootScopeQualifier();
        List emptyList2 = CollectionsKt.emptyList();
        BeanDefinition beanDefinition2 = new BeanDefinition(instanceFactory2, Reflection.getOrCreateKotlinClass(SelectWatchlistViewModel.class), null, selectWatchlistViewModelDefinition, beanKind, emptyList2);
        FactoryInstanceFactory factoryHolder2 = new FactoryInstanceFactory(beanDefinition2);
        moduleBuilder.indexPrimaryType(factoryHolder2);
        new Pair(moduleBuilder, factoryHolder2);
    }

    @Override
    public Object invoke(Object obj) {
        // Koin calls invoke with the Module under construction. The registrations run here, and
        // Unit satisfies the (Module) -> Unit lambda type.
        defineModule((Module) obj);
        return Unit.INSTANCE;
    }
}
