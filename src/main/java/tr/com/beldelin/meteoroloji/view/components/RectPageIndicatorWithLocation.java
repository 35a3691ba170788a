/*
 * Draws a row of small rectangles, one per page of a bound ViewPager, with one marker overdrawn in
 * the fill colour and, when the reachable flag is set, a location bitmap in place of the first
 * marker. setViewPager must be called first. It registers the view as the pager's page-change
 * listener; the pager callbacks then update currentPage and fillPosition and forward each event to
 * an optional second listener. Touches either fake-drag the pager once they pass the paging touch
 * slop or, as taps in the outer thirds, move one page back or forward. Size comes from the page
 * count unless the parent fixes it.
 */
package tr.com.beldelin.meteoroloji.view.components;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import androidx.core.view.MotionEventCompat;

import tr.gov.privaria.meteorolojihavadurumu.R;

/**
 * Page indicator that draws rectangles instead of circles, with a location icon
 * on the first page when it is reachable.
 */
public class RectPageIndicatorWithLocation extends View implements ViewPager.OnPageChangeListener {
    /**
     * Paints the unselected rectangles and the location bitmap on the first marker; fillPaint
     * draws the marker at fillPosition on top of them.
     */
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * X of the tracked touch, used as the reference point for drag distance; -1 until the first
     * ACTION_DOWN.
     */
    private float lastTouchX = -1;

    /**
     * Pointer whose movement drives the drag; set back to INVALID_POINTER_ID when a gesture ends
     * without a page tap.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Page reported by the pager's latest scroll or selection callback; tap navigation steps from
     * it and onDraw clamps it to the page count.
     */
    private int currentPage;
    /**
     * Index of the marker drawn in the fill colour; unlike currentPage it is not moved by scroll
     * callbacks, only by onPageSelected and by onDraw when there is a single page.
     */
    private int fillPosition;
    /**
     * Last ViewPager scroll state, one of the SCROLL_STATE_* constants.
     */
    private int scrollState;

    /**
     * Extra listener that receives every pager callback after this view has handled it, because
     * this view occupies the pager's own listener slot.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPager viewPager;
    private boolean centered;
    private Bitmap locationBitmap;
    /**
     * When true, the first page is drawn as the location bitmap instead of a rectangle; read on
     * every draw.
     */
    private boolean reachable = false;
    /**
     * When true, onPageSelected moves the fill marker even while the pager is still scrolling.
     */
    private boolean snap;
    private boolean isDragging;
    /**
     * Distance in pixels a move must cover from the down point before it counts as a drag rather
     * than a tap.
     */
    private int touchSlop;


    public RectPageIndicatorWithLocation(Context context, AttributeSet attrs) {
        // Uses the circle indicator's theme attribute as the default style, so the same styleable
        // attributes and defaults apply.
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public RectPageIndicatorWithLocation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //Load defaults from resources
        if (isInEditMode()) {
            // In the layout editor the paints keep their default colour, centered and snap stay
            // false and no bitmap is loaded.
            return;
        }

        final Resources res = getResources();
        final int defaultPageColor = ContextCompat.getColor(context, R.color.default_circle_indicator_page_color);
        final int defaultFillColor = ContextCompat.getColor(context, R.color.default_circle_indicator_fill_color);
        final boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);
        final boolean defaultSnap = res.getBoolean(R.bool.default_circle_indicator_snap);

        //Retrieve styles attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator, defStyle, 0);

