/*
 * Extends the autocomplete text view with an icon in its end (right) compound-drawable slot. A
 * text watcher shows the icon while the field has text and hides it when the field is empty. The
 * touch handler treats a finished tap over the icon as a clear, and the resulting empty text makes
 * the watcher hide the icon again.
 */
package tr.com.beldelin.meteoroloji.view.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;

/**
 * Search field with a clear (x) button at its end, shown while there is text; tapping it empties
 * the field.
 */
public class ClearableAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    private final Drawable clearIcon;

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws each drawable at its own bounds, so without these the icon
        // would have zero size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        showClearIcon(length() > 0);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showClearIcon(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    private void showClearIcon(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right slot; the other three drawables are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP counts, and only while the icon is shown. The hit area runs from the
        // icon's left edge to the view's right edge; for example, width 400, right padding 16 and
        // a 48-wide icon clear on taps with x of 336 or more. Returning true keeps that up event
        // from the normal handling.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            setText(null);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
