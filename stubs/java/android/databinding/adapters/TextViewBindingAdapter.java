// Stand-in for the data-binding adapters' TextViewBindingAdapter: sets a text view's text when it changed.
package android.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewBindingAdapter {
    /**
     * Null counts as empty text; equal text is not set again, so the cursor and spans stay.
     */
    public static void setText(TextView view, CharSequence text) {
        if (TextUtils.equals(text == null ? "" : text, view.getText())) {
            return;
        }
        view.setText(text);
    }
}
