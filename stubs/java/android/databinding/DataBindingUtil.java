// Stands in for the data-binding runtime (com.android.databinding:library): DataBindingUtil.
package android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {
    private static Object sMapper;

    /**
     * Inflates a layout and returns its binding, or null when the layout has no binding class
     * (callers then inflate it the plain way).
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        final boolean useChildren = parent != null && attachToParent;
        final int startChildren = useChildren ? parent.getChildCount() : 0;
        final View view = inflater.inflate(layoutId, parent, attachToParent);
        if (!useChildren) {
            return (T) getDataBinder(view, View.class, layoutId);
        }
        // The layout's views were added to parent: bind the added ones.
        final int added = parent.getChildCount() - startChildren;
        if (added == 1) {
            return (T) getDataBinder(parent.getChildAt(startChildren), View.class, layoutId);
        }
        View[] children = new View[added];
        for (int i = 0; i < added; i++) {
            children[i] = parent.getChildAt(i + startChildren);
        }
        return (T) getDataBinder(children, View[].class, layoutId);
    }

    /**
     * The binding of a layout, made by the app's DataBinderMapper (the layout-to-binding table
     * that belongs to the app's sources). The runtime reaches it by name, as the runtime library
     * is built apart from the app that holds the table.
     */
    private static ViewDataBinding getDataBinder(Object views, Class<?> viewsType, int layoutId) {
        try {
            synchronized (DataBindingUtil.class) {
                if (sMapper == null) {
                    sMapper = Class.forName("android.databinding.DataBinderMapper").getDeclaredConstructor().newInstance();
                }
            }
            return (ViewDataBinding) sMapper.getClass()
                    .getDeclaredMethod("getDataBinder", DataBindingComponent.class, viewsType, int.class)
                    .invoke(sMapper, null, views, layoutId);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no DataBinderMapper in the app", e);
        }
    }
}
