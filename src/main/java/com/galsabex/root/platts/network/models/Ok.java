/*
 * Stateless singleton whose private constructor leaves INSTANCE as the only instance.
 */
package com.galsabex.root.platts.network.models;

public final class Ok {
    public static final com.galsabex.root.platts.network.models.Ok INSTANCE = new com.galsabex.root.platts.network.models.Ok();

    private Ok() {
    }
}
