package com.dorrobex.view.builder.widget.cell;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrobex.view.builder.ViewBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * The root of a cell: it finds its descendants by model id and binds data through its bind key.
 */
public class CellView extends FrameLayout {

    /**
     * Keyed by id without its generated suffix, e.g. "name_t_12" is stored as "name". A later
     * child with the same id replaces the earlier one.
     */
    private final Map<String, View> children = new HashMap<>();
    private String bindKey;

    public CellView(Context context) {
        super(context);
    }

    public void addChild(View child) {
        children.put(ViewBuilder.stripIdSuffix(ViewBuilder.getViewTitle(child)), child);
    }

    public View getChildView(String name) {
        // Null when no descendant has that id.
        return children.get(name);
    }

    public String getBindKey() {
        return bindKey;
    }

    public void setBindKey(String bindKey) {
        this.bindKey = bindKey;
    }
}
