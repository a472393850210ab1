package com.dorrobex.view.error;

/**
 * Binding failures carry their exception, e.g. a ClassCastException for data that is not an
 * object.
 */
public interface ErrorReporter {

    /**
     * A component type that is not supported or failed to create.
     */
    void report(ErrorInfo info);

    /**
     * An exception thrown while binding data.
     */
    void reportError(ErrorInfo info);
}
