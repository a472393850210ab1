package com.dorrobex.view;

import com.dorrobex.view.component.ComponentCreators;
import com.dorrobex.view.error.ErrorReporter;

/**
 * What the caller of ViewBuilder supplies: its components, where errors go, and how cells get
 * their data.
 */
public interface ViewContext {

    ComponentCreators getComponentCreators();

    /**
     * Receives both unsupported-type reports and binding exceptions.
     */
    ErrorReporter getErrorReporter();

    DataBinder getDataBinder();
}
