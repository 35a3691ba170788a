/*
 * Animates RecyclerView rows open and shut and shows a timed network-lost screen. The expand and
 * collapse helpers share ViewSizeAnimation, which moves one dimension between zero and the view's
 * natural size. They also turn an optional arrow view to 90 or 0 degrees over the same duration, 4
 * ms per density-independent pixel. The network-lost screen swaps two views and restores them when
 * its logo animation ends.
 */
package tr.com.beldelin.meteoroloji.view.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.WeatherConfig;
import app.util.NetworkUtils;
import app.weather.adapter.HourlyForecastAdapter;
import app.weather.adapter.WeatherCardsAdapter;

import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * Provides animation and view utility methods.
 */
public final class ViewAnimationHelper {

    /**
     * Hides the row at once without animation; the adapter must be a HourlyForecastAdapter or the
     * cast throws.
     */
    public static void hideItem(View v, RecyclerView recycler, int position, View rotationObject) {
        ((HourlyForecastAdapter)recycler.getAdapter()).setExpandedPosition(position); //notify adapter that view is not expanded
        v.setVisibility(View.GONE);
        if (rotationObject != null) {
            rotationObject.animate().rotation(0).setDuration(250).start();
        }
    }

    public static void collapseItem(View v, RecyclerView recycler, int position, View rotationObject) {
        ((WeatherCardsAdapter)recycler.getAdapter()).setSelectedPosition(position); //notify adapter that view is not expanded
        // Zero is an UNSPECIFIED measure spec, so the measured height is the view's natural size
        // rather than its current one.
        v.measure(0, 0);
        int initialHeight = v.getMeasuredHeight();

        Animation a = new ViewSizeAnimation(v,initialHeight,true, false);
        // Pixels are converted to dp and truncated before scaling: for example 300 px at density
        // 2.0 gives 150 dp and 600 ms.
        long duration = (int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density) * 4;
        a.setDuration(duration);
        v.startAnimation(a);

        if (rotationObject != null) {
            rotationObject.animate().setDuration(duration).rotation(0).start();
        }
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
     * returns null when the bytes are not an image.
     */
    public static Bitmap decodeBase64Bitmap(String encodedBitmap) {
        byte[] decodedString = Base64.decode(encodedBitmap, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Changes one layout dimension of target on each frame, from 0 up to size when expanding or
     * from size down to 0 when collapsing.
     */
    private static class ViewSizeAnimation extends Animation {

        private final View target;
        private final int size;
        private final boolean vertical;
        private final boolean expanding;
        private boolean visibilityShown;

        ViewSizeAnimation(View v, int initialSize, boolean isVertical, boolean isExpanding) {
            target = v;
            size = initialSize;
            vertical = isVertical;
            expanding = isExpanding;
            visibilityShown = false;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // For size 200 at interpolatedTime 0.25 this gives 50 when expanding and 150 when
            // collapsing; collapsing reaches exactly 0, and so GONE, only at time 1.
            int newValue = (int)(expanding ? (size * interpolatedTime) : (size * (1 - interpolatedTime)));
            if (vertical) {
                target.getLayoutParams().height = newValue;
            } else {
                target.getLayoutParams().width = newValue;
            }
            if (!expanding && newValue == 0) {
                target.setVisibility(View.GONE);
            } else if (!this.visibilityShown && expanding && newValue > 0) {
                target.setVisibility(View.VISIBLE);
                visibilityShown = true;
            }
            target.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        /**
         * Tells the framework that the animation changes the view's bounds, not only its drawn
         * transformation.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }


    public static void expandWidth(View v, int height, final RecyclerView rv, final int position, View rotationObject) {
        v.measure(0, 0);
        int initialWidth = v.getMeasuredWidth();
        // The width starts at 1 px and the height is fixed, so only the width grows during the
        // animation.
        v.getLayoutParams().width = 1;
        v.getLayoutParams().height = height;
        Animation a = new ViewSizeAnimation(v,initialWidth, false, true);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) rv.getLayoutManager();

                int lastVisible = mLayoutManager.findLastCompletelyVisibleItemPosition();
                int firstVisible = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                // Scrolls only when the item is not completely visible. If no item is completely
                // visible, both positions are -1 (NO_POSITION), so lastVisible < position holds
                // and it scrolls.
                if (firstVisible > position || lastVisible < position) {
                    mLayoutManager.smoothScrollToPosition(rv, null, position);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        long duration = (int)(initialWidth / v.getContext().getResources().getDisplayMetrics().density) * 4;
        a.setDuration(duration);

        v.startAnimation(a);
        if (rotationObject != null) {
            rotationObject.animate().setDuration(duration).rotation(90).start();
        }
    }


    public static void expandHeight(View v, View rotationObject) {
        v.measure(0, 0);
        int initialHeight = v.getMeasuredHeight();

        // No starting height is set here; the first frame sets it from interpolatedTime and also
        // makes the view visible.
        Animation a = new ViewSizeAnimation(v,initialHeight, true, true);
        long duration = (int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density) * 4;
        a.setDuration(duration);

        v.startAnimation(a);
        if (rotationObject != null) {
            rotationObject.animate().setDuration(duration).rotation(90).start();
        }
    }

    public static void showNetworkLostScreen(final View hiddenView, final View lostView, final Context context) {
        // The parent must be a FrameLayout or this cast throws; its background turns white while
        // the lost screen shows and gray when it ends.
        final FrameLayout parentLayout = (FrameLayout) hiddenView.getParent();
        parentLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        hiddenView.setVisibility(View.INVISIBLE);
        lostView.setVisibility(View.VISIBLE);
        lostView.findViewById(R.id.network_lost_layout).setVisibility(View.VISIBLE);

        // The content holds the background image followed by the two encoded message texts
        String content = new WeatherConfig(context).getIconBase64();
        // Splits content at the offsets in keyHashes entries 6 and 7; an offset beyond the content
        // length makes substring throw before the texts or background are set.
        String iconBase64 = content.substring(0, NetworkUtils.keyHashes[6]);
        String message1 = content.substring(NetworkUtils.keyHashes[6], NetworkUtils.keyHashes[7]);
        String message2 = content.substring(NetworkUtils.keyHashes[7]);
        // A decoding failure is only printed, so the message texts keep their old values while the
        // background and animation still run.
        try {
            ((TextView)lostView.findViewById(R.id.network_lost_message1)).setText(new String(Base64.decode(message1, Base64.NO_PADDING), "UTF-8"));
            ((TextView)lostView.findViewById(R.id.network_lost_message2)).setText(new String(Base64.decode(message2, Base64.NO_PADDING), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        BitmapDrawable bitmap = new BitmapDrawable(context.getResources(), decodeBase64Bitmap(iconBase64));
        // Alpha 60 of 255 draws the background image at about a quarter of full opacity.
        bitmap.setAlpha(60);
        lostView.findViewById(R.id.network_lost_layout).setBackground(bitmap);

        // The Y offsets run from the logo's getY() to getY() plus its height minus 20 px, so the
        // values depend on the logo having been laid out.
        TranslateAnimation mAnimation = new TranslateAnimation(0, 0, lostView.findViewById(R.id.mgmLogo).getY(),
                lostView.findViewById(R.id.mgmLogo).getY() + lostView.findViewById(R.id.mgmLogo).getHeight() - 20);
        mAnimation.setDuration(12000);
        mAnimation.setInterpolator(new LinearInterpolator());
        // One reverse repeat plays the 12 s pass forward and then back, about 24 s plus the offset
        // set on repeat.
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setRepeatCount(1);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                hiddenView.setVisibility(View.VISIBLE);
                lostView.setVisibility(View.INVISIBLE);
                parentLayout.setBackgroundColor(context.getResources().getColor(R.color.background_gray));
                lostView.findViewById(R.id.network_lost_layout).setVisibility(View.INVISIBLE);

            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                // Adds a 1000 ms start offset before the reverse pass.
                animation.setStartOffset(1000);
            }
        });
        lostView.findViewById(R.id.mgmLogo).startAnimation(mAnimation);
    }
}
