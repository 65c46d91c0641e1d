/*
 * A list view that animates a single item move. moveItem snapshots where each item sits before the
 * move, fades out the moved row, then refreshes the adapter and, on the next pre-draw, slides
 * every visible row from its remembered y to its new one. Rows that were above or below the
 * visible area slide in from the top or bottom edge. Rows with no snapshot, including the moved
 * item itself, fade in. The AnimatorAdapter wrapper holds back forwarded change notifications
 * while this runs and uses each item's hashCode as its id, which links the before and after
 * snapshots; the list stays disabled until the slides end.
 */
package com.huawei.devcloudmobile.View.List;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 一个支持条目移动动画的 {@link android.widget.ListView}，见 {@link #moveItem(int, int)}。
 */
public class AnimatorListView extends PullableListView {

    /**
     * Screen y of each row visible before the move, keyed by adapter id; animateChildren removes
     * entries as it uses them. Items with equal hashCode share one key, so the later put wins.
     */
    protected final Map<Long, Float> oldYByItemId = new HashMap<Long, Float>();
    /**
     * Ids of items above the first visible row before the move; if such rows become visible
     * afterwards they slide in from above the top edge.
     */
    protected final Collection<Long> headItemIds = new HashSet<Long>();
    /**
     * Ids of items below the last visible row before the move; if such rows become visible they
     * slide up from the list's bottom edge.
     */
    protected final Collection<Long> tailItemIds = new HashSet<Long>();
    /**
     * Shared by every translate animator, so rows run slightly past their target and settle back.
     */
    private Interpolator interpolator = new OvershootInterpolator(1.1f);

    /**
     * Null until setAdapter is first called, so getDefaultAdapter and moveItem need an adapter set
     * first.
     */
    private AnimatorAdapter animatorAdapter;

    public AnimatorListView(Context context) {
        super(context);
    }

    public AnimatorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatorListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Animates the position changes caused by moving the item at <code>from</code> to <code>to</code>.
     */
    public void moveItem(int from, int to) {
        // A move onto the same position changes nothing, so no snapshot or animation is started.
        if (from == to) return;

        // The snapshot must come first: the fade-out's end listener calls notifyDataSetChanged,
        // after which the children already show the new order.
        recordPositions(from, to);
        runMoveAnimation(from, to);
    }

    /**
     * Returns the adapter given to setAdapter, not the wrapper the list actually uses.
     */
    public ListAdapter getDefaultAdapter() {
        return animatorAdapter.getWrappedAdapter();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detach the previous wrapper from its source adapter, so later changes to that adapter no
        // longer reach a wrapper the list has dropped.
        if (animatorAdapter != null) {
            animatorAdapter.getWrappedAdapter().unregisterDataSetObserver(animatorAdapter.dataSetObserver);
        }
        // The adapter must be non-null, because the wrapper constructor registers its observer on
        // it.
        animatorAdapter = new AnimatorAdapter(adapter);
        super.setAdapter(animatorAdapter);
    }

    private void recordPositions(int fromPosition, int toPosition) {
        // Clear leftovers from the previous move; entries for rows never matched in
        // animateChildren would otherwise carry over.
        oldYByItemId.clear();
        headItemIds.clear();
        tailItemIds.clear();

        // From here until onAnimationsFinished, changes reported by the wrapped adapter are not
        // forwarded, so the list keeps its pre-move children while positions are read and the
        // moved row fades.
        animatorAdapter.setAutoNotify(false);

        int first = getFirstVisiblePosition();
        int childCount = getChildCount();

        // visible items: remember their current y
        for (int i = 0; i < childCount; i++) {
            float y = getChildAt(i).getY();
            int position = first + i;
            int mappedPosition;
            // Maps each on-screen position to the position its item holds after the move, so the
            // id lookup is right only when the adapter already holds the post-move order. Example:
            // from=5, to=2 looks up rows 2,3,4 at 3,4,5. From=2, to=5 looks up rows 3,4,5 at
            // 2,3,4. Rows outside the range keep their position.
            if (fromPosition > toPosition && toPosition <= position && position < fromPosition) {
                mappedPosition = position + 1;
            } else if (fromPosition < toPosition && fromPosition < position && position <= toPosition) {
                mappedPosition = position - 1;
            } else {
                // The moved row gets no snapshot, so after the move it takes the fade-in branch of
                // animateChildren.
                if (position == fromPosition) {
                    continue;
                }
                mappedPosition = position;
            }

            long itemId = animatorAdapter.getItemId(mappedPosition);
            oldYByItemId.put(itemId, y);
        }

        // handle items outside the visible bounds
        for (int position = 0; position < first; position++) {
            // Same position mapping as above, applied to rows above the visible area. Only their
            // ids are kept, since they have no on-screen y.
            int mappedPosition;
            if (fromPosition > toPosition && toPosition <= position && position < fromPosition) {
                mappedPosition = position + 1;
            } else if (fromPosition < toPosition && fromPosition < position && position <= toPosition) {
                mappedPosition = position - 1;
            } else {
                if (position == fromPosition) {
                    continue;
                }
                mappedPosition = position;
            }

            long itemId = animatorAdapter.getItemId(mappedPosition);
            headItemIds.add(itemId);
        }

        // Rows below the visible area, up to getCount(), get the same mapping and go into
        // tailItemIds.
        for (int position = first + childCount; position < getCount(); position++) {
            int mappedPosition;
            if (fromPosition > toPosition && toPosition <= position && position < fromPosition) {
                mappedPosition = position + 1;
            } else if (fromPosition < toPosition && fromPosition < position && position <= toPosition) {
                mappedPosition = position - 1;
            } else {
                if (position == fromPosition) {
                    continue;
                }
                mappedPosition = position;
            }

            long itemId = animatorAdapter.getItemId(mappedPosition);
            tailItemIds.add(itemId);
        }

    }

    private void runMoveAnimation(int fromPosition, int toPosition) {
        // Touch input stays off until onAnimationsFinished turns it back on.
        setEnabled(false);

        AnimatorListenerAdapter endListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This is the wrapper's own BaseAdapter notification, which autoNotify does not
                // gate, so the list rebinds its children to the new order.
                animatorAdapter.notifyDataSetChanged();
                // Waiting for the next pre-draw lets the list lay out the new children first, so
                // getY in animateChildren returns their final positions. The listener removes
                // itself, so it runs once per move.
                getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        animateChildren();
                        return true;
                    }
                });
            }
        };
        runAnimationAt(fromPosition, toPosition, endListener);
    }

    private void runAnimationAt(int targetPosition, int insertPosition, AnimatorListenerAdapter endListener) {
        final int first = getFirstVisiblePosition();
        final int last = first + getChildCount() - 1;
        // The moved row is faded only if it is on screen; e.g. first=10 with 6 children covers
        // positions 10..15.
        boolean inBounds = targetPosition >= first && targetPosition <= last;

        AnimatorSet animatorSet = new AnimatorSet();
        // hide the move target first
        if (inBounds) {
            final View child = getChildAt(targetPosition - first);

            // Listeners run in the order added: the end listener triggers the refresh first, then
            // the faded view's alpha is set back to 1 so it is not left transparent when reused
            // for another row.
            ObjectAnimator hide = createFadeAnimator(child, false);
            hide.addListener(endListener);
            hide.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    child.setAlpha(1f);
                }
            });
            hide.start();
        } else {
            // just invoke the end listener
            endListener.onAnimationEnd(animatorSet);
        }
    }

    private void animateChildren() {
        // All per-row animators play together in one set, so onAnimationsFinished runs once, after
        // the longest one ends (500 ms either way: a slide, or a 300 ms delay plus a 200 ms fade).
        AnimatorSet animatorSet = new AnimatorSet();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);

            int position = getFirstVisiblePosition() + i;
            // The id comes from the same hashCode used when recording, which ties each new child
            // to its old snapshot.
            long itemId = getItemIdAtPosition(position);

            Animator animator = null;
            // Reset first, since a reused view may still carry alpha 0 from an earlier fade.
            child.setAlpha(1f);
            if (oldYByItemId.containsKey(itemId)) {
                float oldY = oldYByItemId.remove(itemId);
                float newY = child.getY();
                // A row whose y did not change gets no animator.
                if (oldY != newY) {
                    animator = createTranslateAnimator(child, oldY, newY);
                }
            } else if (headItemIds.contains(itemId)) {
                float newY = child.getY();
                // translationY starts at -height - newY, which places the row just above the top
                // edge before it slides down.
                animator = createTranslateAnimator(child, -child.getHeight(), newY);
            } else if (tailItemIds.contains(itemId)) {
                float newY = child.getY();
                // Starts at the list's bottom edge: e.g. list height 800 and newY 600 give
                // translationY 200, which then slides to 0.
                animator = createTranslateAnimator(child, getHeight(), newY);
            } else {
                // invisible before; fade in

                child.setAlpha(0f);
                // Items with no record fade in over 200 ms after a 300 ms delay, ending together
                // with the 500 ms slides.
                animator = createFadeAnimator(child, true);
                animator.setStartDelay(300);
            }

            if (animator != null) {
                animatorSet.play(animator);
            }
        }

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                onAnimationsFinished();
            }
        });
        animatorSet.start();
    }

    private void onAnimationsFinished() {
        // Re-enable touch and restore forwarding, then notify once more so any changes held back
        // during the animation reach the list.
        setEnabled(true);
        animatorAdapter.setAutoNotify(true);
        animatorAdapter.notifyDataSetChanged();
    }

    private ObjectAnimator createFadeAnimator(View target, boolean in) {
        // Fades alpha over 200 ms, 0 to 1 when in is true and 1 to 0 otherwise.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", in ? new float[]{0f, 1f} : new float[]{1f, 0f});
        animator.setDuration(200);
        return animator;
    }

    private ObjectAnimator createTranslateAnimator(View target, float oldY, float newY) {
        // Animates translationY from the old-minus-new offset to 0 over 500 ms: e.g. oldY 300 and
        // newY 100 draw the view at 300 first, then move it to its laid-out 100.
        ObjectAnimator translate = ObjectAnimator.ofFloat(target, "translationY", new float[]{oldY - newY, 0f});
        translate.setDuration(500);
        translate.setInterpolator(interpolator);
        return translate;
    }

    /**
     * Forwards counts, items and views to the wrapped adapter, but reports item hashCodes as
     * stable ids and can hold back forwarded change notifications.
     */
    public static class AnimatorAdapter<T extends ListAdapter> extends BaseAdapter {

        private final T wrappedAdapter;
        private boolean autoNotify = true;

        /**
         * Registered on the wrapped adapter. It forwards changes only while autoNotify is true,
         * but always forwards invalidation.
         */
        private final DataSetObserver dataSetObserver = new DataSetObserver() {

            @Override
            public void onChanged() {
                if (autoNotify) {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        public AnimatorAdapter(T wrappedAdapter) {
            this.wrappedAdapter = wrappedAdapter;
            // This registration ties the wrapper to the wrapped adapter; setAdapter undoes it when
            // the wrapper is replaced.
            wrappedAdapter.registerDataSetObserver(dataSetObserver);
        }

        @Override
        public int getCount() {
            return wrappedAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return wrappedAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            // The item's hashCode is its id, so ids follow items through reordering. Equal
            // hashCodes collide, and a null item throws NullPointerException.
            Object item = wrappedAdapter.getItem(position);
            return item.hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return wrappedAdapter.getView(position, convertView, parent);
        }

        @Override
        public boolean hasStableIds() {
            // Declared stable because the id follows the item rather than its position.
            return true;
        }

        /**
         * Only changes coming from the wrapped adapter are gated; calling notifyDataSetChanged on
         * this wrapper always notifies.
         */
        public void setAutoNotify(boolean autoNotify) {
            this.autoNotify = autoNotify;
        }

        public T getWrappedAdapter() {
            return wrappedAdapter;
        }

    }
}
