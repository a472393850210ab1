/*
 * Looks up a ComponentCreator by component type name.
 */
package com.dorrobex.view.component;

import java.util.HashMap;
import java.util.Map;

public class ComponentCreators {

    private final Map<String, ComponentCreator> creators = new HashMap<>();

    /**
     * Adding the same type again replaces the earlier creator.
     */
    public void add(String type, ComponentCreator creator) {
        creators.put(type, creator);
    }

    /**
     * Null for a type that was never added.
     */
    public ComponentCreator find(String type) {
        return creators.get(type);
    }
}
