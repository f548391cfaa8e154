/*
 * Adds dividers between the rows of a RecyclerView that uses a LinearLayoutManager, and picks the
 * drawable from each item's view type. getItemOffsets reserves room before each item after the
 * first, and onDrawOver paints the divider. onDrawOver can also draw an extra divider before the
 * first visible child and after the last one. Items whose type is neither account cell nor menu
 * item cell get no space and no divider.
 */
package org.linphone.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.linphone.R;

/**
 * Draws dividers before adapter items.
 * To change margin between items use
 * @see androidx.recyclerview.widget.RecyclerView.LayoutParams#topMargin
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDividerAccounts;
    private Drawable mDividerMenuItems;
    private boolean mShowFirstDivider = false;
    private boolean mShowLastDivider = false;

    public DividerItemDecoration(Drawable dividerAccounts, Drawable dividerMenuItems) {
        mDividerAccounts = dividerAccounts;
        mDividerMenuItems = dividerMenuItems;
    }

    public DividerItemDecoration(Drawable dividerAccounts,
                                 Drawable dividerMenuItems,
                                 boolean showFirstDivider,
                                 boolean showLastDivider) {
        this(dividerAccounts, dividerMenuItems);
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    /**
     * The adapter's view types are layout resource ids, so the two side-menu cell layouts map
     * straight to their drawables. Any other type returns null, which callers treat as "no
     * divider".
     */
    private Drawable getDivider(View view, RecyclerView parent) {
        int nPosition = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int nType = adapter.getItemViewType(nPosition);
        switch (nType) {
            case R.layout.side_menu_account_cell:
                return mDividerAccounts;
            case R.layout.side_menu_item_cell:
                return mDividerMenuItems;
        }
        return null;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        Drawable divider = getDivider(view, parent);
        if (divider == null)
            return;
        // Position 0 gets no offset, and neither does -1 (RecyclerView.NO_POSITION, for a view no
        // longer bound to the adapter). The first item therefore sits flush against the list edge.
        int nPosition = parent.getChildAdapterPosition(view);
        if (nPosition < 1)
            return;
        // The space is reserved on the leading side, along the scroll axis. For example, a divider
        // with an intrinsic height of 2 pushes a vertical item down 2 pixels. For a horizontal
        // list, the intrinsic width shifts the item right.
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            outRect.top = divider.getIntrinsicHeight();
        } else {
            outRect.left = divider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Both drawables must be set. If either is null, nothing is drawn, even for item types
        // whose own drawable exists.
        if (mDividerAccounts == null || mDividerMenuItems == null) {
            super.onDrawOver(c, parent, state);
            return;
        }

        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;

        final int orientation = getOrientation(parent);
        int childCount = parent.getChildCount();

        // Across the scroll axis the divider spans the parent minus its padding. Only the
        // coordinates along the axis change per child.
        if (orientation == LinearLayoutManager.VERTICAL) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
        } else { //horizontal
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }

        // i counts laid-out children, not adapter positions. Starting at 1 skips the first visible
        // child, which may be any item once the list has scrolled.
        for (int i = mShowFirstDivider ? 0 : 1; i < childCount; i++) {
            View child = parent.getChildAt(i);
            Drawable divider = getDivider(child, parent);
            if (divider == null)
                continue;

            int dividerSize;
            if (orientation == LinearLayoutManager.VERTICAL) {
                dividerSize = divider.getIntrinsicHeight();
            } else { //horizontal
                dividerSize = divider.getIntrinsicWidth();
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider starts at the outer edge of the child's top margin and extends
                // dividerSize along the axis. For example, a child top of 100, a margin of 4 and a
                // size of 2 give bounds from 96 to 98.
                top = child.getTop() - params.topMargin;
                bottom = top + dividerSize;
            } else { //horizontal
                left = child.getLeft() - params.leftMargin;
                right = left + dividerSize;
            }

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        // show last divider
        if (mShowLastDivider && childCount > 0) {
            View child = parent.getChildAt(childCount - 1);
            Drawable divider = getDivider(child, parent);
            if (divider == null)
                return;

            int dividerSize;
            if (orientation == LinearLayoutManager.VERTICAL) {
                dividerSize = divider.getIntrinsicHeight();
            } else { //horizontal
                dividerSize = divider.getIntrinsicWidth();
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                top = child.getBottom() + params.bottomMargin;
                bottom = top + dividerSize;
            } else { //horizontal
                left = child.getRight() + params.rightMargin;
                right = left + dividerSize;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Both getItemOffsets and onDrawOver call this, so any other layout manager fails with
     * IllegalStateException at the first layout or draw.
     */
    private int getOrientation(RecyclerView parent) {
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new IllegalStateException(
                    "DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
        return ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
    }


}
