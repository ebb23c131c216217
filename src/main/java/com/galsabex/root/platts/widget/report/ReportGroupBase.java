/*
 * Abstract base type with no members; subclasses supply all state.
 */
package com.galsabex.root.platts.widget.report;

public abstract class ReportGroupBase {
}
