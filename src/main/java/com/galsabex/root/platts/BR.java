/*
 * Values match the literal ids 1 and 0 that ItemPickableRowBinding checks.
 */
package com.galsabex.root.platts;

/**
 * Ids of the data-binding variables. 0 means any property of an observed object.
 */
public class BR {
    public static final int _all = 0;

    public static final int viewModel = 1;
}
