/*
 * Holds the state kept for one view: a ViewNode of properties that exists from construction, an
 * optional key, and an attribute object whose "name" entry supplies the view's name.
 */
package com.dorrobex.view.builder;

import com.dorrobex.view.JsonObject;
import com.dorrobex.view.node.ViewNode;

public class ViewTag {

    private final ViewNode node = new ViewNode();
    private String key;
    private JsonObject attributes;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * A null argument never matches, so hasKey(null) is false even while no key is set.
     */
    public boolean hasKey(String key) {
        return key != null && key.equals(this.key);
    }

    /**
     * Clears the key only when the given key equals the current one; any other value leaves it in
     * place.
     */
    public void removeKey(String key) {
        if (hasKey(key)) {
            this.key = null;
        }
    }

    public void setAttributes(JsonObject attributes) {
        this.attributes = attributes;
    }

    /**
     * Null until attributes are set, and also null when they have no "name" entry.
     */
    public String getName() {
        return attributes != null ? attributes.getString("name") : null;
    }

    public void setProperty(String name, Object value) {
        node.setProperty(name, value);
    }

    public ViewNode getNode() {
        return node;
    }
}
