/*
 * Records, as two separate name sets, which method and property names a component exposes to
 * script.
 */
package com.dorrobex.view.builder.script;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The methods and properties a component exposes to script.
 */
public class MethodRegistry {

    private final Set<String> methods = new HashSet<>();
    private final Set<String> properties = new HashSet<>();

    /**
     * Adding a name twice keeps a single copy.
     */
    public void addMethods(String[] names) {
        methods.addAll(Arrays.asList(names));
    }

    public void addProperties(String[] names) {
        properties.addAll(Arrays.asList(names));
    }

    public boolean hasMethod(String name) {
        return methods.contains(name);
    }

    /**
     * Sets are checked independently, so a name registered only as a method reads as false here.
     */
    public boolean hasProperty(String name) {
        return properties.contains(name);
    }
}
