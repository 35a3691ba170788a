package tr.com.beldelin.meteoroloji.view.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import tr.com.beldelin.meteoroloji.view.util.TitilliumFontUtil;

/**
 * Text view of the layouts that name it, drawn in the regular Titillium typeface
 * (TitilliumFontUtil); its callers use only the TextView API.
 */
public class TitilliumTextView extends AppCompatTextView {

    public TitilliumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TitilliumFontUtil.getTypeface(context, TitilliumFontUtil.REGULAR));
    }
}
