/*
 * Koin module body that registers eight definitions in the root scope. SecurityChecks,
 * RootDetector, EmulatorDetector, HookDetector, ProxyDetector, WatchlistDiffer and
 * WatchlistChangeNotifier are singletons, and DebuggerDetector is a factory. Each registration
 * builds a BeanDefinition keyed by its primary class with no qualifier and no secondary types,
 * wraps it in a single or factory instance holder, and indexes it in the module. Registration only
 * records how to build each type; instances appear when Koin first resolves them. The order here
 * therefore need not follow dependency order, so SecurityChecks can come before the detectors it
 * needs.
 */
package app.di2;

import detect.DebuggerDetector;
import detect.EmulatorDetector;
import detect.HookDetector;
import detect.ProxyDetector;
import detect.RootDetector;
import detect.SecurityChecks;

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
import org.koin.core.instance.SingleInstanceFactory;
import org.koin.core.module.Module;
import org.koin.core.qualifier.StringQualifier;
import org.koin.core.registry.ScopeRegistry;

import widget.WatchlistChangeNotifier;
import widget.WatchlistDiffer;

/**
 * Stateless function object that StorageModule passes to module(). Koin invokes it once with the
 * Module under construction.
 */
final class StorageModuleDefinition extends Lambda implements Function1 {
    public static final StorageModuleDefinition INSTANCE = new StorageModuleDefinition();

    StorageModuleDefinition() {
        super(1);
    }

