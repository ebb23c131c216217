/*
 * Koin definition that builds a FacetsPickingViewModel from five dependencies taken from the
 * resolving scope. ViewModelModuleDefinition registers it as a Factory, so every resolution runs
 * create again and yields a new view model. The dependencies it fetches keep whatever lifetime
 * their own definitions give them.
 */
package app.di2;

import com.galsabex.root.platts.wear.IAppUserInteractor;
import com.galsabex.root.platts.widget.article.ui.FacetsPickingViewModel;

import app.news.ArticlesApi;

import app.preferences.ActivityHolder;
import app.preferences.MapListener;

import sync.AuthInteractor;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

final class FacetsPickingViewModelDefinition extends Lambda implements Function2 {
    public static final FacetsPickingViewModelDefinition INSTANCE = new FacetsPickingViewModelDefinition();

    FacetsPickingViewModelDefinition() {
        super(2);
    }

    public final FacetsPickingViewModel create(Scope scopeInstance, ParametersHolder parametersHolder) {
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$viewModel");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        // Each get uses a null qualifier and no parameters, so Koin resolves by class alone and
        // throws if no definition for that type is loaded. The gets run left to right in
        // constructor argument order.
        return new FacetsPickingViewModel((ArticlesApi) scopeInstance.get(Reflection.getOrCreateKotlinClass(ArticlesApi.class), null, null), (IAppUserInteractor) scopeInstance.get(Reflection.getOrCreateKotlinClass(IAppUserInteractor.class), null, null), (ActivityHolder) scopeInstance.get(Reflection.getOrCreateKotlinClass(ActivityHolder.class), null, null), (AuthInteractor) scopeInstance.get(Reflection.getOrCreateKotlinClass(AuthInteractor.class), null, null), (MapListener) scopeInstance.get(Reflection.getOrCreateKotlinClass(MapListener.class), null, null));
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return create((Scope) obj, (ParametersHolder) obj2);
    }
}
