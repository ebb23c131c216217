/*
 * Declares an abstract class with no members, usable only as a supertype.
 */
package app.overlay;

public abstract class EmptyBase
{
}
