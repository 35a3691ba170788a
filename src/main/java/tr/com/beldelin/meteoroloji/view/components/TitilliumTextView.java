package tr.com.beldelin.meteoroloji.view.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import tr.com.beldelin.meteoroloji.view.util.TitilliumFontUtil;

/**
 * A TextView drawn in the regular Titillium typeface (TitilliumFontUtil).
 */
public class TitilliumTextView extends TextView {

    public TitilliumTextView(Context context) {
        super(context);
        setTypeface(TitilliumFontUtil.getTypeface(context, TitilliumFontUtil.REGULAR));
    }

    public TitilliumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TitilliumFontUtil.getTypeface(context, TitilliumFontUtil.REGULAR));
    }

    public TitilliumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(TitilliumFontUtil.getTypeface(context, TitilliumFontUtil.REGULAR));
    }
}
