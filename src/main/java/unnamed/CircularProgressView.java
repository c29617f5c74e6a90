/*
 * Draws a ring-shaped progress indicator: a full-circle track with a rounded arc over it. The arc
 * shows either a determinate fraction or a fixed three-quarter arc that spins. The setters store
 * state and request a redraw, and onDraw recomputes the geometry from the current size on every
 * frame. In indeterminate mode onDraw drives the spin itself, setting the view's rotation from the
 * clock and invalidating again, so no animator is involved.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.selrotec.NativePhotoDetailActivity;

import kotlin.ranges.RangesKt;

public final class CircularProgressView extends View {
   public final RectF arcBounds;
   public final Paint trackPaint;
   public final Paint progressPaint;
   /**
    * Stroke thickness in pixels, 4 dp scaled by screen density; onDraw applies it to both paints
    * and replaces the 4-pixel width set below.
    */
   public final float strokeWidth;
   public boolean indeterminate;
   public float progress;

   public CircularProgressView(NativePhotoDetailActivity context) {
      super(context);
      this.arcBounds = new RectF();
      Paint paint = new Paint(1);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(1303030442);
      paint.setStrokeWidth(4.0F);
      this.trackPaint = paint;
      Paint progress = new Paint(1);
      progress.setStyle(Paint.Style.STROKE);
      progress.setColor(-1);
      progress.setStrokeWidth(4.0F);
      progress.setStrokeCap(Paint.Cap.ROUND);
      this.progressPaint = progress;
      this.strokeWidth = this.getResources().getDisplayMetrics().density * 4.0F;
   }

   public final boolean getIndeterminate() {
      return this.indeterminate;
   }

   public final float getProgress() {
      return this.progress;
   }

   @Override
   public final void onDraw(Canvas canvas) {
      // Fails with a NullPointerException on a null canvas before anything is drawn.
      canvas.getClass();
      super.onDraw(canvas);
      float x = (float)this.getWidth() / (float)2;
      float y = (float)this.getHeight() / (float)2;
      // The radius uses the width only and is pulled in by half the stroke so the ring's outer
      // edge meets the view edge; e.g. width 100 px at density 2 gives stroke 8 and radius 46, so
      // the bounds span 4 to 96.
      float radius = (float)this.getWidth() / (float)2 - this.strokeWidth / (float)2;
      this.arcBounds.set(x - radius, y - radius, x + radius, y + radius);
      this.trackPaint.setStrokeWidth(this.strokeWidth);
      this.progressPaint.setStrokeWidth(this.strokeWidth);
      canvas.drawArc(this.arcBounds, 0.0F, 360.0F, false, this.trackPaint);
      // The arc starts at the top (-90 degrees) and sweeps clockwise; progress 0.25 gives 90
      // degrees, while progress 0 gives 0 and the check below skips the arc.
      float sweepAngle = this.indeterminate ? 270.0F : this.progress * (float)360;
      if (sweepAngle > (float)0) {
         canvas.drawArc(this.arcBounds, -90.0F, sweepAngle, false, this.progressPaint);
      }

      if (this.indeterminate) {
         // One full turn per second
         this.setRotation((float)(System.currentTimeMillis() % 1000L) / 1000.0F * (float)360);
         // Invalidating from inside onDraw keeps frames coming while indeterminate; e.g. a clock
         // ending in 250 ms gives a rotation of 90 degrees.
         this.invalidate();
      } else {
         this.setRotation(0.0F);
      }

   }

   public final void setIndeterminate(boolean value) {
      if (this.indeterminate == value) {
         return;
      }

      this.indeterminate = value;
      this.invalidate();
   }

   public final void setProgress(float progress) {
      // The value is clamped to 0..1. While indeterminate it is stored but no redraw is requested,
      // because the spinning arc ignores it and is already redrawing itself.
      this.progress = RangesKt.coerceIn(progress, 0.0F, 1.0F);
      if (!this.indeterminate) {
         this.invalidate();
      }

   }
}
