/*
 * Drives ViewBuilder end to end on Android views under Robolectric. A single ExampleContext acts
 * as view context, error reporter, data binder and creator for both component types, so it
 * collects every reported error and registered view in its public fields. The run test parses a
 * model and a data file, builds the tree, prints it, binds the data at index 0, prints it again,
 * and then lists the collected errors.
 */
package com.dorrobex.view.builder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrobex.view.DataBinder;
import com.dorrobex.view.JsonObject;
import com.dorrobex.view.ViewContext;
import com.dorrobex.view.builder.widget.cell.CellView;
import com.dorrobex.view.component.ComponentCreator;
import com.dorrobex.view.component.ComponentCreators;
import com.dorrobex.view.error.ErrorInfo;
import com.dorrobex.view.error.ErrorReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A caller of ViewBuilder: run it with
 * mvn -q test -Dtest=ViewBuilderExample -Dmodel=example/model.json -Ddata=example/data.json
 */
@RunWith(RobolectricTestRunner.class)
public class ViewBuilderExample {

    /**
     * A context with a "cell" type (bind key from the "bindKey" attribute) and a "text" type
     * ("text" attribute). Its binder gives each field of data[bindKey] to the child with that id.
     */
    public static class ExampleContext implements ViewContext, ErrorReporter, DataBinder, ComponentCreator {

        /**
         * Both report kinds land here in arrival order; the tests read entries by index.
         */
        public final List<ErrorInfo> errors = new ArrayList<>();
        /**
         * Keyed by the id passed to register; a repeated id replaces the earlier view.
         */
        public final Map<String, View> views = new HashMap<>();
        private final ComponentCreators creators = new ComponentCreators();
        private final Context android;

        public ExampleContext(Context android) {
            this.android = android;
            // The same instance serves both types, so create picks the view class from the model's
            // type rather than from the registration.
            creators.add("cell", this);
            creators.add("text", this);
        }

        public ComponentCreators getComponentCreators() {
            return creators;
        }

        public ErrorReporter getErrorReporter() {
            return this;
        }

        public DataBinder getDataBinder() {
            return this;
        }

        public void report(ErrorInfo info) {
            errors.add(info);
        }

        public void reportError(ErrorInfo info) {
            errors.add(info);
        }

        /**
         * Expects data to be a JsonObject: any other value throws ClassCastException, and a
         * missing bindKey entry leaves fields null, which throws NullPointerException on
         * fields.keys(); both propagate to the caller. Example: bindKey "user" with data
         * {user:{name:'Ada'}} returns {name:{text:'Ada'}}.
         */
        public Object bind(String bindKey, Object data, int index) throws Exception {
            JsonObject fields = ((JsonObject) data).getObject(bindKey);
            JsonObject result = new JsonObject();
            for (String name : fields.keys()) {
                result.put(name, JsonObject.singleton("text", fields.get(name)));
            }
            return result;
        }

        public Object create(String id, JsonObject model) {
            // Any model whose type is not "cell" gets a TextView.
            return "cell".equals(model.getString("type")) ? new CellView(android) : new TextView(android);
        }

        public void register(String id, View view) {
            views.put(id, view);
        }

        /**
         * At most one branch applies; attributes other than bindKey on a cell or text on a
         * TextView are ignored, and getString turns non-string values into text via toString.
         */
        public void applyAttributes(View view, JsonObject attributes) {
            if (view instanceof CellView && attributes.containsKey("bindKey")) {
                ((CellView) view).setBindKey(attributes.getString("bindKey"));
            } else if (view instanceof TextView && attributes.containsKey("text")) {
                ((TextView) view).setText(attributes.getString("text"));
            }
        }

        /**
         * Only "click" gets a listener, which prints the id; other event names do nothing here.
         */
        public void bindEvent(String id, View view, String event, boolean enable) {
            if ("click".equals(event)) {
                view.setOnClickListener(v -> System.out.println("clicked " + id));
            }
        }
    }

    @Test
    public void run() throws Exception {
        // The model and data system properties override the default paths, resolved against the
        // working directory; malformed JSON makes fromObject throw IllegalArgumentException.
        JsonObject model = JsonObject.fromObject(Files.readString(Paths.get(System.getProperty("model", "example/model.json"))));
        JsonObject data = JsonObject.fromObject(Files.readString(Paths.get(System.getProperty("data", "example/data.json"))));
        ExampleContext context = new ExampleContext(RuntimeEnvironment.getApplication());
        // Passes null as the second argument, as the tests do for a top-level tree.
        View root = ViewBuilder.createViewTree(context, null, model);
        System.out.println("built:");
        print(root, "  ");
        ViewBuilder.bindData(context, root, data, 0);
        System.out.println("bound:");
        print(root, "  ");
        // Printed after both trees so that errors from building and from binding both appear.
        for (ErrorInfo error : context.errors) {
            System.out.println("error: " + error.getMessage() + (error.getException() != null ? " (" + error.getException() + ")" : ""));
        }
    }

    /**
     * Prints one line per view, indented two spaces per level, with the id suffix stripped and a
     * TextView's text in quotes; a null root, which createViewTree can return, prints "(no view)".
     * Only ViewGroups are descended into.
     */
    private static void print(View view, String indent) {
        if (view == null) {
            System.out.println(indent + "(no view)");
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + ViewBuilder.stripIdSuffix(ViewBuilder.getViewTitle(view)) + " " + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
