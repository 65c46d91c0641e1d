// Stands in for the data-binding runtime adapters (com.android.databinding:adapters): ViewBindingAdapter.
package android.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewBindingAdapter {
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
