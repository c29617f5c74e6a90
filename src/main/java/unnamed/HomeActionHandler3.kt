/*
 * Dispatches home screen callbacks by branch. Branch 0 takes an Int padding and applies it to the
 * presenter and the activity's listTopPadding. Every other branch takes a roll id, and before
 * leaving the list it saves the first visible anchor, sets pendingRefresh and stores the pending
 * route from scrollAnchorFor(id), so the list position can be restored on return. Branches 1 and 2
 * then open the lab list or the roll detail, branch 3 opens the pending order detail, branch 4
 * launches a development order, and the rest show the action sheet. Branches 3 and 4 look the roll
 * up in the current flow value and do nothing, not even save the scroll, when it is absent.
 */
package unnamed

import android.content.Intent
import com.selrotec.NativeHomeActivity
import com.selrotec.NativeLabListActivity
import com.selrotec.NativePendingOrderDetailActivity
import com.selrotec.data.local.entity.FilmRollEntity

class HomeActionHandler3(
    @JvmField val activity: NativeHomeActivity,
    @JvmField val presenter: HomeRollListView,
    @JvmField val branch: Byte,
) : Function1<Any?, Unit> {

    /**
     * Takes the same values in swapped order and builds the same handler.
     */
    constructor(presenter: HomeRollListView, activity: NativeHomeActivity, branch: Byte) :
        this(activity, presenter, branch)

    override fun invoke(value: Any?) {
        when (branch) {
            0.toByte() -> {
                val padding = value as Int
                presenter.setListTopPadding(padding)
                activity.listTopPadding.value = padding
            }
            1.toByte() -> {
                val id = value as String
                // first is the item index and second the pixel offset within it.
                val a = presenter.firstVisibleAnchor()
                activity.homeScrollIndex = a.first
                activity.homeScrollOffset = a.second
                activity.pendingRefresh = true
                activity.storePendingRoute(presenter.scrollAnchorFor(id))
                activity.startActivity(
                    Intent(activity, NativeLabListActivity::class.java)
                        .putExtra("com.selrotec.extra.LAB_LIST_ROLL_ID", id)
                )
            }
            2.toByte() -> {
                val id = value as String
                val a = presenter.firstVisibleAnchor()
                activity.homeScrollIndex = a.first
                activity.homeScrollOffset = a.second
                activity.pendingRefresh = true
                activity.storePendingRoute(presenter.scrollAnchorFor(id))
                activity.openFilmRollDetail(id)
            }
            3.toByte() -> {
                val id = value as String
                @Suppress("UNCHECKED_CAST")
                val all = (activity.viewModel.filmRollsFlow.flow.value as List<FilmRollEntity>?).orEmpty()
                val roll = all.find { r -> r.id == id }
                // The order number is trimmed and a null becomes empty; for example, an order
                // number of "  " becomes "" and nothing is opened.
                val orderNo = roll?.orderNumber?.trim().orEmpty()
                if (roll != null && orderNo.isNotEmpty()) {
                    val a = presenter.firstVisibleAnchor()
                    activity.homeScrollIndex = a.first
                    activity.homeScrollOffset = a.second
                    activity.pendingRefresh = true
                    activity.storePendingRoute(presenter.scrollAnchorFor(id))
                    // The untrimmed order number and secret select the rolls in all; their ids are
                    // joined by commas, so rolls "a" and "b" give roll_ids_csv "a,b".
                    val bundleOrder = activity.viewModel.allRollsForOrder(roll.orderNumber, roll.secret, all)
                    val labId = roll.labId
                    activity.startActivity(
                        Intent(activity, NativePendingOrderDetailActivity::class.java)
                            .putExtra("order_no", orderNo)
                            .putExtra("roll_ids_csv", bundleOrder.joinToString(",") { it.id })
                            .putExtra("lab_id", labId)
                    )
                }
            }
            4.toByte() -> {
                val id = value as String
                @Suppress("UNCHECKED_CAST")
                val all = (activity.viewModel.filmRollsFlow.flow.value as List<FilmRollEntity>?).orEmpty()
                val roll = all.find { r -> r.id == id }
                // Only the roll's presence is needed here, for its labId.
                if (roll != null) {
                    val a = presenter.firstVisibleAnchor()
                    activity.homeScrollIndex = a.first
                    activity.homeScrollOffset = a.second
                    activity.pendingRefresh = true
                    activity.storePendingRoute(presenter.scrollAnchorFor(id))
                    SelrotecHelpers2.launchDevOrder(activity, id, roll.labId)
                }
            }
            else -> {
                val id = value as String
                val a = presenter.firstVisibleAnchor()
                activity.homeScrollIndex = a.first
                activity.homeScrollOffset = a.second
                activity.pendingRefresh = true
                activity.storePendingRoute(presenter.scrollAnchorFor(id))
                // The scroll is saved before this check, so a restricted roll still stores its
                // position, but pendingSource and the sheet are set only when it is not
                // restricted; the sheet gets handlers for branches 6 to 9.
                if (!activity.isRollProRestricted(id)) {
                    activity.pendingSource = id
                    // A sheet is shown only when none is open (onDismissAction is null or no longer
                    // showing) and the activity is valid, so repeated taps never stack sheets.
                    if (activity.onDismissAction?.isShowing != true && AppUtils.isActivityValid(activity)) activity.onDismissAction = BottomSheetHelper.showBottomSheet(
                        activity, SelrotecUtils3.isDarkTheme(activity),
                        HomeActionHandler(activity, 6.toByte()),
                        HomeActionHandler(activity, 7.toByte()),
                        HomeActionHandler(activity, 8.toByte()),
                        HomeActionHandler(activity, 9.toByte()),
                    )
                }
            }
        }
    }
}
