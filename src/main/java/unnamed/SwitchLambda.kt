/*
 * Packs many one-argument callbacks into one class: the `kind` byte picks a branch in `invoke`,
 * which casts the captured `arg1`–`arg4` and the argument `p0` to the types that branch needs. A
 * `kind` paired with the wrong types fails with ClassCastException. Kinds 0–4, 13, 14 and any
 * value reached by the else branch throw UnsupportedOperationException. The other kinds build
 * Android views or update shared `Ref` holders for activities: SKU buttons, a shoot-date label,
 * tag lists, a notes dialog, photo opening, order rows, location updates and scanner-model
 * options. The secondary constructors only reorder their parameters into the fixed field slots.
 */
package unnamed

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.selrotec.NativeConfirmOrderActivity
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.NativeMyOrdersActivity
import com.selrotec.NativePhotoDetailActivity
import com.selrotec.NativeSelectFilmRollActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.LabSkuInfoDto
import com.selrotec.data.model.LabStoreSpuDto
import com.selrotec.data.model.LocationInfo
import com.selrotec.data.model.MyOrderDto
import com.selrotec.data.model.OrderItemDto
import com.selrotec.data.model.Photo
import com.selrotec.data.model.pendingSkuSubtitleLine

import androidx.compose.animation.core.AnimationScope
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.lazy.layout.LazyLayoutPrefetchState
import androidx.compose.foundation.lazy.layout.PrefetchScheduler
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuSession
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.compose.ui.layout.SubcomposeLayoutState
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.ImeOptions
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TextInputService

import kotlin.jvm.internal.Ref

/**
 * One-argument callback whose behaviour is chosen by [kind]; [arg1] to [arg4] hold the captured values.
 */
