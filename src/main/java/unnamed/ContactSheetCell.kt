/*
 * Draws one bitmap in a cell, scaled to the container width less spacing on each side, and decides
 * from the scaled height whether it is taller than the cell. The caller owns four states: drag
 * offset, drag position, dragging flag and pan. Effects, the drawer and three pointer handlers all
 * share these same holders, so a change from one gesture reaches the rest. Pointer blocks restart
 * only when their geometry keys change. Values that are not keys reach them through
 * rememberUpdatedState holders.
 */
package unnamed

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun BoxWithConstraintsScope.ContactSheetCell(
	density: Density,
	bitmap: Bitmap,
	isSelected: Boolean,
	index: Int,
	onSelect: (Boolean) -> Unit,
	dragOffset: MutableFloatState,
	dragPosition: MutableState<Offset>,
	isDragging: MutableState<Boolean>,
	pointerState: CoroutineScope,
	panState: MutableState<Offset?>
) {
	val spacingPx = with(density) {
		CellSpacing.spacing.toPx()
	}
	// Both container sizes are kept at one pixel or more, so zero constraints still give positive
	// sizes for the later comparisons.
	val containerWidthPx = with(density) {
		maxWidth.toPx()
	}.coerceAtLeast(1f)
	val containerHeightPx = with(density) {
		maxHeight.toPx()
	}.coerceAtLeast(1f)

	// For example, width 1080 with 16 px spacing gives 1080 - 32 = 1048.
	val drawWidth = (containerWidthPx - (2 * spacingPx)).coerceAtLeast(1f);
	val aspectRatio = if (bitmap.width > 0) bitmap.width.toFloat() / bitmap.height.coerceAtLeast(1) else 1f;
	// Height keeps the bitmap's proportions at drawWidth. A 1000x3000 bitmap at 1048 gives 3144.
	// With zero width it falls back to the container height, which is not greater than itself, so
	// neither flag below is set.
	val bitmapHeight = if (bitmap.width > 0) drawWidth * bitmap.height / bitmap.width else containerHeightPx.coerceAtLeast(1f)
	val isLongSheet = bitmapHeight > containerHeightPx
	// Overflow needs more than one pixel past the cell, while long needs only any excess. A height
	// of 2000.5 in a 2000 cell is long but not overflowing.
	val isBitmapOverflowing = bitmapHeight > (containerHeightPx + 1f)

	// The keys include the live drag offset and position, so each drag change cancels this effect
	// and runs the gesture lambda again.
	LaunchedEffect(
		isSelected,
		index,
		spacingPx,
		isLongSheet,
		dragOffset.floatValue,
		OffsetUtils.readOffset(dragPosition),
		bitmap,
		containerWidthPx,
		containerHeightPx,
		drawWidth,
		bitmapHeight
	) {
		// The drag report goes on as its direction flag, the only part onSelect takes.
		DragGestureLambda({ onSelect(it.reverse) }, index, spacingPx, isLongSheet, dragOffset, dragPosition)()
	}

	// Latest values for the long-running pointer handlers
	val currentDragOffset = rememberUpdatedState(dragOffset.floatValue)
	val currentDragPosition = rememberUpdatedState(dragPosition.value)
	val currentIsDragging = rememberUpdatedState(isDragging.value)
	val currentIsLongSheet = rememberUpdatedState(isLongSheet)
	val currentIsBitmapOverflowing = rememberUpdatedState(isBitmapOverflowing)

	// Also keyed on selection, so selecting or deselecting the cell logs the fit again even when
	// the geometry is unchanged.
	LaunchedEffect(bitmap, drawWidth, bitmapHeight, containerWidthPx, containerHeightPx, isSelected) {
		PreviewFitLogger(bitmap, drawWidth, bitmapHeight, containerWidthPx, containerHeightPx).log()
	}

	LaunchedEffect(
		bitmap,
		bitmapHeight,
		containerHeightPx,
		isBitmapOverflowing
	) {
		LongSheetPreviewLogger(bitmap, drawWidth, bitmapHeight, containerWidthPx, containerHeightPx, isBitmapOverflowing).log()
	}

	// This effect runs again only when dragging starts or stops. It gets the state holders
	// themselves rather than their current values.
	LaunchedEffect(isDragging.value) {
		PreviewZoomLogger(isLongSheet, isBitmapOverflowing, isDragging, dragOffset, dragPosition).log()
	}

	LaunchedEffect(
		containerWidthPx,
		containerHeightPx,
		drawWidth,
		bitmapHeight,
		isBitmapOverflowing,
		dragOffset.floatValue
	) {
		// The effect's own coroutine scope is passed in, so the animation is cancelled with it
		// whenever the size, overflow or drag offset keys change.
		AnimateOffsetCoroutine(
			containerWidthPx,
			containerHeightPx,
			drawWidth,
			bitmapHeight,
			isBitmapOverflowing,
			dragPosition,
			dragOffset
		)(this)
	}

	// The gesture Box comes after the Column, so it sits above the Canvas and gets pointer events
	// first.
	Box(
		modifier = Modifier.fillMaxSize(),
		contentAlignment = Alignment.TopCenter
	) {

		//  RENDERING LAYER: Vertical Column for Top-down alignment
		Column(
			modifier = Modifier.fillMaxSize(),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.CenterHorizontally
		) {

			Canvas(modifier = Modifier.fillMaxSize()) {
				PreviewDrawer(
					isLongSheet,
					isBitmapOverflowing,
					bitmap,
					drawWidth,
					bitmapHeight,
					dragOffset,
					dragPosition
				)(this)
			}
		}

		//  INTERACTION LAYER: gesture handling
		Box(
			modifier = Modifier
				.fillMaxSize()
				.pointerInput(
					bitmap,
					containerWidthPx,
					containerHeightPx,
					drawWidth,
					bitmapHeight,
					isBitmapOverflowing
				) {
					// Both the updated-state snapshots and the writable drag states are handed
					// over. Offset, position and overflow can then be read fresh without a
					// restart, while writes still go to the shared holders.
					with(TapGestureHandler(
						currentDragOffset,
						currentDragPosition,
						currentIsBitmapOverflowing,
						pointerState,
						panState,
						containerWidthPx,
						containerHeightPx,
						drawWidth,
						bitmapHeight,
						dragOffset,
						dragPosition,
						isDragging
					)) { invoke() }
				}

				.pointerInput(
					bitmap,
					containerWidthPx,
					containerHeightPx,
					drawWidth,
					bitmapHeight,
					isBitmapOverflowing
				) {
					// Overflow is passed as a plain value. It stays current because
					// isBitmapOverflowing is a key of this block, so the block restarts when it
					// changes.
					with(DragGestureHandler2(
						isBitmapOverflowing,
						currentDragOffset,
						currentDragPosition,
						containerWidthPx,
						containerHeightPx,
						drawWidth,
						bitmapHeight,
						panState,
						dragPosition,
					)) { invoke() }
				}

				.pointerInput(
					bitmap,
					containerWidthPx,
					containerHeightPx,
					drawWidth,
					bitmapHeight,
					isBitmapOverflowing
				) {
					// Neither isLongSheet nor isDragging is a key here, so this handler reads them
					// only through their updated-state holders.
					with(TapPointerHandler(
						currentDragOffset,
						currentDragPosition,
						drawWidth,
						bitmapHeight,
						containerWidthPx,
						currentIsBitmapOverflowing,
						containerHeightPx,
						currentIsLongSheet,
						currentIsDragging,
						panState,
						dragOffset,
						dragPosition,
						isDragging
					)) { invoke() }
				}

		)
	}
}
