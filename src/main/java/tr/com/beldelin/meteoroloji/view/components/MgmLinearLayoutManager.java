/*
 * Linear RecyclerView layout manager that differs from its base only in reporting no support for
 * predictive item animations, so RecyclerView skips the predictive pre-layout pass when items
 * change. Both constructors pass their arguments straight to the base class.
 */
package tr.com.beldelin.meteoroloji.view.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class MgmLinearLayoutManager extends LinearLayoutManager {

    public MgmLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public MgmLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Overrides supportsPredictiveItemAnimations so it always returns false, whatever the base layout manager would return.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
