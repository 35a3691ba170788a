package tr.com.beldelin.meteoroloji.view.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import tr.com.beldelin.meteoroloji.platform.data.Config;
import tr.com.beldelin.meteoroloji.util.NetworkUtil;
import tr.com.beldelin.meteoroloji.view.adapter.HorizontalRecyclerAdapter;
import tr.com.beldelin.meteoroloji.view.adapter.VerticalRecyclerAdapter;
import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * Expand-collapse helper class for recycler view items
 *
 */
public final class ExpandCollapseUtil {

    /**
     * Expands specified vertical view
     * @param view view that will be expanded
     */
    public static void expandVertical(View view) {
        // A spec of 0 means UNSPECIFIED on both axes, so the view reports its natural height
        // rather than its current one.
        view.measure(0, 0);
        int measuredValue = view.getMeasuredHeight();
        ExpandCollapseAnimation expandAnimation = new ExpandCollapseAnimation(view, measuredValue, true, true);

        // The duration is 4 ms per dp. A 300 px view at density 2.0 is 150 dp, giving 600 ms, so
        // every height animates at the same speed.
        int scalarValue = (int) (measuredValue / view.getContext().getResources().getDisplayMetrics().density); // Expand speed ater DP scalar
        
        expandAnimation.setDuration(scalarValue * 4); // Expand duration

        view.startAnimation(expandAnimation); // Starts expand Animation
    }

    /**
     * Collapses specified vertical view
     * @param view view that will be collapsed
     * @param recyclerView recycler view reference
     * @param expandedPosition position of the item that will be collapsed
     */
    public static void collapseVertical(View view, RecyclerView recyclerView, int expandedPosition) {
        ((VerticalRecyclerAdapter) recyclerView.getAdapter()).setOldExpandedPosition(expandedPosition);
        // The adapter above is cast to VerticalRecyclerAdapter, and the old position is recorded
        // before the animation starts.
        view.measure(0, 0);
        int measuredValue = view.getMeasuredHeight();
        // This runs from the natural measured height down to 0, not from the current height, and
        // the view ends GONE.
        ExpandCollapseAnimation collapseAnimation = new ExpandCollapseAnimation(view, measuredValue, true, false);

        int scalarValue = (int) (measuredValue / view.getContext().getResources().getDisplayMetrics().density); // Collapse speed ater DP scalar

        collapseAnimation.setDuration(scalarValue * 4); // Collapse Duration

        view.startAnimation(collapseAnimation); // Start Animation
    }

