/*
 * Static one-line wrappers that forward to RenderNode property setters, TextPaint cursor lookup
 * and the FontFamily and Typeface fallback builders. The three empty methods do nothing when
 * called.
 */
package unnamed;

import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RenderNode;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.text.TextPaint;

/**
 * 渲染节点兼容类
 */
public abstract class RenderNodeCompat {

	public static void setPivotX(RenderNode node, float value) {
		node.setPivotX(value);
	}

	public static void emptyStub() {}

	public static void setPivotY(RenderNode node, float value) {
		node.setPivotY(value);
	}

	public static void setCameraDistance(RenderNode node, float distance) {
		node.setCameraDistance(distance);
	}

	/** 获取 offset 之前的游标位置（从左到右方向） */
	public static int getTextRunCursorBefore(TextPaint textPaint, CharSequence text, int contextEnd, int offset) {
		// The context runs from index 0 to contextEnd and is treated as left-to-right, so offset
		// has to lie between 0 and contextEnd.
		return textPaint.getTextRunCursor(text, 0, contextEnd, false, offset, 2);
	}

	public static FontFamily.Builder createFontFamilyBuilder(Font font) {
		return new FontFamily.Builder(font);
	}

	public static void emptyHook() {}

	public static void setAlpha(RenderNode node, float alpha) {
		node.setAlpha(alpha);
	}

	/**
	 * false tells the node that its content does not overlap, so alpha can be applied without
	 * first drawing to an offscreen layer.
	 */
	public static void disableOverlappingRendering(RenderNode node) {
		node.setHasOverlappingRendering(false);
	}

	/** 获取字符在 TextPaint 中的下一个游标位置（从左到右方向） */
	public static int getTextRunCursorAfter(TextPaint textPaint, CharSequence text, int contextEnd, int offset) {
		return textPaint.getTextRunCursor(text, 0, contextEnd, false, offset, 0);
	}

	public static void setRotationX(RenderNode node, float rx) {
		node.setRotationX(rx);
	}

	public static void enableOverlappingRendering(RenderNode node) {
		node.setHasOverlappingRendering(true);
	}

	public static void noOp() {}

	public static void setScaleY(RenderNode node, float value) {
		node.setScaleY(value);
	}

	/**
	 * A forced compositing layer draws the node offscreen first; the paint's alpha, blend mode and
	 * color filter apply when that layer is drawn, and the paint may be null.
	 */
	public static void enableCompositingLayer(RenderNode node, Paint paint) {
		node.setUseCompositingLayer(true, paint);
	}

	public static void setClipToOutline(RenderNode node, boolean clip) {
		node.setClipToOutline(clip);
	}

	public static void disableCompositingLayer(RenderNode node, Paint paint) {
		node.setUseCompositingLayer(false, paint);
	}

	public static void setClipToBounds(RenderNode node, boolean clip) {
		node.setClipToBounds(clip);
	}

	public static Typeface.CustomFallbackBuilder createCustomFallbackBuilder(FontFamily family) {
		return new Typeface.CustomFallbackBuilder(family);
	}

	/**
	 * Clears any pivot set before, so rotation and scale go back to a pivot at the node's center.
	 */
	public static void resetNodePivot(RenderNode node) {
		node.resetPivot();
	}

	public static void setOutline(RenderNode node, Outline outline) {
		node.setOutline(outline);
	}

	public static void setScaleX(RenderNode node, float scaleX) {
		node.setScaleX(scaleX);
	}
}
