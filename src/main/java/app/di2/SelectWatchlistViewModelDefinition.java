/*
 * Koin definition that builds a SelectWatchlistViewModel from seven dependencies resolved from the
 * scope, among them ConnectivityManager and ArticleRepository. ViewModelModuleDefinition registers
 * it as a Factory, so each request produces a new view model. None of its seven types is declared
 * in this package's modules, so they must come from other modules loaded into the same Koin
 * container.
 */
package app.di2;

import android.net.ConnectivityManager;

import com.galsabex.root.platts.wear.IAppUserInteractor;
import com.galsabex.root.platts.widget.price.ui.SelectWatchlistViewModel;

import app.preferences.ActivityHolder;
import app.preferences.MapListener;
import app.preferences.ResourceProvider;

import sync.AuthInteractor;

import app.repository.ArticleRepository;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;

final class SelectWatchlistViewModelDefinition extends Lambda implements Function2 {
    public static final SelectWatchlistViewModelDefinition INSTANCE = new SelectWatchlistViewModelDefinition();

    SelectWatchlistViewModelDefinition() {
        super(2);
    }

    public final SelectWatchlistViewModel create(Scope scopeInstance, ParametersHolder parametersHolder) {
        Intrinsics.checkNotNullParameter(scopeInstance, "$this$viewModel");
        Intrinsics.checkNotNullParameter(parametersHolder, "it");
        // The parameter holder is never read, so values passed at the call site as Koin parameters
        // are ignored. Every input comes from the scope by class, with a null qualifier.
        return new SelectWatchlistViewModel((ArticleRepository) scopeInstance.get(Reflection.getOrCreateKotlinClass(ArticleRepository.class), null, null), (ActivityHolder) scopeInstance.get(Reflection.getOrCreateKotlinClass(ActivityHolder.class), null, null), (IAppUserInteractor) scopeInstance.get(Reflection.getOrCreateKotlinClass(IAppUserInteractor.class), null, null), (ResourceProvider) scopeInstance.get(Reflection.getOrCreateKotlinClass(ResourceProvider.class), null, null), (AuthInteractor) scopeInstance.get(Reflection.getOrCreateKotlinClass(AuthInteractor.class), null, null), (MapListener) scopeInstance.get(Reflection.getOrCreateKotlinClass(MapListener.class), null, null), (ConnectivityManager) scopeInstance.get(Reflection.getOrCreateKotlinClass(ConnectivityManager.class), null, null));
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return create((Scope) obj, (ParametersHolder) obj2);
    }
}