        centered = a.getBoolean(R.styleable.CirclePageIndicator_centered, defaultCentered);

        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, defaultPageColor));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, defaultFillColor));

        snap = a.getBoolean(R.styleable.CirclePageIndicator_snap, defaultSnap);
        a.recycle();

        // Decoded once and reused on every draw; its width and height set where the icon is placed
        // in onDraw.
        locationBitmap = BitmapFactory.decodeResource(res, R.drawable.c_current_location);

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
    }

    /**
     * Only EXACTLY uses the parent's size directly; otherwise the width comes from the page count
     * and is capped under AT_MOST. Example: three pages and no padding give 3*2*8 + 2*8 + 1 = 65
     * px. With no pager bound yet the spec size is used as is, and setViewPager guarantees an
     * adapter once one is bound.
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Calculate the width according to the page count
            if (viewPager != null) {
                final int count = viewPager.getAdapter().getCount();
                result = getPaddingLeft() + getPaddingRight()
                        + (count * 2 * 8) + (count - 1) * 8 + 1;
                //Respect AT_MOST value if that was what is called for by measureSpec
                if (specMode == MeasureSpec.AT_MOST) {
                    result = Math.min(result, specSize);
                }
            } else {
                result = specSize;
            }
        }
        return result;
    }

    /**
     * The unconstrained height is a fixed 50 px plus vertical padding plus 1, so with no padding
     * it is 51 px, capped by the parent's size under AT_MOST.
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Measure the height
            result = 50 + getPaddingTop() + getPaddingBottom() + 1;

            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a scroll, position is the page at the pager's left edge, so currentPage follows
        // the drag while the fill marker stays put.
        currentPage = position;
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Stored so that onPageSelected can check whether the pager is idle.
        scrollState = state;
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // With snap off, a selection that arrives while the pager is not idle is only forwarded;
        // currentPage and fillPosition are left unchanged by it.
        if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            fillPosition = position;
            invalidate();
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    public boolean isReachable() {
        return reachable;
    }

    public int getFillColor() {
        return fillPaint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before a pager is bound or when it has no pages.
        if (viewPager == null) {
            return;
        }
        final int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }

        if (count == 1) {
            // With one page the fill marker is forced onto it, whatever the last selection was.
            fillPosition = 0;
        }

        // currentPage can exceed a shrunken adapter; setCurrentItem moves the pager to the last
        // page and invalidates, so this frame is skipped and the next draw uses the clamped value.
        if (currentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }

        int width = getWidth();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        float top = 12 + getPaddingTop();
        float left = paddingLeft + 12;
        // Centering shifts the row by half the free width minus half of count*12. Example: width
        // 200, no padding and five pages give left = 12 + 100 - 30 = 82, so markers sit at 82, 94,
        // 106, 118 and 130.
        if (centered) {
            float actualWidth = width - paddingLeft - paddingRight;
            float elementsWidth = count * 12;
            left += (actualWidth / 2f) - (elementsWidth / 2f);
        }

        //Draw page markers
        for (int i = 0; i < count; i++) {
            float markerX = (i * 12) + left;
            // The first page shows the location icon when reachable
            if (isReachable() && i == 0) {
                // The bitmap is moved left of the marker by 8 px plus half its height and up by
                // half its width; the halves use integer division before the float arithmetic.
                float x = markerX - 8 - (locationBitmap.getHeight() / 2);
                float y = top - (locationBitmap.getWidth() / 2);

                canvas.drawBitmap(locationBitmap, x, y, pagePaint);
            } else {
                canvas.drawRect(markerX - 4, top + 12.5f, markerX + 4, top - 12.5f, pagePaint);
            }
        }

        //Draw the filled marker at the current fill position
        float fillPos;
        // The fill is drawn after all page markers so it covers the marker at fillPosition; on the
        // first page with reachable set, the same bitmap is redrawn at the same spot with the fill
        // paint.
        if (isReachable() && fillPosition == 0) {
            fillPos = left - 8 - (locationBitmap.getHeight() / 2);
            float y = top - (locationBitmap.getWidth() / 2);
            canvas.drawBitmap(locationBitmap, fillPos, y, fillPaint);
        } else {
            // otherwise a filled rectangle at the current fill position
            fillPos = (left + (fillPosition * 12));
            // Example: left 82 and fillPosition 2 put the fill rectangle at x 106, over the third
            // marker.
            canvas.drawRect(fillPos - 4, top + 12.5f, fillPos + 4, top - 12.5f, fillPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The base View gets the event first; an exception from it is printed and the indicator's
        // own handling still runs.
        try {
            if (super.onTouchEvent(ev)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a bound pager that has pages, the event is not consumed.
        if ((viewPager == null) || (viewPager.getAdapter() == null) || (viewPager.getAdapter().getCount() == 0)) {
            return false;
        }

        // Masking drops the pointer index bits so multi-touch actions match the plain constants.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                lastTouchX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = ev.findPointerIndex(activePointerId);
                final float x = ev.getX(activePointerIndex);
                final float deltaX = x - lastTouchX;
                if (!isDragging) {
                    // lastTouchX stays at the down point until the slop is passed, so deltaX
                    // measures total travel; after that it is updated each move and deltaX is the
                    // step since the previous move.
                    if (Math.abs(deltaX) > touchSlop) {
                        isDragging = true;
                    }
                }

                if (isDragging) {
                    lastTouchX = x;
                    // A fake drag is started on the first dragging move and reused afterwards; if
                    // beginFakeDrag returns false, the move is ignored.
                    if (viewPager.isFakeDragging() || viewPager.beginFakeDrag()) {
                        viewPager.fakeDragBy(deltaX);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A release without a drag is a tap. Left of width/2 - width/6 goes back one page
                // and right of width/2 + width/6 goes forward; width 300 gives boundaries at 100
                // and 200. A cancel in these zones is consumed without changing page.
                if (!isDragging) {
                    final int count = viewPager.getAdapter().getCount();
                    final int width = getWidth();
                    final float halfWidth = width / 2f;
                    final float sixthWidth = width / 6f;

                    if ((currentPage > 0) && (ev.getX() < halfWidth - sixthWidth)) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            viewPager.setCurrentItem(currentPage - 1);
                        }
                        return true;
                    } else if ((currentPage < count - 1) && (ev.getX() > halfWidth + sixthWidth)) {
                        if (action != MotionEvent.ACTION_CANCEL) {
                            viewPager.setCurrentItem(currentPage + 1);
                        }
                        return true;
                    }
                }

                // Ends any fake drag so the pager settles on a page; taps handled above return
                // before this reset.
                isDragging = false;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (viewPager.isFakeDragging()) {
                    viewPager.endFakeDrag();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger takes over the drag and is measured from its own position.
                final int index = MotionEventCompat.getActionIndex(ev);
                lastTouchX = ev.getX(index);
                activePointerId = ev.getPointerId(index);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    final int newPointerIndex;
                    // When the active finger lifts, the other of the first two pointers takes
                    // over, and lastTouchX is re-read from it so the next move does not jump.
                    if (pointerIndex == 0) {
                        newPointerIndex = 1;
                    } else {
                        newPointerIndex = 0;
                    }
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                lastTouchX = ev.getX(ev.findPointerIndex(activePointerId));
                break;
            default:
                break;
        }
        // Once a pager with pages is bound, every event is consumed, including ACTION_DOWN, so the
        // rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Throws IllegalStateException before setViewPager; otherwise moves the pager, mirrors the
     * page locally and redraws.
     */
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    /**
     * Also tints the first-page bitmap when it is drawn as the fill.
     */
    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    /**
     * Only one forwarded listener is held; a new call replaces the previous one, and null stops
     * forwarding.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Does not invalidate; the new value shows on the next draw.
     */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    /**
     * Binding the same pager again does nothing. The old pager's listener is cleared, and a pager
     * without an adapter is rejected because measuring and drawing read its page count.
     * Registering replaces any listener already on the new pager, so other code should use this
     * view's setOnPageChangeListener to keep receiving pager callbacks.
     */
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            //Clear us from the old pager.
            viewPager.setOnPageChangeListener(null);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }
}
