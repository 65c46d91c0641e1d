// Stands in for the data-binding runtime (com.android.databinding:library): DynamicUtil.
package android.databinding;

import android.os.Build;
import android.view.View;

public class DynamicUtil {
    /** The colour of a colour resource, read in the theme of the view's context. */
    @SuppressWarnings("deprecation")
    public static int getColorFromResource(View root, int resourceId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return root.getContext().getColor(resourceId);
        }
        return root.getResources().getColor(resourceId);
    }
}
