/*
 * Builds Android view trees from JSON node descriptions and later binds data into them.
 * createViewTree recurses over each node's "children", while createView resolves a
 * ComponentCreator by the node's "type", gives the view a generated id, applies plain attributes
 * at once and stores "$bind" attributes as ViewBindings on the view. bindData walks a built tree
 * and pushes bound values back through the same creators. Per-view state lives in view tags under
 * several tag keys, and idCounter is static state shared by every call. buildJsObject separately
 * emits JavaScript object source whose members forward to callMethod.
 */
package com.dorrobex.view.builder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dorrobex.view.JsonObject;
import com.dorrobex.view.ViewContext;
import com.dorrobex.view.error.ErrorInfo;
import com.dorrobex.view.component.ComponentCreator;
import com.dorrobex.view.node.ViewNode;
import com.dorrobex.view.builder.widget.cell.CellView;
import com.dorrobex.view.builder.script.MethodRegistry;
import com.wwql.bgzj.R;

import java.util.List;

public class ViewBuilder {

    /**
     * Equals 5; createView uses it to cut the "$bind" prefix off attribute values.
     */
    static final int BIND_PREFIX_LENGTH = "$bind".length();

    /**
     * Incremented by each generateUniqueId call, so ids generated from the same raw id still
     * differ.
     */
    static int idCounter = 0;

    /**
     * Appends "_t_" and the next counter value, so "btn" gives "btn_t_1" and a later "btn" gives
     * "btn_t_2".
     */
    private static String generateUniqueId(String id) {
        ++idCounter;
        StringBuilder result = new StringBuilder();
        result.append(id);
        result.append("_t_");
        result.append(idCounter);
        return result.toString();
    }

    /**
     * Returns the part of the value before its last "_t_", or the whole value without one.
     */
    public static String stripIdSuffix(String value) {
        // Reverses generateUniqueId, so "btn_t_3" becomes "btn" and "user_name_t_4" becomes
        // "user_name". A value with no "_t_" comes back unchanged.
        int endIndex = value.lastIndexOf("_t_");
        return endIndex < 0 ? value : value.substring(0, endIndex);
    }

    /**
     * The full generated string is stored as a tag, which getViewTitle reads back, and its
     * hashCode becomes the numeric Android view id.
     */
    public static void setViewId(View view, String id) {
        String viewId = generateUniqueId(id);
        view.setTag(R.color.color_title_bg, viewId);
        view.setId(viewId.hashCode());
    }

    /**
     * getViewTag creates an empty ViewTag when none is set, so the key is read from a non-null
     * tag.
     */
    public static String getViewKey(View view) {
        return getViewTag(view).getKey();
    }

    public static void setViewIndex(View view, int index) {
        view.setTag(R.color.color_txt_tip, index);
    }

    public static boolean isTextNode(String type) {
        return "#text".equals(type);
    }

    public static ComponentCreator lookupComponent(ViewContext context, String type) {
        return context.getComponentCreators().find(type);
    }

    /**
     * Without a cell, the root itself must be a CellView or the whole tree is dropped. The parent
     * cell passed down is the outermost one, so every descendant, however deep, is registered with
     * that cell besides being added to its own ViewGroup parent.
     */
    public static View createViewTree(ViewContext context, CellView cell, JsonObject modelAttributes) {
        if (modelAttributes == null) {
            return null;
        }
        View root = createView(context, modelAttributes);
        if (root == null) {
            return null;
        }
        CellView parent = cell;
        if (parent == null) {
            if (root instanceof CellView) {
                parent = (CellView) root;
            } else {
                return null;
            }
        }
        // A node with no "children" array is a leaf and is returned as is.
        List<JsonObject> children = modelAttributes.getArray("children", JsonObject.class);
        if (children == null) {
            return root;
        }
        for (JsonObject childAttributes : children) {
            // A null child comes from a "#text" node or a failed creation and is skipped without
            // being added anywhere.
            View child = createViewTree(context, parent, childAttributes);
            if (child != null) {
                ((ViewGroup)root).addView(child);
                parent.addChild(child);
            }
        }
        return root;
    }

    public static JsonObject getAttributes(JsonObject modelAttributes) {
        if (modelAttributes != null) {
            return modelAttributes.getObject("attributes");
        }
        return null;
    }

    /**
     * Returns null when both arrays are null or empty; otherwise only the non-empty arrays are
     * added to the registry.
     */
    public static MethodRegistry createMethodRegistry(String[] methods, String[] properties) {
        if ((methods == null || methods.length == 0) && (properties == null || properties.length == 0)) {
            return null;
        }
        MethodRegistry registry = new MethodRegistry();
        if (methods != null && methods.length > 0) {
            registry.addMethods(methods);
        }
        if (properties != null && properties.length > 0) {
            registry.addProperties(properties);
        }
        return registry;
    }