class SwitchLambda private constructor(
	@JvmField val kind: Byte,
	@JvmField val arg1: Any?,
	@JvmField val arg2: Any?,
	@JvmField val arg3: Any?,
	@JvmField val arg4: Any?
) : (Any?) -> Any? {

	/**
	 * Moves `function` into `arg1` and keeps `arg2`–`arg4` in their own slots.
	 */
	constructor(arg2: Any?, arg3: Any?, arg4: Any?, function: Function1<*, *>, kind: Byte) :
		this(kind, function, arg2, arg3, arg4)

	constructor(arg1: Any?, arg2: Any?, arg3: Any?, arg4: Any?, kind: Byte) :
		this(kind, arg1, arg2, arg3, arg4)

	/**
	 * Fixes `kind` at 0, so `invoke` on such an instance takes the first branch, which throws.
	 */
	constructor(arg3: Function0<*>, arg1: Function1<*, *>, arg2: Function1<*, *>, arg4: Function0<*>) :
		this((0).toByte(), arg1, arg2, arg3, arg4)

	/**
	 * Fixes `kind` at 15, which is handled by the else branch of `invoke`.
	 */
	constructor(arg3: Function0<*>, arg4: Function0<*>, arg1: Any, arg2: Any) :
		this((15).toByte(), arg1, arg2, arg3, arg4)

	/**
	 * Branches are matched by exact byte value, and every value not listed, negative ones
	 * included, goes to the else branch.
	 */
	@Suppress("UNCHECKED_CAST")
	public override fun invoke(p0: Any?): Any? { return when (kind) {
		(0).toByte() -> throw UnsupportedOperationException("library-internal: AnchoredDraggableState.animateTo")
		(1).toByte() -> throw UnsupportedOperationException("library-internal: CoreTextFieldKt.TextFieldFocusModifier")
		(2).toByte() -> throw UnsupportedOperationException("library-internal: AnnotatedStringKt.mapEachParagraphStyle")
		(3).toByte() -> throw UnsupportedOperationException("library-internal: LazyLayoutPrefetcherKt.LazyLayoutPrefetcher")
		(4).toByte() -> throw UnsupportedOperationException("library-internal: MouseWheelScrollingLogic.animateMouseWheelScroll")
		(5).toByte() -> {
			// Kind 5 adds one tappable button per SKU to the `WrapLayout` passed as `p0`, in list
			// order.
			val skus = this.arg1 as List<LabSkuInfoDto>
			val activity = this.arg2 as NativeConfirmOrderActivity
			val selected = this.arg3 as SelectedSku?
			val baseSpu = this.arg4 as LabStoreSpuDto
			val spuWrap = p0 as WrapLayout

			for (variant in skus) {
				// When `selected` is null, this is false for every variant, so no button is
				// highlighted.
				val isSelected = selected?.skuId == variant.id
				// The click action is built once per variant with kind 7 and is run by the
				// listener set below.
				val ref = QuadCaptureLambda(selected, variant, baseSpu, activity, (7).toByte())
				val th = ThemeResolver.resolve(activity)
				// Gives 10 dp side padding and 6 dp top and bottom padding.
				val variantPad = activity.dpToPx(10)
				val btn = LinearLayout(activity).apply {
					orientation = LinearLayout.VERTICAL
					setPadding(variantPad, activity.dpToPx(6), variantPad, activity.dpToPx(6))
					background = activity.createRoundedBackground(isSelected, th)
					setOnClickListener { ref() }

					val nameText = activity.createTextView(
						11f,
						if (isSelected) th.accent else th.textPrimary,
						TextWeight.Regular,
						LabDisplayHelper.skuLabel(variant)
					)
					addView(nameText)

					// The price depends on `activity.isSubmitting`; a null result adds no price
					// line, so the button shows only the name.
					val priceCents = variant.unitPriceCentsForProBuyer(activity.isSubmitting)
					if (priceCents != null) {
						val priceText = LabDisplayHelper.formatPrice(
							priceCents.toInt()
						)
						val priceColor = if (isSelected) th.accent else th.textSecondary
						val subText = activity.createTextView(
							10f,
							priceColor,
							TextWeight.Regular,
							priceText
						).apply { setPadding(0, activity.dpToPx(2), 0, 0) }
						addView(subText)
					}
				}
				spuWrap.addView(btn)
			}
			Unit
		}
		(6).toByte() -> {
			// Kind 6 stores the larger of `p0` and `latest.element` in `earliest.element`, for
			// example latest 1000 and date 500 give 1000, while date 2000 gives 2000.
			val earliest = this.arg1 as Ref.LongRef
			val latest = this.arg2 as Ref.LongRef
			val activity = this.arg3 as NativeFilmRollDetailActivity
			val endValue = this.arg4 as Ref.ObjectRef<*>
			val date = p0 as Long
			if (date < latest.element) earliest.element = latest.element else earliest.element = date
			// A null `endValue.element` throws UninitializedPropertyAccessException before any
			// text is set.
			DelayHelper.setRegularText(
				activity.textStyler,
				(endValue.element
					?: throw UninitializedPropertyAccessException("lateinit property endValue has not been initialized")) as TextView,
				NativeFilmRollDetailActivity.formatShootDate(earliest.element)
			)
			Unit
		}
		(7).toByte() -> {
			// Kind 7 appends `p0` only when it is not already in `tags`, so duplicates are
			// ignored, but the list is rebuilt either way.
			val tags = this.arg2 as MutableList<Any?>
			val localNotes = this.arg3 as Ref.ObjectRef<*>
			val tagSection = this.arg4 as LinearLayout
			val rebuildTagList = this.arg1 as Function1<Any, Unit>
			if (!tags.contains(p0)) {
				tags.add(p0)
			}
			// Passes `arg1` back in, so the rebuilt list can call this same callback again.
			NativeFilmRollDetailActivity.rebuildTagList(localNotes, tagSection, tags, rebuildTagList)
			Unit
		}
		(8).toByte() -> {
			// Kind 8 fills the notes dialog builder passed as `p0`, choosing between two titles by
			// whether the roll already has non-blank notes.
			val film = this.arg1 as FilmRollEntity
			val editNotesDialog = this.arg2 as Ref.ObjectRef<TextView?>
			val dialogRef = this.arg3 as Ref.ObjectRef<*>
			val activity = this.arg4 as NativeFilmRollDetailActivity
			val fb = p0 as DetailFormUtils
			val title = if (!film.notes.isNullOrBlank()) "修改备注" else "添加备注"
			fb.setTitle(title)

			val notesInput = fb.addTextInput()
			notesInput.text = film.notes ?: ""
			// Keeps the input view in the shared ref so the save action created below can read the
			// edited text later.
			editNotesDialog.element = notesInput
			fb.addDivider()
			// The first action works on `dialogRef` alone; the second also gets the activity, the
			// film and the input ref.
			fb.addActionButtons(
				RefLambda(dialogRef, (3).toByte()),
				QuadCaptureLambda(activity, film, editNotesDialog, dialogRef, (8).toByte())
			)
			Unit
		}
		(9).toByte() -> {
			val activity = this.arg1 as NativeFilmRollDetailActivity
			val photo = this.arg2 as Photo
			val rollName = this.arg3 as String
			val holder = this.arg4 as PhotoViewHolder3
			val img = p0 as ImageView
			// Both transition fields are cleared before the detail screen is opened.
			activity.transitionTarget = null
			activity.transitionSource = null
			activity.openPhotoDetail(photo, img, rollName, holder.renderMode)
			Unit
		}
		(10).toByte() -> {
			val activity = this.arg1 as NativeMyOrdersActivity
			val item = this.arg2 as OrderItemDto
			val order = this.arg3 as MyOrderDto
			val th = this.arg4 as ThemeColors
			val card = p0 as LinearLayout
			val labId = order.labId
			// Only the exact id "selrotec-c200" uses the bundled drawable. Other ids use the cover
			// URL of the first matching film model, and a null URL is passed on when no model
			// matches or its URL is blank.
			val is35 = item.filmModelId == "selrotec-c200"
			val coverUrl = item.filmModelId?.let { id ->
				activity.filmModels.firstOrNull { it.id == id }?.coverUrl?.takeIf { it.isNotBlank() }
			}

			val row = LinearLayout(activity).apply {
				orientation = LinearLayout.HORIZONTAL
				setPadding(activity.dp(16), activity.dp(12), activity.dp(16), activity.dp(12))
				layoutParams = LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
				)
			}

			val thumb = ImageView(activity).apply {
				scaleType = ImageView.ScaleType.CENTER_CROP
				layoutParams = LinearLayout.LayoutParams(
					activity.dp(42),
					activity.dp(42)
				).apply { rightMargin = activity.dp(12) }
				clipToOutline = true
				// Clips the thumbnail to the outline that `RoundedOutline` supplies, with 4 passed
				// to it.
				outlineProvider = RoundedOutline(activity, 4, (0).toByte())
				if (is35) {
					setImageResource(com.selrotec.R.drawable.filmerc200)
				} else {
					activity.loadCover(this, coverUrl)
				}
			}
			row.addView(thumb)

			val lines = LinearLayout(activity).apply {
				orientation = LinearLayout.VERTICAL
				// Zero width with weight 1 lets the text column take the space left between the
				// thumbnail and the price.
				layoutParams = LinearLayout.LayoutParams(
					0,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					1f
				)
			}

			val filmName = OrderItemNames.displayName(item, activity.filmModels)
			lines.addView(NativeMyOrdersActivity.createTextView(activity, filmName, 14f, TextWeight.Semibold, th.textPrimary).apply {
				includeFontPadding = false
			})
			lines.addView(NativeMyOrdersActivity.createTextView(activity, item.pendingSkuSubtitleLine(labId), 10f, TextWeight.Regular, th.textPrimary).apply {
				maxLines = 2
				setPadding(0, activity.dp(4), 0, 0)
			})
			row.addView(lines)

			// The price cell is added only when `priceCents` is non-null.
			item.priceCents?.let { cents ->
				row.addView(NativeMyOrdersActivity.createTextView(activity, NativeMyOrdersActivity.formatPrice(cents), 14f, TextWeight.Semibold, th.textPrimary).apply {
					includeFontPadding = false
					layoutParams = LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT
					).apply { leftMargin = activity.dp(12) }
				})
			}

			card.addView(row)
			Unit
		}
		(11).toByte() -> {
			val updatedPhoto = this.arg1 as Ref.ObjectRef<Photo>
			val activity = this.arg2 as NativePhotoDetailActivity
			val allPhotos = this.arg3 as Ref.ObjectRef<*>
			val rollName = this.arg4 as Ref.ObjectRef<*>
			val loc = p0 as LocationInfo
			// Kind 11 replaces the held photo with a copy carrying the new location, then rebinds,
			// refreshes the location section and shows a toast.
			updatedPhoto.element = updatedPhoto.element.copy(shootingLocation = loc)
			activity.bindPhoto(updatedPhoto.element)
			NativePhotoDetailActivity.refreshLocationSection(
				activity,
				updatedPhoto,
				allPhotos,
				rollName
			)
			Toast.makeText(activity, "位置已更新", Toast.LENGTH_SHORT).show()
			Unit
		}
		(12).toByte() -> {
			// In kind 12 the leading row is checked only when `selectedModelId` is empty, and each
			// model row is checked on exact equality, for example models ["A","B"] with "B"
			// selected check only B.
			val selectedModelId = this.arg1 as String
			val models = this.arg2 as List<String>
			val activity = this.arg3 as NativeSelectFilmRollActivity
			val labId = this.arg4 as String
			val s = p0 as DetailFormUtils
			s.setTitle("扫描仪型号")
			s.addOptionRow(
				"去选择",
				selectedModelId.isEmpty(),
				com.selrotec.R.drawable.ms_check_20,
				20,
				null,
				null,
				PairCaptureLambda(activity, labId, (15).toByte())
			)
			s.addSpacer(20)
			for (m in models) {
				s.addOptionRow(
					m,
					selectedModelId == m,
					com.selrotec.R.drawable.ms_check_20,
					20,
					null,
					null,
					TripleCaptureLambda(activity, labId, m, (23).toByte())
				)
			}
			Unit
		}
		(13).toByte() -> throw UnsupportedOperationException("library-internal: NavController.navigate")
		(14).toByte() -> throw UnsupportedOperationException("library-internal: TextFieldSelectionState.contextMenuBuilder")
		else -> throw UnsupportedOperationException("library-internal: TextFieldSelectionState.textToolbar")
	} }
}
