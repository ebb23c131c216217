/*
 * Implements a_2 while declaring no members of its own.
 */
package wearable;

public final class EmptyChannelListener
    implements com.google.android.gms.wearable.a_2
{
}