    private static View createView(ViewContext context, JsonObject modelAttributes) {
        if (modelAttributes == null) {
            return null;
        }
        String type = modelAttributes.getString("type");
        if (isTextNode(type)) {
            // the #text node do not present in the view tree
            return null;
        }
        // An unknown type is reported and yields null, so createViewTree skips the node and its
        // subtree.
        ComponentCreator creator = lookupComponent(context, type);
        if (creator == null) {
            context.getErrorReporter().report(ErrorInfo.create("Component create a not suport type: " + type));
            return null;
        }
        String id = modelAttributes.getString("id");
        View view = (View)creator.create(id, modelAttributes);
        if (view == null) {
            context.getErrorReporter().report(ErrorInfo.create("Component create failed: " + type));
            return null;
        }
        // The view keeps the generated id, but the creator is registered and events are bound with
        // the raw id from the model.
        setViewId(view, id);
        creator.register(id, view);
        JsonObject attributes = getAttributes(modelAttributes);
        if (attributes != null && !attributes.isEmpty()) {
            JsonObject staticProperties = new JsonObject();
            // Null values are dropped; every other value goes either into the bindings or into
            // staticProperties, judged by its string form.
            for (String name : attributes.keys()) {
                Object value = attributes.get(name);
                if (value == null) {
                    continue;
                }
                String stringValue = value.toString();
                if (isBindingExpression(stringValue)) {
                    ViewBindings bindings = getViewBindings(view);
                    if (bindings == null) {
                        bindings = new ViewBindings(type);
                        setViewBindings(view, bindings);
                    }
                    // skip the "$bind" prefix and the character that follows it
                    int index = stringValue.length() > BIND_PREFIX_LENGTH ? BIND_PREFIX_LENGTH + 1 : BIND_PREFIX_LENGTH;
                    // "$bind:user.name" gives index 6 and key "user.name"; a bare "$bind" gives
                    // index 5 and an empty key, which later makes bindProperty pass the whole data
                    // object.
                    String key = stringValue.substring(index);
                    bindings.addBinding(name, key);
                } else {
                    staticProperties.put(name, value);
                }

            }
            // Runs even when every attribute was a binding, in which case staticProperties is
            // empty.
            creator.applyAttributes(view, staticProperties);
        }
        // Each listed event is handed to the creator with the flag set to true.
        List<String> events = modelAttributes.getArray("events", String.class);
        if (events == null || events.size() <= 0) {
            return view;
        }
        for (String event : events) {
            creator.bindEvent(id, view, event, true);
        }
        return view;
    }

    public static boolean isBindingExpression(String stringValue) {
        return stringValue != null && stringValue.startsWith("$bind");
    }

    /**
     * Creates and stores a ViewTag on first access, so callers always get one.
     */
    public static ViewTag getViewTag(View view) {
        ViewTag tag = (ViewTag) view.getTag(R.color.color_right);
        if (tag == null) {
            tag = new ViewTag();
            view.setTag(R.color.color_right, tag);
        }
        return tag;
    }

    /**
     * Unlike getViewTag, this never creates a tag and returns null when none was set.
     */
    public static ViewNode getViewNode(View v) {
        ViewTag tag = (ViewTag) v.getTag(R.color.color_right);
        if (tag != null) {
            return tag.getNode();
        }
        return null;
    }

    /**
     * Only records the "attributes" object on the tag; nothing is applied to the view here.
     */
    public static void applyAttributes(View view, JsonObject modelAttributes) {
        JsonObject attributes = getAttributes(modelAttributes);
        if (attributes == null) {
            return;
        }
        getViewTag(view).setAttributes(attributes);
    }

    public static void setViewBindings(View view, ViewBindings bindings) {
        view.setTag(R.color.color_login, bindings);
    }

    public static ViewBindings getViewBindings(View view) {
        return (ViewBindings) view.getTag(R.color.color_login);
    }

