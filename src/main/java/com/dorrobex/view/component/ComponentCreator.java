package com.dorrobex.view.component;

import android.view.View;

import com.dorrobex.view.JsonObject;

/**
 * Creates and updates the views of one component type.
 */
public interface ComponentCreator {

    Object create(String id, JsonObject model);

    /**
     * Receives the model id as written, e.g. "name", not the suffixed title.
     */
    void register(String id, View view);

    void applyAttributes(View view, JsonObject attributes);

    void bindEvent(String id, View view, String event, boolean enable);
}
