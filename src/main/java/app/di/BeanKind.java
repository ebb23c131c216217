/*
 * Enumerates three bean kinds, Singleton, Factory and Scoped, with no behavior attached to them.
 */
package app.di;

public enum BeanKind {
    Singleton,
    Factory,
    Scoped
}