    public static void bindData(ViewContext context, View view, Object data, int index) {
        // A CellView binds through its own bind key and does not recurse. A child found by name
        // takes the data only if it carries ViewBindings, which give its type.
        if (view instanceof CellView) {
            CellView cell = (CellView) view;
            String bindKey = cell.getBindKey();
            if (bindKey == null) {
                return;
            }
            if (data instanceof JsonObject) {
                data = JsonObject.copy((JsonObject) data);
            }
            Object bindData = null;
            try {
                // A binder exception is reported and leaves bindData null, so the cell is left
                // unchanged.
                bindData = context.getDataBinder().bind(bindKey, data, index);
            } catch (Exception e) {
                context.getErrorReporter().reportError(ErrorInfo.create(e, "bind cell data error."));
            }
            if (bindData == null) {
                return;
            }
            // Each top-level key names a child of the cell and its value must be an object; a
            // non-object value reads as null and applyComponentAttributes ignores it.
            JsonObject attributes = JsonObject.fromObject(bindData);
            for (String name : attributes.keys()) {
                View target = cell.getChildView(name);
                if (target != null && getViewBindings(target) != null) {
                    ViewBindings bindings = getViewBindings(target);
                    applyComponentAttributes(context, target, bindings.getType(), attributes.getObject(name));
                }
            }
        } else {
            ViewBindings bindings = getViewBindings(view);
            if (bindings != null) {
                for (String key : bindings.keySet()) {
                    String name = bindings.get(key);
                    // bindProperty receives the attribute name followed by the data key.
                    bindProperty(context, view, bindings.getType(), key, name, data);
                }
            }
            // Recursion reaches nested CellViews too, which then bind through their own bind key.
            if (view instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) view;
                int len = g.getChildCount();
                for (int i = 0; i < len; ++i) {
                    View child = g.getChildAt(i);
                    bindData(context, child, data, index);
                }
            }
        }
    }

    /**
     * Null attributes are a no-op; otherwise the creator for the type applies them.
     */
    private static void applyComponentAttributes(ViewContext context, View view, String type, JsonObject attributes) {
        if (attributes == null) {
            return;
        }
        ComponentCreator creator = lookupComponent(context, type);
        creator.applyAttributes(view, attributes);
    }

    /**
     * An empty key passes the whole data through; a non-empty key needs JsonObject data, so with
     * key "age", name "text" and data {age:3}, the creator gets {text:3}. Null data, or a missing
     * value, applies nothing.
     */
    private static void bindProperty(ViewContext context, View view, String type, String name, String key, Object data) {
        if (!TextUtils.isEmpty(key)) {
            if (data instanceof JsonObject) {
                data = ((JsonObject) data).getValue(key);
            } else {
                data = null;
            }
        }
        if (data == null) {
            return;
        }
        applyComponentAttributes(context, view, type, JsonObject.singleton(name, data));
    }

    /**
     * Returns null when setViewIndex was never called on the view.
     */
    public static Integer getViewIndex(View view) {
        return (Integer) view.getTag(R.color.color_txt_tip);
    }

    public static void setViewProperty(View view, String name, Object value) {
        getViewTag(view).setProperty(name, value);
    }

    public static void setViewKey(View view, String key) {
        getViewTag(view).setKey(key);
    }

    public static void removeViewKey(View v, String key) {
        getViewTag(v).removeKey(key);
    }

    public static boolean hasViewKey(View view, String key) {
        return getViewTag(view).hasKey(key);
    }

    /**
     * Methods {"a"} and properties {"b"} produce "({a:function(){this.callMethod('a',
     * arguments[0], arguments[1]);},get b(){return this.callMethod('b', arguments[0],
     * arguments[1]);}})". With both arrays empty or null, the result is "{}" without parentheses.
     */
    public static String buildJsObject(String[] methods, String[] properties) {
        if ((methods == null || methods.length == 0) && (properties == null || properties.length == 0)) {
            return "{}";
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("({");
        int n = (methods != null) ? methods.length : 0;
        for (int i = 0; i < n; ++i) {
            String name =  methods[i];
            String code = String.format("%s:function(){this.callMethod('%s', arguments[0], arguments[1]);}", name, name);
            buffer.append(code);
            if (i != n - 1) {
                buffer.append(",");
            }
        }
        // A comma between the two groups is added only when both groups have members, so neither
        // group leaves a dangling separator.
        if (n > 0 && properties != null && properties.length > 0) {
            buffer.append(",");
        }
        n = (properties != null) ? properties.length : 0;
        for (int i = 0; i < n; ++i) {
            String name =  properties[i];
            String code = String.format("get %s(){return this.callMethod('%s', arguments[0], arguments[1]);}", name, name);
            buffer.append(code);
            if (i != n - 1) {
                buffer.append(",");
            }
        }
        buffer.append("})");
        return buffer.toString();
    }

    /**
     * Emits only function members, with no getters.
     */
    public static String buildJsMethods(String[] methods) {
        return buildJsObject(methods, null);
    }

    public static String getViewName(View v) {
        return getViewTag(v).getName();
    }

    /**
     * Returns the generated id string set by setViewId, such as "btn_t_3", or null if setViewId
     * was never called.
     */
    public static String getViewTitle(View view) {
        return (String) view.getTag(R.color.color_title_bg);
    }
}
