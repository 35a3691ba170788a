package tr.com.beldelin.meteoroloji.view.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view of the layouts that name it; its callers use only the TextView API.
 */
public class TitilliumTextView extends AppCompatTextView {

    public TitilliumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
