/*
 * Fetches the IArticlesService for ArticleRemoteViewsService from Koin, using the component passed
 * at construction to reach the container. It runs only when the enclosing lazy is first read.
 */
package com.galsabex.root.platts.widget.article;

import android.content.ComponentCallbacks;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.android.ext.android.ComponentCallbackExtKt;

import org.koin.core.qualifier.Qualifier;

public final class ArticleServiceLookup extends Lambda implements Function0 {
    final ComponentCallbacks $this_inject;
    final Function0 $parameters;
    final Qualifier $qualifier;

    public ArticleServiceLookup(ComponentCallbacks componentCallbacks, Qualifier qualifier, Function0 function0) {
        super(0);
        this.$this_inject = componentCallbacks;
        this.$qualifier = qualifier;
        this.$parameters = function0;
    }

    public final Object invoke() {
        ComponentCallbacks componentCallbacks = this.$this_inject;
        // Reflection turns the Java class into the Kotlin class key that Koin matches definitions
        // on.
        return ComponentCallbackExtKt.getKoin(componentCallbacks).get(Reflection.getOrCreateKotlinClass(IArticlesService.class), this.$qualifier, this.$parameters);
    }
}
