package com.lemon.coolchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh container for one scrolling child. When the child cannot scroll any further
 * towards the pulled edge, a pull of more than {@code TRIGGER_DP} starts refreshing and the listener
 * gets the edge it came from ({@link RefreshDirection#TOP} or {@link RefreshDirection#BOTTOM}).
 * {@link #setDirection} limits the edges that react; by default both do.
 */
public class SwipyRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh(RefreshDirection direction);
    }

    /**
     * In dp; the constructor turns it into pixels, e.g. 64 dp at density 3 is 192 px.
     */
    private static final int TRIGGER_DP = 64;
    /**
     * The child moves half as far as the finger, so reaching the trigger takes twice the trigger
     * distance of finger travel.
     */
    private static final float DRAG_RATE = 0.5f;

    private final ProgressBar progress;
    private final int touchSlop;
    private final int triggerDistance;
    private View target;
    private OnRefreshListener listener;
    private RefreshDirection direction = RefreshDirection.BOTH;
    /**
     * The edge of the current drag or refresh, null when idle; onLayout uses it to place the
     * spinner.
     */
    private RefreshDirection pulling;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private float offset;

    public SwipyRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (TRIGGER_DP * getResources().getDisplayMetrics().density);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        addView(progress);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setDirection(RefreshDirection direction) {
        this.direction = direction;
    }

    /**
     * false clears the edge and slides the child back. true with no pull in progress picks BOTTOM
     * only when just BOTTOM is allowed, else TOP.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (!refreshing) {
            pulling = null;
            resetOffset();
            progress.setVisibility(View.GONE);
        } else {
            if (pulling == null) {
                pulling = direction == RefreshDirection.BOTTOM ? RefreshDirection.BOTTOM : RefreshDirection.TOP;
            }
            progress.setVisibility(View.VISIBLE);
            // Relayout so the spinner sits at the chosen edge.
            requestLayout();
        }
    }

    /**
     * The first child that is not the spinner, cached once found, so a child swapped in later is
     * not picked up.
     */
    private View getTarget() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != progress) {
                    target = getChildAt(i);
                    break;
                }
            }
        }
        return target;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        View child = getTarget();
        if (child != null) {
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // AT_MOST lets the spinner keep its own small size, not fill the layout.
        progress.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int height = b - t - getPaddingTop() - getPaddingBottom();
        View child = getTarget();
        if (child != null) {
            child.layout(left, top, left + width, top + height);
        }
        int pw = progress.getMeasuredWidth();
        int ph = progress.getMeasuredHeight();
        int pl = left + (width - pw) / 2;
        int margin = ph / 2;
        // The spinner sits half its height in from the pulled edge; it goes at the top when no
        // edge is set.
        int pt = pulling == RefreshDirection.BOTTOM ? top + height - ph - margin : top + margin;
        progress.layout(pl, pt, pl + pw, pt + ph);
    }

    private boolean allows(RefreshDirection edge) {
        return direction == RefreshDirection.BOTH || direction == edge;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View child = getTarget();
        // No interception while refreshing, so the list scrolls normally until
        // setRefreshing(false).
        if (!isEnabled() || refreshing || child == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                // A new gesture forgets the edge of the last one.
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A pull starts only past the touch slop, on an allowed edge, and when the child
                // cannot scroll further that way.
                if (dy > touchSlop && allows(RefreshDirection.TOP) && !child.canScrollVertically(-1)) {
                    // downY is reset to this point so the offset starts at zero rather than
                    // jumping by the slop.
                    startDrag(RefreshDirection.TOP, ev.getY());
                } else if (dy < -touchSlop && allows(RefreshDirection.BOTTOM) && !child.canScrollVertically(1)) {
                    startDrag(RefreshDirection.BOTTOM, ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // true takes the rest of the gesture from the child; moves then arrive in onTouchEvent.
        return dragging;
    }

    /**
     * A child at an edge (a ListView at its top, a ScrollView that cannot move) may still ask not
     * to be intercepted once a drag starts; the pull must win there, so the request only goes on
     * to the parents.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        View child = getTarget();
        if (disallow && child != null && (!child.canScrollVertically(-1) || !child.canScrollVertically(1))) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return;
        }
        super.requestDisallowInterceptTouchEvent(disallow);
    }

    private void startDrag(RefreshDirection edge, float y) {
        dragging = true;
        pulling = edge;
        downY = y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - downY) * DRAG_RATE;
                if (pulling == RefreshDirection.TOP) {
                    // Clamped to 0..2x trigger; moving back past the start stops at 0 rather than
                    // flipping edge. At density 3 that is 0..384 px.
                    offset = Math.max(0, Math.min(dy, triggerDistance * 2));
                } else {
                    offset = Math.min(0, Math.max(dy, -triggerDistance * 2));
                }
                // Not null here, since a drag starts only when a child exists.
                getTarget().setTranslationY(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only a release triggers; a cancel always springs back. The test uses the damped
                // offset.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(offset) >= triggerDistance) {
                    // setRefreshing keeps the non-null edge, so the spinner is laid out at the
                    // edge pulled.
                    RefreshDirection edge = pulling;
                    setRefreshing(true);
                    // The child slides back while refreshing; the spinner alone shows the refresh.
                    resetOffset();
                    if (listener != null) {
                        listener.onRefresh(edge);
                    }
                } else {
                    pulling = null;
                    resetOffset();
                }
                return true;
        }
        return true;
    }

    private void resetOffset() {
        // The offset is cleared at once; the child only animates if it was actually moved.
        offset = 0;
        View child = getTarget();
        if (child != null && child.getTranslationY() != 0) {
            child.animate().translationY(0).setDuration(200).start();
        }
    }
}
