/*
 * FrameLayout that takes its height from one designated view rather than from all of its children.
 * When heightContent is set, that view is measured at the available width, and the layout's height
 * becomes the view's height plus padding. Every child is then forced to exactly the resulting
 * inner size. With no heightContent, it measures like a plain FrameLayout.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import kotlin.ranges.RangesKt;

public final class HeightContentLayout extends FrameLayout {

   public View heightContent;


   public final View getHeightContent() {
      return this.heightContent;
   }

   // The height content decides the height; all children are then measured to the resolved size.
   @Override
   public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      View content = this.heightContent;
      if(content == null) {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      } else {
         int contentWidth = RangesKt.coerceAtLeast(MeasureSpec.getSize(widthMeasureSpec) - this.getPaddingLeft() - this.getPaddingRight(), 0);
         int heightMode = MeasureSpec.getMode(heightMeasureSpec);
         int availableHeight = RangesKt.coerceAtLeast(MeasureSpec.getSize(heightMeasureSpec) - this.getPaddingTop() - this.getPaddingBottom(), 0);
         int contentHeightSpec;
         // Mode 0 is UNSPECIFIED, so the content may grow freely; otherwise AT_MOST caps it at the
         // height left after padding, clamped to 0.
         if(heightMode == 0) {
            contentHeightSpec = MeasureSpec.makeMeasureSpec(0, 0);
         } else {
            contentHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight, Integer.MIN_VALUE);
         }

         content.measure(MeasureSpec.makeMeasureSpec(contentWidth, 1073741824), contentHeightSpec);
         int desiredHeight = Math.max(this.getSuggestedMinimumHeight(), this.getPaddingTop() + content.getMeasuredHeight() + this.getPaddingBottom());
         int measuredWidth = resolveSize(this.getPaddingLeft() + contentWidth + this.getPaddingRight(), widthMeasureSpec);
         // Example: EXACTLY 400 wide, AT_MOST 1000 high, padding 10 on all sides, content
         // measuring 300 high gives content width 380, desired height 320, resolved 320, and
         // children exactly 380 by 300.
         int measuredHeight = resolveSize(desiredHeight, heightMeasureSpec);
         this.setMeasuredDimension(measuredWidth, measuredHeight);
         int childWidth = RangesKt.coerceAtLeast(measuredWidth - this.getPaddingLeft() - this.getPaddingRight(), 0);
         int childHeight = RangesKt.coerceAtLeast(measuredHeight - this.getPaddingTop() - this.getPaddingBottom(), 0);
         int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, 1073741824);
         int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, 1073741824);
         int childCount = this.getChildCount();

         for(int index = 0; index < childCount; ++index) {
            // If heightContent is also a child, it is measured a second time here at the exact
            // final size.
            this.getChildAt(index).measure(childWidthSpec, childHeightSpec);
         }
      }

   }

   /**
    * Only stores the view; the new choice takes effect at the next measure pass.
    */
   public final void setHeightContent(View content) {
      this.heightContent = content;
   }

   public HeightContentLayout(Context context) {
      super(context);
   }
}
