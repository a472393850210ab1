/*
 * Exercises ViewBuilder under Robolectric through ExampleContext, parsing models from lenient JSON
 * text with unquoted keys and single quotes that org.json accepts. JUnit makes a fresh test
 * instance per method, so the shared context starts each test with empty error and view lists. The
 * tests pin down tree building, how cell and non-cell views receive data, the generated script
 * text, method registries, and the per-view tag accessors.
 */
package com.dorrobex.view.builder;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorrobex.view.JsonObject;
import com.dorrobex.view.builder.ViewBuilderExample.ExampleContext;
import com.dorrobex.view.builder.script.MethodRegistry;
import com.dorrobex.view.builder.widget.cell.CellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ViewBuilderTest {

    /**
     * A cell bound to "user" with four children: a plain text "Hi", an untyped "#text" node, a
     * text bound to "name" that listens for clicks, and an unsupported type "nope".
     */
    static final String CARD = "{type:'cell',id:'card',attributes:{bindKey:'user'},children:["
            + "{type:'text',id:'title',attributes:{text:'Hi'}},{type:'#text'},"
            + "{type:'text',id:'name',attributes:{text:'$bind:name'},events:['click']},{type:'nope',id:'x'}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ExampleContext context = new ExampleContext(app);

    /**
     * Casts the root, so a model whose root is not a cell fails here with ClassCastException.
     */
    private CellView build(String model) {
        return (CellView) ViewBuilder.createViewTree(context, null, JsonObject.fromObject(model));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void createViewTreeBuildsCellTree() {
        CellView cell = build(CARD);
        assertEquals("user", cell.getBindKey());
        // Only two of the four model children become views: the "#text" node and the unsupported
        // "nope" produce none.
        assertEquals(2, cell.getChildCount());
        assertEquals("Hi", text(cell.getChildAt(0)));
        View name = cell.getChildAt(1);
        String title = ViewBuilder.getViewTitle(name);
        // The title is the id plus "_t_" and digits, and the Android view id is that title's
        // hashCode.
        assertTrue(title.matches("name_t_\\d+"));
        assertEquals(title.hashCode(), name.getId());
        assertSame(name, cell.getChildView("name"));
        assertSame(name, context.views.get("name"));
        // A "$bind:name" text starts empty and is recorded as a binding from attribute "text" to
        // path "name", under the component type "text".
        assertEquals("", text(name));
        assertEquals("name", ViewBuilder.getViewBindings(name).get("text"));
        assertEquals("text", ViewBuilder.getViewBindings(name).getType());
        assertTrue(name.hasOnClickListeners());
        // Building "nope" reports this exact message as the first error.
        assertEquals("Component create a not suport type: nope", context.errors.get(0).getMessage());
        // Expects null for a text root with no parent.
        assertNull(ViewBuilder.createViewTree(context, null, JsonObject.fromObject("{type:'text',id:'t'}")));
    }

    @Test
    public void bindDataOnCellAppliesWhatBinderReturns() {
        List<Object> seen = new ArrayList<>();
        // Anonymous subclass that records bind's arguments in call order (key, data, index) before
        // delegating.
        ExampleContext binding = new ExampleContext(app) {
            @Override
            public Object bind(String bindKey, Object data, int index) throws Exception {
                seen.add(bindKey);
                seen.add(data);
                seen.add(index);
                return super.bind(bindKey, data, index);
            }
        };
        CellView cell = (CellView) ViewBuilder.createViewTree(binding, null, JsonObject.fromObject(CARD));
        JsonObject data = JsonObject.fromObject("{user:{name:'Ada'}}");
        ViewBuilder.bindData(binding, cell, data, 7);
        assertEquals("user", seen.get(0));
        assertEquals(data, seen.get(1));
        // The data seen by the binder equals the caller's but holds a different user object, so
        // the binder works on a deep copy.
        assertNotSame(data.get("user"), ((JsonObject) seen.get(1)).get("user"));
        assertEquals(7, seen.get(2));
        assertEquals("Ada", text(cell.getChildView("name")));

        // A string is not a JsonObject, so bind throws ClassCastException; it is expected at error
        // index 1, after the "nope" error from building, and the name view keeps its earlier text.
        ViewBuilder.bindData(binding, cell, "no object", 0);
        assertEquals("bind cell data error.", binding.errors.get(1).getMessage());
        assertTrue(binding.errors.get(1).getException() instanceof ClassCastException);
        assertEquals("Ada", text(cell.getChildView("name")));

        // The binder also returns text "X" for the title child, but that child's text is not
        // bound, so it is expected to keep "Hi" while the bound name child takes "Bo".
        ViewBuilder.bindData(binding, cell, JsonObject.fromObject("{user:{title:'X',name:'Bo'}}"), 0);
        assertEquals("Hi", text(cell.getChildAt(0)));
        assertEquals("Bo", text(cell.getChildView("name")));
    }

    @Test
    public void bindDataOnOtherViewsReadsDataPaths() {
        CellView cell = new CellView(app);
        // Built with a standalone CellView as the parent rather than a cell from a model.
        View byPath = ViewBuilder.createViewTree(context, cell, JsonObject.fromObject("{type:'text',id:'a',attributes:{text:'$bind:user.name'}}"));
        View whole = ViewBuilder.createViewTree(context, cell, JsonObject.fromObject("{type:'text',id:'b',attributes:{text:'$bind'}}"));
        FrameLayout group = new FrameLayout(app);
        group.addView(byPath);
        group.addView(whole);
        // "$bind:user.name" follows a dot path into the data, while a bare "$bind" takes the data
        // itself.
        ViewBuilder.bindData(context, group, JsonObject.fromObject("{user:{name:'Ada'}}"), 0);
        assertEquals("Ada", text(byPath));
        // A string has no user.name path, so the path-bound view is expected to keep "Ada" while
        // the whole-data view shows "Bob".
        ViewBuilder.bindData(context, group, "Bob", 0);
        assertEquals("Ada", text(byPath));
        assertEquals("Bob", text(whole));
    }

    @Test
    public void buildJsObjectWritesMethodsAndGetters() {
        // With null methods and no properties the result is "{}", without the parentheses that
        // non-empty output gets.
        assertEquals("{}", ViewBuilder.buildJsObject(null, new String[0]));
        // Each method becomes a function forwarding its first two arguments to callMethod without
        // returning its result.
        assertEquals("({a:function(){this.callMethod('a', arguments[0], arguments[1]);},"
                + "b:function(){this.callMethod('b', arguments[0], arguments[1]);}})",
                ViewBuilder.buildJsMethods(new String[] {"a", "b"}));
    }

    @Test
    public void buildJsObjectSeparatesMethodsFromProperties() {
        // A property becomes a getter that returns callMethod's result, unlike a method.
        assertEquals("({a:function(){this.callMethod('a', arguments[0], arguments[1]);},"
                + "get b(){return this.callMethod('b', arguments[0], arguments[1]);}})",
                ViewBuilder.buildJsObject(new String[] {"a"}, new String[] {"b"}));
    }

    @Test
    public void createMethodRegistryRegistersNames() {
        MethodRegistry registry = ViewBuilder.createMethodRegistry(new String[] {"play"}, new String[] {"volume"});
        assertTrue(registry.hasMethod("play"));
        assertTrue(registry.hasProperty("volume"));
        assertFalse(registry.hasMethod("volume"));
        // Null methods yield no registry even when the property array is empty.
        assertNull(ViewBuilder.createMethodRegistry(null, new String[0]));
    }

    @Test
    public void viewTagsKeepWhatIsSet() {
        View view = new View(app);
        ViewBuilder.setViewId(view, "btn");
        assertEquals("btn", ViewBuilder.stripIdSuffix(ViewBuilder.getViewTitle(view)));
        ViewBuilder.setViewIndex(view, 3);
        assertEquals(Integer.valueOf(3), ViewBuilder.getViewIndex(view));
        // A plain view has no node until a property is set on it.
        assertNull(ViewBuilder.getViewNode(view));
        ViewBuilder.setViewKey(view, "k");
        assertEquals("k", ViewBuilder.getViewKey(view));
        assertTrue(ViewBuilder.hasViewKey(view, "k"));
        ViewBuilder.removeViewKey(view, "k");
        assertFalse(ViewBuilder.hasViewKey(view, "k"));
        ViewBuilder.setViewProperty(view, "p", 1);
        assertEquals(1, ViewBuilder.getViewNode(view).getProperty("p"));
        // applyAttributes takes a model-shaped object and reads the name from its "attributes"
        // member.
        ViewBuilder.applyAttributes(view, JsonObject.fromObject("{attributes:{name:'ok'}}"));
        assertEquals("ok", ViewBuilder.getViewName(view));
    }

    @Test
    public void stripIdSuffixKeepsUnderscoredIds() {
        View view = new View(app);
        // An underscore inside the id itself must survive stripping, and binding must still find
        // the child as "user_name".
        ViewBuilder.setViewId(view, "user_name");
        assertEquals("user_name", ViewBuilder.stripIdSuffix(ViewBuilder.getViewTitle(view)));
        CellView cell = build("{type:'cell',id:'c',attributes:{bindKey:'u'},children:[{type:'text',id:'user_name',attributes:{text:'$bind'}}]}");
        ViewBuilder.bindData(context, cell, JsonObject.fromObject("{u:{user_name:'Ada'}}"), 0);
        assertEquals("Ada", text(cell.getChildAt(0)));
    }
}
