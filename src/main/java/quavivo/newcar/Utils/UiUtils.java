/*
 * Tints the compound drawables of text views, either of a single view or of every text view
 * anywhere inside a view tree.
 */
package quavivo.newcar.Utils;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ctrlplusz.anytextview.AnyTextView;

public class UiUtils {

    /**
     * Tints the compound drawables of TextView children and descends into nested ViewGroups, so
     * deeper TextViews get the same colour too.
     */
    public static void setTextViewsDrawableColor(ViewGroup v, int colorResId) {

        // Each child is checked separately for both cases, so the walk visits the whole tree depth
        // first.
        for (int i = 0; i < v.getChildCount(); i++) {
            Log.d("VIEWTYPE", v.getChildAt(i).getClass().getName());
            if (v.getChildAt(i) instanceof TextView || v.getChildAt(i) instanceof AnyTextView)
                setTextViewDrawableColor(((TextView) v.getChildAt(i)), colorResId);
            if (v.getChildAt(i) instanceof ViewGroup) {
                setTextViewsDrawableColor(((ViewGroup) v.getChildAt(i)), colorResId);
            }
        }
    }

    public static void setTextViewDrawableColor(TextView textView, int colorResId) {

        // getCompoundDrawablesRelative returns the start, top, end and bottom drawables, with null
        // for empty slots, which are skipped.
        for (Drawable drawable : textView.getCompoundDrawablesRelative()) {
            if (drawable != null) {
                // SRC_IN keeps each drawable's shape and alpha but replaces its colours with the
                // colour resolved through the view's context.
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(textView.getContext(), colorResId), PorterDuff.Mode.SRC_IN));
            }
        }
    }
}
