package app.layout;

import paging.PageItem;
import paging.PagedLayoutBase;
import pageviews.PageItemView;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public final class PagedLinearLayout extends PagedLayoutBase {

    public PagedLinearLayout(Context context) {
        super(context);
        childLayoutParams.gravity = 49;
        setLayoutParams(childLayoutParams);
        itemOptionEnabled = true;
        PageItem[] pageItems = this.items;
        if (pageItems != null) {
            int length = pageItems.length;
            for (int i = 0; i < length; i++) {
                pageItems[i].optionEnabled = true;
            }
        }
    }

    @Override
    public final PageItem createPageItem(Context context) {
        return new PageItemView(context, 1);
    }

    public int maxItemHeight = -1;
    public final FrameLayout.LayoutParams childLayoutParams;

    {
        this.childLayoutParams = new FrameLayout.LayoutParams(-1, -2);
    }

    public final int measureOtherChildren(int widthMeasureSpec, int availableHeight, int otherCount, View maximizedItem) {
        int heightSpec;
        if (maximizedItem == null) {
            int divisor = (availableHeight / Math.max(1, otherCount));
            int cap = maxItemHeight == -1 ? View.MeasureSpec.getSize(widthMeasureSpec) : maxItemHeight;
            heightSpec = View.MeasureSpec.makeMeasureSpec(Math.min(cap, divisor), View.MeasureSpec.UNSPECIFIED);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(maximizedItem.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);
        }
        int total = 0;
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            if (child != maximizedItem) {
                int childHeight;
                if (child.getVisibility() == GONE) {
                    childHeight = 0;
                } else {
                    child.measure(widthMeasureSpec, heightSpec);
                    childHeight = child.getMeasuredHeight();
                }
                total += childHeight;
            }
        }
        return total;
    }

    @Override // android.view.ViewGroup, android.view.View
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        int width = right - left;
        int currentTop = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childBottom = currentTop + child.getMeasuredHeight();
                child.layout(0, currentTop, width, childBottom);
                currentTop = childBottom;
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availableHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int itemCount = itemRegistry.getItems().size();
        int totalHeight;
        if (itemCount > 1 && PagedLayoutBase.usesSpotlight(this.spotlightMode, itemCount)) {
            // The spotlighted child is measured first; the others share the remaining height.
            View spotlight = getChildAt(this.spotlightIndex);
            int spotlightHeight = 0;
            if (spotlight != null) {
                int itemHeight = availableHeight / Math.max(1, itemCount);
                int cap = maxItemHeight == -1 ? View.MeasureSpec.getSize(widthMeasureSpec) : maxItemHeight;
                int heightSpec = View.MeasureSpec.makeMeasureSpec(Math.min(cap, itemHeight), View.MeasureSpec.UNSPECIFIED);
                int spotlightHeight2;
                if (spotlight.getVisibility() == GONE) {
                    spotlightHeight2 = 0;
                } else {
                    spotlight.measure(widthMeasureSpec, heightSpec);
                    spotlightHeight = spotlight.getMeasuredHeight();
                    spotlightHeight2 = spotlightHeight;
                }
                availableHeight -= spotlightHeight2;
                itemCount--;
                spotlightHeight = spotlightHeight2;
            }
            totalHeight = spotlightHeight + measureOtherChildren(widthMeasureSpec, availableHeight, itemCount, spotlight);
        } else {
            totalHeight = measureOtherChildren(widthMeasureSpec, availableHeight, itemCount, null);
        }
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), resolveSizeAndState(totalHeight, heightMeasureSpec, 0));
    }
}
