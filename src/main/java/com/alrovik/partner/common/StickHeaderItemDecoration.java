/*
 * On each draw, after the list's children are drawn, finds the adapter position of the list's
 * first child and asks the adapter for that row's section header. It inflates and binds a fresh
 * header view, measures and lays it out to the list's width, and draws it at the top of the
 * canvas. If the row under the header's bottom edge is itself a header, the canvas is shifted up
 * first, so the incoming header pushes the stuck one out. The adapter supplies the layout, the
 * binding and the header test through StickyHeaderInterface.
 */
package com.alrovik.partner.common;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the header of the section at the top of a list drawn over it; the next section's header
 * pushes it up as it arrives.
 */
public class StickHeaderItemDecoration extends RecyclerView.ItemDecoration {

    /** What an adapter holding both headers and items tells the decoration. */
    public interface StickyHeaderInterface {
        /** Position of the header of the section holding itemPosition, or -1 when none. */
        default int getHeaderPositionForItem(int itemPosition) {
            // Walks back from itemPosition to the nearest header. A header position returns
            // itself, and the walk is linear in the distance.
            for (int i = itemPosition; i >= 0; i--) if (isHeader(i)) return i;
            return -1;
        }

        int getHeaderLayout(int headerPosition);

        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);
    }

    private final StickyHeaderInterface listener;

    public StickHeaderItemDecoration(@NonNull StickyHeaderInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        View topChild = parent.getChildAt(0);
        // Nothing to draw for an empty list.
        if (topChild == null) return;
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        // The child may have no adapter position, for example while it is being removed.
        if (topChildPosition == RecyclerView.NO_POSITION) return;
        int headerPos = listener.getHeaderPositionForItem(topChildPosition);
        if (headerPos < 0) return;
        // A new header view is inflated and bound on every draw.
        View header = LayoutInflater.from(parent.getContext()).inflate(listener.getHeaderLayout(headerPos), parent, false);
        listener.bindHeaderData(header, headerPos);
        fixLayoutSize(parent, header);
        // After fixLayoutSize lays the header out at the origin, its bottom equals its measured
        // height.
        View childInContact = getChildInContact(parent, header.getBottom(), headerPos);
        // save and restore keep the translation from affecting anything drawn on the canvas later.
        c.save();
        if (childInContact != null && listener.isHeader(parent.getChildAdapterPosition(childInContact))) {
            // With a header 48 pixels high and the next header's top at 30, the canvas moves by
            // -18, so the stuck header's bottom meets the incoming header's top.
            c.translate(0, childInContact.getTop() - header.getHeight());
        }
        header.draw(c);
        c.restore();
    }

    /** The child under the header's bottom edge, other than the header's own row. */
    private View getChildInContact(RecyclerView parent, int contactPoint, int currentHeaderPos) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The child must span the line y = contactPoint. The stuck header's own row is skipped
            // so it is not mistaken for an incoming one.
            if (child.getBottom() > contactPoint && child.getTop() <= contactPoint
                    && parent.getChildAdapterPosition(child) != currentHeaderPos) {
                return child;
            }
        }
        return null;
    }

    private void fixLayoutSize(ViewGroup parent, View view) {
        // Width is exactly the list's width, and height is unspecified so the header takes its
        // natural height. getChildMeasureSpec then subtracts the padding and applies the header's
        // own layout params.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);
        view.measure(childWidth, childHeight);
        // Laid out at the origin, so it draws at the top of the canvas unless translated.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