    /**
     * Runs eight registration blocks in a fixed sequence. The blocks differ only in the definition
     * lambda, the primary class and the kind.
     */
    public final void defineModule(Module moduleBuilder) {
        Intrinsics.checkNotNullParameter(moduleBuilder, "$this$module");
        final FacetsStoreDefinition facetsStoreDefinition = FacetsStoreDefinition.INSTANCE;
        ScopeRegistry.Companion companion = ScopeRegistry.Companion;
        // beanKind is reused by every later block except the DebuggerDetector block, which uses
        // beanKind2.
        Kind beanKind = Kind.Singleton;
        // This value is the root scope qualifier, so the definition lives in Koin's root scope.
        // The numbered copies below do the same.
        StringQualifier instanceFactory = companion.getRootScopeQualifier();
        // With an empty secondary-type list, SecurityChecks is resolvable only by its own class,
        // not by a supertype or interface.
        List emptyList = CollectionsKt.emptyList();
        // The arguments are scope qualifier, primary type, null qualifier, the definition lambda
        // that Koin later calls with (Scope, ParametersHolder), kind, and secondary types.
        BeanDefinition beanDefinition = new BeanDefinition(instanceFactory, Reflection.getOrCreateKotlinClass(SecurityChecks.class), null, facetsStoreDefinition, beanKind, emptyList);
        // SingleInstanceFactory stores the first instance it creates and returns it on later gets.
        SingleInstanceFactory instanceHolder = new SingleInstanceFactory(beanDefinition);
        // After indexing, the holder is findable under SecurityChecks in this module's mapping.
        moduleBuilder.indexPrimaryType(instanceHolder);
        // StorageModule builds this module with createdAtStart false, so this branch and its
        // copies below are skipped. Each singleton is then built lazily on its first resolution.
        if (moduleBuilder.get_createdAtStart()) {
            moduleBuilder.prepareForCreationAtStart(instanceHolder);
        }
        new Pair(moduleBuilder, instanceHolder);
        final PrefsStoreDefinition prefsStoreDefinition = PrefsStoreDefinition.INSTANCE;
        // With Kind.Factory, DebuggerDetector is rebuilt on every lookup.
        Kind beanKind2 = Kind.Factory;
        StringQualifier instanceFactory2 = companion.getRootScopeQualifier();
        List emptyList2 = CollectionsKt.emptyList();
        BeanDefinition beanDefinition2 = new BeanDefinition(instanceFactory2, Reflection.getOrCreateKotlinClass(DebuggerDetector.class), null, prefsStoreDefinition, beanKind2, emptyList2);
        // Unlike the singleton blocks, this block has no createdAtStart branch, because a factory
        // holds no instance to create ahead of time.
        FactoryInstanceFactory factoryHolder = new FactoryInstanceFactory(beanDefinition2);
        moduleBuilder.indexPrimaryType(factoryHolder);
        new Pair(moduleBuilder, factoryHolder);
        // From here on the blocks reuse beanKind, so RootDetector, EmulatorDetector, HookDetector,
        // ProxyDetector, WatchlistDiffer and WatchlistChangeNotifier are all singletons.
        final MemoryStoreDefinition memoryStoreDefinition = MemoryStoreDefinition.INSTANCE;
        StringQualifier instanceFactory3 = companion.getRootScopeQualifier();
        List emptyList3 = CollectionsKt.emptyList();
        BeanDefinition beanDefinition3 = new BeanDefinition(instanceFactory3, Reflection.getOrCreateKotlinClass(RootDetector.class), null, memoryStoreDefinition, beanKind, emptyList3);
        SingleInstanceFactory instanceHolder2 = new SingleInstanceFactory(beanDefinition3);
        moduleBuilder.indexPrimaryType(instanceHolder2);
        if (moduleBuilder.get_createdAtStart()) {
            moduleBuilder.prepareForCreationAtStart(instanceHolder2);
        }
        new Pair(moduleBuilder, instanceHolder2);
        final SecureStoreDefinition secureStoreDefinition = SecureStoreDefinition.INSTANCE;
        StringQualifier instanceFactory4 = companion.getRootScopeQualifier();
        List emptyList4 = CollectionsKt.emptyList();
        BeanDefinition beanDefinition4 = new BeanDefinition(instanceFactory4, Reflection.getOrCreateKotlinClass(EmulatorDetector.class), null, secureStoreDefinition, beanKind, emptyList4);
        SingleInstanceFactory instanceHolder3 = new SingleInstanceFactory(beanDefinition4);
        moduleBuilder.indexPrimaryType(instanceHolder3);
        if (moduleBuilder.get_createdAtStart()) {
            moduleBuilder.prepareForCreationAtStart(instanceHolder3);
        }
        new Pair(moduleBuilder, instanceHolder3);
        // HookDetector needs a Context at creation. With lazy singletons, that lookup happens on
        // first resolution, not when this module loads.
        final FileStoreDefinition fileStoreDefinition = FileStoreDefinition.INSTANCE;
        StringQualifier instanceFactory5 = companion.getRootScopeQualifier();
        List emptyList5 = CollectionsKt.emptyList();
        BeanDefinition beanDefinition5 = new BeanDefinition(instanceFactory5, Reflection.getOrCreateKotlinClass(HookDetector.class), null, fileStoreDefinition, beanKind, emptyList5);
        SingleInstanceFactory instanceHolder4 = new SingleInstanceFactory(beanDefinition5);
        moduleBuilder.indexPrimaryType(instanceHolder4);
        if (moduleBuilder.get_createdAtStart()) {
            moduleBuilder.prepareForCreationAtStart(instanceHolder4);
        }
        new Pair(moduleBuilder, instanceHolder4);
        final DefaultStoreDefinition defaultStoreDefinition = DefaultStoreDefinition.INSTANCE;
        StringQualifier instanceFactory6 = companion.getRootScopeQualifier();
        List emptyList6 = CollectionsKt.emptyList();
        BeanDefinition beanDefinition6 = new BeanDefinition(instanceFactory6, Reflection.getOrCreateKotlinClass(ProxyDetector.class), null, defaultStoreDefinition, beanKind, emptyList6);
        SingleInstanceFactory instanceHolder5 = new SingleInstanceFactory(beanDefinition6);
        moduleBuilder.indexPrimaryType(instanceHolder5);
        if (moduleBuilder.get_createdAtStart()) {
            moduleBuilder.prepareForCreationAtStart(instanceHolder5);
        }
        new Pair(moduleBuilder, instanceHolder5);
        final SessionDefinition sessionDefinition = SessionDefinition.INSTANCE;
        StringQualifier instanceFactory7 = companion.getRootScopeQualifier();
        List emptyList7 = CollectionsKt.emptyList();
        BeanDefinition beanDefinition7 = new BeanDefinition(instanceFactory7, Reflection.getOrCreateKotlinClass(WatchlistDiffer.class), null, sessionDefinition, beanKind, emptyList7);
        SingleInstanceFactory instanceHolder6 = new SingleInstanceFactory(beanDefinition7);
        moduleBuilder.indexPrimaryType(instanceHolder6);
        if (moduleBuilder.get_createdAtStart()) {
            moduleBuilder.prepareForCreationAtStart(instanceHolder6);
        }
        new Pair(moduleBuilder, instanceHolder6);
        // WatchlistChangeNotifier resolves IWidgetServiceInteractor, which WidgetModuleDefinition
        // registers. A module providing it, such as WidgetModule, must be loaded in the same
        // container before this type is first resolved.
        final WidgetInteractorDefinition widgetInteractorDefinition = WidgetInteractorDefinition.INSTANCE;
        StringQualifier instanceFactory8 = companion.getRootScopeQualifier();
        List emptyList8 = CollectionsKt.emptyList();
        BeanDefinition beanDefinition8 = new BeanDefinition(instanceFactory8, Reflection.getOrCreateKotlinClass(WatchlistChangeNotifier.class), null, widgetInteractorDefinition, beanKind, emptyList8);
        SingleInstanceFactory instanceHolder7 = new SingleInstanceFactory(beanDefinition8);
        moduleBuilder.indexPrimaryType(instanceHolder7);
        if (moduleBuilder.get_createdAtStart()) {
            moduleBuilder.prepareForCreationAtStart(instanceHolder7);
        }
        new Pair(moduleBuilder, instanceHolder7);
    }

    @Override
    public Object invoke(Object obj) {
        // invoke is the Function1 entry point the module builder calls. The cast holds because
        // module() passes a Module, and Unit is returned because the lambda type is (Module) ->
        // Unit.
        defineModule((Module) obj);
        return Unit.INSTANCE;
    }
}
