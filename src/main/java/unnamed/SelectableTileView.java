/*
 * Square gallery tile: a center-cropped image fills the frame and a small circular badge sits in
 * its bottom-right corner. setChecked toggles a translucent blue foreground and switches the badge
 * between a filled blue check mark and an empty translucent white disc, while onMeasure forces the
 * height to match the width.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.Unit;

public final class SelectableTileView extends FrameLayout {
   public final MediaStoreGalleryView gallery;
   public final ImageView imageView;
   public final TextView labelView;

   public SelectableTileView(MediaStoreGalleryView galleryView, Context context) {
       super(context);
       this.gallery = galleryView;
       this.imageView = new ImageView(context);
       this.labelView = new TextView(context);
       this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
       // -1 is MATCH_PARENT, so the image covers the whole tile.
       addView(this.imageView, new FrameLayout.LayoutParams(-1, -1));
       // Gravity 17 centers the check mark; style 1 is bold and color -1 opaque white.
       this.labelView.setGravity(17);
       this.labelView.setTextSize(14.0f);
       this.labelView.setTypeface(Typeface.DEFAULT, 1);
       this.labelView.setTextColor(-1);
       TextView textView = this.labelView;
       int rgb = Color.rgb(0, 122, 255);
       int i = Color.rgb(0, 122, 255);
       GradientDrawable gradientDrawable = new GradientDrawable();
       // Shape 1 is an oval, which renders as a circle because the badge gets equal width and
       // height below.
       gradientDrawable.setShape(1);
       gradientDrawable.setColor(rgb);
       gradientDrawable.setStroke(galleryView.dp(1), -1);
       textView.setBackground(gradientDrawable);
       // check badge in the bottom-right corner
       FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(galleryView.dp(24), galleryView.dp(24), 85);
       // Gravity 85 is bottom and right, so these margins inset the badge from those two edges
       // only.
       layoutParams.setMargins(0, 0, galleryView.dp(6), galleryView.dp(6));
       Unit unit = Unit.INSTANCE;
       addView(this.labelView, layoutParams);
   }

   public final void setChecked(boolean z) {
       int iRgb;
       ColorDrawable overlay;
       if (z) {
           int argb = Color.argb(54, 0, 122, 255);
           int i = Color.rgb(0, 122, 255);
           // Alpha 54 of 255 tints the image lightly while keeping it visible.
           overlay = new ColorDrawable(argb);
       } else {
           overlay = null;
       }
       setForeground(overlay);
       TextView textView = this.labelView;
       textView.setVisibility(0);
       textView.setText(z ? "✓" : "");
       if (z) {
           iRgb = Color.rgb(0, 122, 255);
       } else {
           iRgb = Color.argb(155, 255, 255, 255);
       }
       int i = Color.rgb(0, 122, 255);
       GradientDrawable gradientDrawable = new GradientDrawable();
       gradientDrawable.setShape(1);
       gradientDrawable.setColor(iRgb);
       gradientDrawable.setStroke(this.gallery.dp(1), -1);
       textView.setBackground(gradientDrawable);
   }

   @Override // android.view.View
   public final void onMeasure(int i, int i2) {
       // keeps the tile square
       int size = View.MeasureSpec.getSize(i);
       // 1073741824 is MeasureSpec.EXACTLY; a width of 300 gives a tile measured at 300 by 300,
       // whatever height the parent offered.
       int iMakeMeasureSpec = View.MeasureSpec.makeMeasureSpec(size, 1073741824);
       super.onMeasure(iMakeMeasureSpec, iMakeMeasureSpec);
   }
}
