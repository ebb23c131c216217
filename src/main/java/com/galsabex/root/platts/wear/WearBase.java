/*
 * Empty abstract class with no members or behaviour.
 */
package com.galsabex.root.platts.wear;

public abstract class WearBase {}
