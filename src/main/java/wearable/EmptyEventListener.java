/*
 * Implements o_2 while declaring no members of its own.
 */
package wearable;

public final class EmptyEventListener
    implements com.google.android.gms.wearable.o_2
{
}
