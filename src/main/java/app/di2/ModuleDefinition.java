/*
 * Fills the app's Koin module with eight singleton bindings, each pairing a type with one of the
 * Definition factory objects in this package. Every binding goes through the same steps: a
 * BeanDefinition in the root scope with no qualifier and no secondary types, wrapped in a
 * SingleInstanceFactory, indexed under its primary type, and queued for eager creation only when
 * the module asks for it. The factories resolve their own dependencies from the scope when first
 * used, so registration order here does not decide construction order. AppModule runs this once
 * while building its module.
 */
package app.di2;

import com.galsabex.root.platts.wear.IAppUserInteractor;
import com.galsabex.root.platts.widget.article.IArticlesService;
import com.galsabex.root.platts.widget.report.IReportsService;

import app.repository.ArticleRepository;
import app.repository.ReportStorage;

import app.json.GsonWrapper;

import app.sync.PriceWidgetCache;

import auth.WidgetManager;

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

import java.util.List;

final class ModuleDefinition extends Lambda implements Function1 {
    public static final ModuleDefinition INSTANCE = new ModuleDefinition();

    ModuleDefinition() {
        super(1);
    }

    /**
     * Receives the module under construction and throws if it is null; every binding below uses
     * the root scope qualifier, so all eight live in the application-wide scope.
     */
    public final void invoke(Module moduleBuilder) {
        Intrinsics.checkNotNullParameter(moduleBuilder, "$this$module");
        ArticlesServiceDefinition articlesServiceDefinition = ArticlesServiceDefinition.INSTANCE;
        StringQualifier scopeQualifier = ScopeRegistry.Companion.getRootScopeQualifier();
        // One Singleton kind is shared by all eight definitions: each type gets at most one
        // instance per Koin application, created by its factory on first request and returned
        // again afterwards.
        Kind kind = Kind.Singleton;
        List secondaryTypes = CollectionsKt.emptyList();
        // The null third argument is the qualifier, so this binding is found by type alone; the
        // empty list means it is not also reachable as any other type.
        BeanDefinition beanDefinition = new BeanDefinition(scopeQualifier, Reflection.getOrCreateKotlinClass(IArticlesService.class), null, articlesServiceDefinition, kind, secondaryTypes);
        // SingleInstanceFactory holds the one created object and hands it back on later lookups.
        SingleInstanceFactory instanceHolder = new SingleInstanceFactory(beanDefinition);
        // Indexing by primary type is what lets a scope lookup of IArticlesService find this
        // factory.
        moduleBuilder.indexPrimaryType(instanceHolder);
        // AppModule builds the module with the flag set to false, so this branch is skipped and
        // the service is built lazily when first requested.
        if (moduleBuilder.get_createdAtStart()) {
            moduleBuilder.prepareForCreationAtStart(instanceHolder);
        }
        new Pair(moduleBuilder, instanceHolder);
        ReportsServiceDefinition reportsServiceDefinition = ReportsServiceDefinition.INSTANCE;
        StringQualifier scopeQualifier2 = ScopeRegistry.Companion.getRootScopeQualifier();
        List secondaryTypes2 = CollectionsKt.emptyList();
        // ReportsServiceDefinition builds this from ArticlesApi and PreferenceStore, the same
        // dependency types the articles service takes.
        BeanDefinition beanDefinition2 = new BeanDefinition(scopeQualifier2, Reflection.getOrCreateKotlinClass(IReportsService.class), null, reportsServiceDefinition, kind, secondaryTypes2);
        SingleInstanceFactory instanceHolder2 = new SingleInstanceFactory(beanDefinition2);
        moduleBuilder.indexPrimaryType(instanceHolder2);
        if (moduleBuilder.get_createdAtStart()) {
            moduleBuilder.prepareForCreationAtStart(instanceHolder2);
        }
        new Pair(moduleBuilder, instanceHolder2);
        RepositoryDefinition repositoryDefinition = RepositoryDefinition.INSTANCE;
        StringQualifier scopeQualifier3 = ScopeRegistry.Companion.getRootScopeQualifier();
        List secondaryTypes3 = CollectionsKt.emptyList();
        // Bound to the ArticleRepositoryImpl that RepositoryDefinition builds from ReportsApi;
        // callers see only the interface type.
        BeanDefinition beanDefinition3 = new BeanDefinition(scopeQualifier3, Reflection.getOrCreateKotlinClass(ArticleRepository.class), null, repositoryDefinition, kind, secondaryTypes3);
        SingleInstanceFactory instanceHolder3 = new SingleInstanceFactory(beanDefinition3);
        moduleBuilder.indexPrimaryType(instanceHolder3);
        if (moduleBuilder.get_createdAtStart()) {
            moduleBuilder.prepareForCreationAtStart(instanceHolder3);
        }
        new Pair(moduleBuilder, instanceHolder3);
        StorageDefinition storageDefinition = StorageDefinition.INSTANCE;
        StringQualifier scopeQualifier4 = ScopeRegistry.Companion.getRootScopeQualifier();
        List secondaryTypes4 = CollectionsKt.emptyList();
        // Like the repository above, built from ReportsApi, here as ReportStorageImpl.
        BeanDefinition beanDefinition4 = new BeanDefinition(scopeQualifier4, Reflection.getOrCreateKotlinClass(ReportStorage.class), null, storageDefinition, kind, secondaryTypes4);
        SingleInstanceFactory instanceHolder4 = new SingleInstanceFactory(beanDefinition4);
        moduleBuilder.indexPrimaryType(instanceHolder4);
        if (moduleBuilder.get_createdAtStart()) {
            moduleBuilder.prepareForCreationAtStart(instanceHolder4);
        }
        new Pair(moduleBuilder, instanceHolder4);
        GsonDefinition gsonDefinition = GsonDefinition.INSTANCE;
        StringQualifier scopeQualifier5 = ScopeRegistry.Companion.getRootScopeQualifier();
        List secondaryTypes5 = CollectionsKt.emptyList();
        // Registered by its concrete class; the Gson it wraps comes from the scope.
        BeanDefinition beanDefinition5 = new BeanDefinition(scopeQualifier5, Reflection.getOrCreateKotlinClass(GsonWrapper.class), null, gsonDefinition, kind, secondaryTypes5);
        SingleInstanceFactory instanceHolder5 = new SingleInstanceFactory(beanDefinition5);
        moduleBuilder.indexPrimaryType(instanceHolder5);
        if (moduleBuilder.get_createdAtStart()) {
            moduleBuilder.prepareForCreationAtStart(instanceHolder5);
        }
        new Pair(moduleBuilder, instanceHolder5);
        SyncManagerDefinition syncManagerDefinition = SyncManagerDefinition.INSTANCE;
        StringQualifier scopeQualifier6 = ScopeRegistry.Companion.getRootScopeQualifier();
        List secondaryTypes6 = CollectionsKt.emptyList();
        // The PriceWidgetCache binding. Its WatchlistSyncRepository is also the one bound to
        // WidgetManager.
        BeanDefinition beanDefinition6 = new BeanDefinition(scopeQualifier6, Reflection.getOrCreateKotlinClass(PriceWidgetCache.class), null, syncManagerDefinition, kind, secondaryTypes6);
        SingleInstanceFactory instanceHolder6 = new SingleInstanceFactory(beanDefinition6);
        moduleBuilder.indexPrimaryType(instanceHolder6);
        if (moduleBuilder.get_createdAtStart()) {
            moduleBuilder.prepareForCreationAtStart(instanceHolder6);
        }
        new Pair(moduleBuilder, instanceHolder6);
        WidgetManagerDefinition widgetManagerDefinition = WidgetManagerDefinition.INSTANCE;
        StringQualifier scopeQualifier7 = ScopeRegistry.Companion.getRootScopeQualifier();
        List secondaryTypes7 = CollectionsKt.emptyList();
        // WidgetManagerDefinition builds nothing new: it fetches the PriceWidgetCache singleton
        // and casts it, so this binding works only while the object from SyncManagerDefinition
        // also implements WidgetManager.
        BeanDefinition beanDefinition7 = new BeanDefinition(scopeQualifier7, Reflection.getOrCreateKotlinClass(WidgetManager.class), null, widgetManagerDefinition, kind, secondaryTypes7);
        SingleInstanceFactory instanceHolder7 = new SingleInstanceFactory(beanDefinition7);
        moduleBuilder.indexPrimaryType(instanceHolder7);
        if (moduleBuilder.get_createdAtStart()) {
            moduleBuilder.prepareForCreationAtStart(instanceHolder7);
        }
        new Pair(moduleBuilder, instanceHolder7);
        AppUserInteractorDefinition appUserInteractorDefinition = AppUserInteractorDefinition.INSTANCE;
        StringQualifier scopeQualifier8 = ScopeRegistry.Companion.getRootScopeQualifier();
        List secondaryTypes8 = CollectionsKt.emptyList();
        // The type UserConfigProvider depends on; its instance is built from PreferenceStore.
        BeanDefinition beanDefinition8 = new BeanDefinition(scopeQualifier8, Reflection.getOrCreateKotlinClass(IAppUserInteractor.class), null, appUserInteractorDefinition, kind, secondaryTypes8);
        SingleInstanceFactory instanceHolder8 = new SingleInstanceFactory(beanDefinition8);
        moduleBuilder.indexPrimaryType(instanceHolder8);
        if (moduleBuilder.get_createdAtStart()) {
            moduleBuilder.prepareForCreationAtStart(instanceHolder8);
        }
        new Pair(moduleBuilder, instanceHolder8);
    }

    @Override
    public Object invoke(Object obj) {
        // Runs the registrations and returns Unit, because the block produces no value.
        invoke((Module) obj);
        return Unit.INSTANCE;
    }
}
