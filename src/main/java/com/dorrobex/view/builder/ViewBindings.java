package com.dorrobex.view.builder;

import java.util.LinkedHashMap;

/**
 * Maps each "$bind" attribute of a view to the data path it reads.
 */
public class ViewBindings extends LinkedHashMap<String, String> {

    /**
     * The component type of the view, e.g. "text".
     */
    private final String type;

    public ViewBindings(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * A later binding for the same attribute replaces the earlier one.
     */
    public void addBinding(String name, String key) {
        put(name, key);
    }
}
