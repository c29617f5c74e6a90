/*
 * Routes view clicks to one of many small UI actions, chosen by the kind byte given at
 * construction. Each case casts target and payload to the types it expects, so a listener built
 * with a kind that does not match its objects throws ClassCastException when clicked. Most cases
 * call back into an owning activity or custom view: they toggle selections, copy text to the
 * clipboard, open sort popups, hide the keyboard or close pickers, and then often ask the owner to
 * refresh its UI. The clicked view passed to onClick is never read.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.selrotec.NativeBaiduManageActivity
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.NativeMyOrdersActivity
import com.selrotec.NativePaywallActivity
import com.selrotec.NativeSelectFilmRollActivity
import com.selrotec.R
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.CameraModelDto
import com.selrotec.data.model.FilmRoll
import com.selrotec.data.model.LensModelDto
import com.selrotec.data.model.LocationInfo
import com.selrotec.data.model.ProductModel
import com.selrotec.data.repository.FilmRollSortOption

/**
 * One listener class serves every action; target and payload are untyped so that each kind can
 * carry its own pair of objects.
 */
class ClickHandler2(
    val target: Any?,
    val payload: Any?,
    val kind: Byte
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Kinds 0 to 20 have their own branches, and any other value falls through to the
        // selected-roll toggle in the else branch.
        when (this.kind.toInt()) {
            // The radio button is checked before the callback runs, so the callback already sees
            // the new checked state.
            0 -> {
                val checkableRadioButton = target as RadioButton

                val pair = payload as ClickCallback

                checkableRadioButton.setChecked(true)
                pair.invoke()
            }

            // Focus is cleared from whatever view holds it before the inset types are hidden
            // through the controller.
            1 -> {
                val baseActivity = target as ComponentActivity

                val windowInsetsController = payload as WindowInsetsControllerCompat

                val currentFocus = baseActivity.getCurrentFocus()
                if (currentFocus != null) {
                    currentFocus.clearFocus()
                }
                windowInsetsController.hide(8)
            }

            // A fixed support address is copied as plain text with the clip label "email"; the
            // cast uses as?, so if no clipboard manager is returned, nothing is copied and nothing
            // is shown.
            2 -> {
                val nativeBaiduManageActivity = target as NativeBaiduManageActivity

                val textView = payload as TextView

                val clipboardManager = nativeBaiduManageActivity.getSystemService("clipboard") as? ClipboardManager
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(
                        ClipData.newPlainText(
                            "email",
                            "support@mail.example"
                        )
                    )
                    // The confirmation text becomes visible only after the clip has been set.
                    textView.visibility = View.VISIBLE
                }
            }

            // The keyboard is hidden before the callback runs, so any UI the callback opens is not
            // covered by the keyboard.
            3 -> {
                val nativeDevelopmentOrderActivity = target as NativeDevelopmentOrderActivity

                val function0 = payload as Function0<*>

                nativeDevelopmentOrderActivity.hideKeyboard()
                function0.invoke()
            }

            // The Compose overlay is built only once: when detailOverlayView is already set,
            // further clicks do nothing.
            4 -> {
                val nativeFilmRollDetailActivity = target as NativeFilmRollDetailActivity

                val filmRollEntity = payload as FilmRollEntity

                if (nativeFilmRollDetailActivity.detailOverlayView == null) {
                    val composeView = ComposeView(nativeFilmRollDetailActivity)
                    // The composition is disposed when the view is detached from the window.
                    composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
                    val introContent = composableLambdaInstance(
                            1659508185,
                            true,
                            FilmRollIntroLambda(
                                nativeFilmRollDetailActivity,
                                filmRollEntity,
                                0.toByte()
                            )
                        )
                    composeView.setContent { introContent.invoke(currentComposer, 0) }
                    // The overlay is stored on the activity before it is attached, which makes the
                    // null check above skip every later click.
                    nativeFilmRollDetailActivity.detailOverlayView = composeView
                    nativeFilmRollDetailActivity.addContentView(
                        composeView,
                        ViewGroup.LayoutParams(
                            -1,
                            -1
                        )
                    )
                }
            }

            5 -> {
                val nativeFilmRollDetailActivity2 = target as NativeFilmRollDetailActivity

                val model = payload as CameraModelDto

                nativeFilmRollDetailActivity2.showCameraModelSheet(model)
            }

            // Here target is a callback, and it receives the FrameLayout payload.
            6 -> {
                (target as (FrameLayout) -> Any?).invoke(payload as FrameLayout)
            }
            // Builds a sort menu anchored on the FrameLayout with four options. The option that
            // equals the view's current sortOption gets the check icon, and the others get a blank
            // icon.
            7 -> {
                val homeRollListView = target as HomeRollListView

                val frameLayout = payload as FrameLayout

                val list = listOf(
                    FilmRollSortOption.BY_CREATED_AT to "按创建时间",
                    FilmRollSortOption.BY_SHOT_AT to "按拍摄时间",
                    FilmRollSortOption.BY_FILM_TYPE to "按胶卷类型",
                    FilmRollSortOption.BY_LOCATION to "按拍摄地点"
                )
                val context = homeRollListView.context
                val createPopupMenuContext = SelrotecUtils4.createPopupMenuContext(context)
                val obtainStyledAttributes =
                    createPopupMenuContext.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary))
                // The check icon's tint comes from the popup theme's primary text colour; the
                // typed array is recycled once the colour has been read.
                val colorStateList = obtainStyledAttributes.getColorStateList(0)
                obtainStyledAttributes.recycle()
                val drawableMutate = ContextCompat.getDrawable(createPopupMenuContext, R.drawable.ms_check_20)
                var checkIcon: Drawable? = null
                if (drawableMutate != null) {
                    // Mutating gives this popup its own drawable state, so tinting it does not
                    // change other users of the same resource.
                    val mutated = drawableMutate.mutate()
                    if (mutated != null) {
                        // When the theme has no colour for the attribute, the icon keeps its own
                        // colours.
                        if (colorStateList != null) {
                            mutated.setTintList(colorStateList)
                        }
                        checkIcon = mutated
                    }
                }
                // A transparent 20dp square gives the unselected rows an icon as well.
                val uncheckIcon = GradientDrawable().apply {
                    setSize(homeRollListView.dp(20), homeRollListView.dp(20))
                    setColor(0)
                }
                val popupMenuBuilder = PopupMenu(createPopupMenuContext, frameLayout)
                // Always show the item icons in the popup
                popupMenuBuilder.setForceShowIcon(true)
                // Each item's id and order are its index in list; for example, the shot-at option
                // is item 1. The same list is passed to BProvider2 along with the view.
                for ((index, entry) in list.withIndex()) {
                    val option = entry.first as FilmRollSortOption

                    val title = entry.second as String

                    (popupMenuBuilder.menu.add(0, index, index, title)).setIcon(
                        if (option == homeRollListView.sortOption) checkIcon else uncheckIcon
                    )
                }
                popupMenuBuilder.setOnMenuItemClickListener(BProvider2(
                    list,
                    homeRollListView,
                    20.toByte()
                ))
                popupMenuBuilder.show()
            }

            // Nothing happens unless the holder is bound to a roll. The holder's selection and
            // cover state are reset first, and then the delete callback receives the roll.
            8 -> {
                val holderState = target as ItemHolderState

                val homeRollListView2 = payload as HomeRollListView

                val roll = holderState.boundRoll
                if (roll != null) {
                    val bool = false
                    holderState.selected = bool
                    holderState.animateCover(
                        0.0f,
                        true
                    )
                    // The adapter drops its reference only when it points at this holder, so a
                    // cover that another holder owns stays tracked.
                    val adapter = homeRollListView2.rollAdapter
                    if (adapter.currentCoverHolder == holderState) {
                        adapter.currentCoverHolder = null
                    }
                    homeRollListView2.onDeleteRollClick.invoke(roll)
                }
            }

            // The picked lens id and display name are reported first, then the keyboard is hidden,
            // and then the picker is closed.
            9 -> {
                val lensPickerView = target as LensPickerView

                val dto = payload as LensModelDto

                lensPickerView.onPicked.invoke(
                    dto.id,
                    dto.displayName
                )
                hideKeyboard(lensPickerView)
                lensPickerView.onClose.invoke()
            }

            // The dialog is dismissed before the permission request starts.
            10 -> {
                val alertDialogHandle = target as AlertDialog
                val locationPickerView = payload as LocationPickerView

                alertDialogHandle.dismiss()
                locationPickerView.onRequestPermission.invoke()
            }

            // Clears the search text and hides the keyboard, using the clear button as the view
            // for hideKeyboard.
            11 -> {
                val locationPickerView2 = target as LocationPickerView

                val imageButton = payload as ImageButton

                locationPickerView2.searchInput.setText("")
                hideKeyboard(imageButton)
            }

            12 -> {
                val locationPickerView3 = target as LocationPickerView

                val locationInfo = payload as LocationInfo

                locationPickerView3.onSelect.invoke(locationInfo)
            }

            // Builds a menu of all SortOrder options. The current order gets " ↑" appended when
            // isSelectionEnabled is true and " ↓" otherwise, and each item gets its own listener
            // that carries its SortOrder and the gallery view.
            13 -> {
                val mediaStoreGalleryView = target as MediaStoreGalleryView

                val imageButton2 = payload as ImageButton

                val context2 = mediaStoreGalleryView.context
                val createPopupMenuContext2 = SelrotecUtils4.createPopupMenuContext(context2)
                val popupMenuBuilder2 = PopupMenu(createPopupMenuContext2, imageButton2)
                for (sortOrder in SortOrder.options) {
                    var str = sortOrder.label
                    if (sortOrder == mediaStoreGalleryView.sortOrder) {
                        str += (if (mediaStoreGalleryView.isSelectionEnabled) " ↑" else " ↓")
                    }
                    val itemAdd = popupMenuBuilder2.menu.add(0, 0, 0, str)
                    itemAdd.setOnMenuItemClickListener(SortOrderMenuClickListener(
                        sortOrder,
                        mediaStoreGalleryView
                    ))
                }
                popupMenuBuilder2.show()
            }

            // Toggles one image. It is removed if it was selected; otherwise it is added only
            // while fewer than selectionLimit images are selected. With a limit of 3 and 3 already
            // selected, tapping a new image leaves the set unchanged, but applySelection is still
            // called.
            14 -> {
                val mediaStoreGalleryView2 = target as MediaStoreGalleryView

                val galleryImage = payload as GalleryImage

                val current = mediaStoreGalleryView2.selectedIds
                // Working on a LinkedHashSet copy keeps the insertion order and leaves the current
                // set untouched until applySelection.
                val mutableSet = LinkedHashSet(current)
                if (!mutableSet.remove(galleryImage.id)) {
                    if (mutableSet.size < mediaStoreGalleryView2.selectionLimit) {
                        mutableSet.add(galleryImage.id)
                    }
                }
                mediaStoreGalleryView2.applySelection(mutableSet)
            }
            // Copies the order string with the clip label "order" and then shows a short toast.
            15 -> {
                val myOrdersActivity = target as NativeMyOrdersActivity
                val str = payload as String
                val clipboardManager = myOrdersActivity.getSystemService("clipboard") as ClipboardManager
                val clipData = ClipData.newPlainText("order", str)
                clipboardManager.setPrimaryClip(clipData)
                Toast.makeText(myOrdersActivity, "已复制", Toast.LENGTH_SHORT).show()
            }
            // Opens the payload URL with an ACTION_VIEW intent. Any exception, such as one thrown
            // when no activity can handle the intent, is caught and ignored, so the click then has
            // no effect.
            16 -> {
                val paywallActivity = target as NativePaywallActivity
                val agreementUrl = payload as String
                try {
                    val uri = Uri.parse(agreementUrl)
                    val openUrlIntent = Intent(Intent.ACTION_VIEW, uri)
                    paywallActivity.startActivity(openUrlIntent)
                } catch (_: Exception) {
                }
            }
            // Stores the chosen product id and then redraws the paywall.
            17 -> {
                val paywallActivity2 = target as NativePaywallActivity
                val productModel = payload as ProductModel
                paywallActivity2.selectedProductId = productModel.id
                paywallActivity2.refreshUi()
            }
            // Hides the keyboard through the button and then runs the picker's dismiss action.
            18 -> {
                val imageButton3 = target as ImageButton

                val resizableHeightView = payload as ScannerPickerView

                hideKeyboard(imageButton3)
                resizableHeightView.dismissAction.invoke()
            }

            // The payload string is forwarded unchanged as the new query.
            19 -> {
                val resizableHeightView2 = target as ScannerPickerView

                val str2 = payload as String

                resizableHeightView2.onQueryChanged.invoke(str2)
            }

            // Clears the pending and error state for one roll id. It then looks up that roll among
            // rollEntities, treating null as empty. If the roll is found and its modelId is not
            // null, the trimmed model id is also removed from requestedModelIds; the UI is
            // refreshed in every case.
            20 -> {
                val selectFilmRollActivity = target as NativeSelectFilmRollActivity

                val str3 = payload as String

                selectFilmRollActivity.pendingRollIds.remove(str3)
                selectFilmRollActivity.errorFlags.put(
                    str3,
                    false
                )
                var obj: FilmRollEntity? = null
                for (next in selectFilmRollActivity.rollEntities ?: emptyList()) {
                    if (next.id == str3) {
                        obj = next
                        break
                    }
                }
                val filmRollEntity2 = obj

                val id = filmRollEntity2?.modelId?.trim()
                if (id != null) {
                    selectFilmRollActivity.requestedModelIds.remove(id)
                }
                selectFilmRollActivity.refreshUi()
            }

            else -> {
                // Toggles the roll's id: remove returns false when the id was absent, and only
                // then is the id added.
                val selectFilmRollActivity2 = target as NativeSelectFilmRollActivity

                val roll2 = payload as FilmRoll

                val id2 = roll2.id
                if (!selectFilmRollActivity2.selectedRollIds.remove(id2)) {
                    selectFilmRollActivity2.selectedRollIds.add(id2)
                }
                selectFilmRollActivity2.refreshUi()
            }
        }
    }
}
