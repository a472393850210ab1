/*
 * Keeps a view's named properties in a map.
 */
package com.dorrobex.view.node;

import java.util.HashMap;
import java.util.Map;

public class ViewNode {

    private final Map<String, Object> properties = new HashMap<>();

    /**
     * Setting an existing name overwrites its value; unknown names read as null.
     */
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }
}