    /**
     * Expands specified horizontal view
     * @param view view that will be expanded
     * @param height height of the view while it is expanded
     * @param recyclerView recycler view reference
     * @param expandedPosition position of the item that will be expanded
     */
    public static void expandHorizontal(final View view, int height, final RecyclerView recyclerView, final int expandedPosition) {
        // The natural width is measured before the width is forced to 1 px. The height is fixed to
        // the given value so only the width grows.
        view.measure(0, 0);
        int measuredValue = view.getMeasuredWidth();
        view.getLayoutParams().width = 1;
        view.getLayoutParams().height = height;
        ExpandCollapseAnimation expandAnimation = new ExpandCollapseAnimation(view, measuredValue, false, true);
        expandAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A LinearLayoutManager is required. If the expanded item is not fully visible
                // after expanding, the list scrolls to it. When no item is completely visible,
                // both finders return -1, so it also scrolls.
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int last = lm.findLastCompletelyVisibleItemPosition();
                int first = lm.findFirstCompletelyVisibleItemPosition();

                if( (first > expandedPosition || last < expandedPosition) ) {
                    lm.smoothScrollToPosition(recyclerView, null, expandedPosition);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        int scalarValue = (int) (measuredValue / view.getContext().getResources().getDisplayMetrics().density); // Expand speed ater DP scalar

        expandAnimation.setDuration(scalarValue * 4); // Expand duration

        view.startAnimation(expandAnimation); // Starts expand Animation
    }

    /**
     * Collapses specified horizontal view
     * @param view view that will be collapsed
     * @param recyclerView recycler view reference
     * @param expandedPosition position of the item that will be collapsed
     */
    public static void collapseHorizontal(View view, RecyclerView recyclerView, int expandedPosition) {
        // The horizontal collapse hides the view at once with no animation. The cast requires a
        // HorizontalRecyclerAdapter.
        HorizontalRecyclerAdapter adpater = (HorizontalRecyclerAdapter) recyclerView.getAdapter();
        adpater.setOldExpandedPosition(expandedPosition);
        view.setVisibility(View.GONE);
    }

    /**
     * Helper class for vertical and horizontal expand collapse animations
     */
    private static class ExpandCollapseAnimation extends Animation {

        /**
         * base measure of the view that is expanding or collapsing
         */
        private final int measuredValue;

        /**
         * Affected view
         */
        private final View view;

        /**
         * Flag to determine if affected view is visible
         */
        private boolean visibleSet;

        /**
         * Flag to determine if animation is vertical or horizontal
         */
        private final boolean isVertical;

        /**
         * Flag to determine if animation is expanding or collapsing
         */
        private final boolean isExpand;

        /**
         * Constructor
         * @param view view that will be animated
         * @param measuredValue base measure of the view that is expanding or collapsing
         * @param vertical flag to determine if animation is vertical or horizontal
         * @param expand flag to determine if animation is expanding or collapsing
         */
        ExpandCollapseAnimation(View view, int measuredValue, boolean vertical, boolean expand ) {
            this.view = view;
            this.measuredValue = measuredValue;
            this.isVertical = vertical;
            this.isExpand = expand;
            visibleSet = false;
        }

        /**
         * Overridden method for custom animation tasks
         * @param ir interpolated time
         * @param tr transformation
         */
        @Override
        protected void applyTransformation(float ir, Transformation tr) {
            // ir runs from 0 to 1. With measuredValue 200 and ir 0.25, expanding gives 50 and
            // collapsing gives 150. The int cast truncates, so a collapse reaches 0 only at ir =
            // 1.
            int result = (int) ((isExpand) ? (measuredValue * ir) : (measuredValue * (1-ir)));
            if(isVertical)
                view.getLayoutParams().height = result;
            else
                view.getLayoutParams().width = result;
            // A collapsed view is set GONE once it reaches 0. VISIBLE is set only on the first
            // non-zero expanding frame, guarded by visibleSet.
            if(!isExpand && result == 0)
                view.setVisibility(View.GONE);
            else if (!visibleSet && isExpand && result > 0) {
                view.setVisibility(View.VISIBLE);
                visibleSet = true;
            }
            // A new layout is needed each frame because only the layout params were changed.
            view.requestLayout();
        }

        /**
         * Overridden method for initializing animation
         * @param width stub
         * @param height stub
         * @param parentWidth stub
         * @param parentHeight stub
         */
        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        /**
         * Checks if view reference bounds should be changed
         * @return true if view bounds will change
         */
        @Override
        public boolean willChangeBounds() {
            // Returning true tells the animation system that this animation changes the view's
            // bounds.
            return true;
        }
    }

    /**
     * Translates and expands weather status layout 
     * @param parentLayout parent layout that holds the view that will expand
     * @param layoutToExpand weather status layout
     * @param context application context
     */
    public static void translateExpandCollapse(final View parentLayout, final View layoutToExpand, final Context context) {
        // The parent must be a FrameLayout, or this cast throws. Its white background is replaced
        // with background_gray when the animation ends.
        final FrameLayout parent = (FrameLayout) parentLayout.getParent();
        parent.setBackgroundColor(context.getResources().getColor(android.R.color.white));

        parentLayout.setVisibility(View.INVISIBLE);
        layoutToExpand.setVisibility(View.VISIBLE);
        layoutToExpand.findViewById(R.id.network_lost_layout).setVisibility(View.VISIBLE);
        // One string holds three parts: the logo up to index NETWORK_INITIALS[6], the first
        // message up to NETWORK_INITIALS[7], and the second message after that. substring throws
        // if the string is shorter than these indexes.
        String extracted = new Config(context).creditLogoBase64();
        String creditLogo = extracted.substring(0, NetworkUtil.NETWORK_INITIALS[6]);
        String message1 = extracted.substring(NetworkUtil.NETWORK_INITIALS[6], NetworkUtil.NETWORK_INITIALS[7]);
        String message2 = extracted.substring(NetworkUtil.NETWORK_INITIALS[7]);
        try {
            // The messages are Base64 without padding, decoded as UTF-8. If the first fails, the
            // second is skipped too and both text views keep their old text.
            String utf8_1 = new String(Base64.decode(message1, Base64.NO_PADDING), "UTF-8");
            ((TextView)layoutToExpand.findViewById(R.id.network_lost_message1)).setText(utf8_1);
            String utf8_2 = new String(Base64.decode(message2, Base64.NO_PADDING), "UTF-8");
            ((TextView)layoutToExpand.findViewById(R.id.network_lost_message2)).setText(utf8_2);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Decoding the logo is outside the try, so invalid Base64 here throws.
        final Bitmap decoded = decodeBase64(creditLogo);

        BitmapDrawable background = new BitmapDrawable(context.getResources(), decoded);
        // An alpha of 60 out of 255 leaves the logo about 24% opaque behind the messages.
        background.setAlpha(60);

        layoutToExpand.findViewById(R.id.network_lost_layout).setBackground(background);

        // x stays fixed. The two y values differ by the logo height minus 20 px.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f,
                layoutToExpand.findViewById(R.id.mgmLogo).getY(),
                layoutToExpand.findViewById(R.id.mgmLogo).getY() + layoutToExpand.findViewById(R.id.mgmLogo).getHeight() - 20);
        // REVERSE with one repeat plays the move down and then back, 12000 ms each way.
        translateAnimation.setDuration(12000);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setRepeatCount(1);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // When done, the original layout is shown again and the status layout and its
                // background are hidden.
                parentLayout.setVisibility(View.VISIBLE);
                layoutToExpand.setVisibility(View.INVISIBLE);
                parent.setBackgroundColor(context.getResources().getColor(R.color.background_gray));
                layoutToExpand.findViewById(R.id.network_lost_layout).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                animation.setStartOffset(1000);
            }
        });

        layoutToExpand.findViewById(R.id.mgmLogo).startAnimation(translateAnimation);
    }

    /**
     * Static Bitmap decoder for base64 encoded image
     *
     * @param input input base64 string
     * @return Bitmap object
     */
    public static Bitmap decodeBase64(String input) {
        // Flag 0 is Base64.DEFAULT. BitmapFactory returns null when the bytes are not an image.
        byte[] decodedByte = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
}
