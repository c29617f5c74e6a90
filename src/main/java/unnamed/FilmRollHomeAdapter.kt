/*
 * Feeds a RecyclerView of home-screen film rolls from the flat rows list, which mixes an
 * empty-state message, section headers and roll cards, each with its own view type and a stable id
 * taken from the row's key. Binding a roll card restyles it from the card's theme, builds a title
 * from the matched film model, and picks one action button from the roll's lab and order fields
 * before calling the card's own bind. Scroll handling calls prefetchRows, which gathers roll rows
 * just outside the visible range and queues cover and thumbnail loads, skipping the work when that
 * window is unchanged. The host holds lastStateKey. currentCoverHolder points at one item holder
 * at most and is cleared when that holder is rebound to another roll or recycled.
 */
package unnamed

import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrotec.data.model.FilmModel
import java.util.Locale

/**
 * The host supplies colours, dp conversion, row helpers, navigation and the prefetch state key.
 * Binding reads labs and photoLabels at that moment, so they should be assigned before a change is
 * notified.
 */
class FilmRollHomeAdapter(val host: HomeRollListView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every position-based method indexes this list directly, so replacing it has to be followed
     * by a notify call to keep RecyclerView positions in step.
     */
    var rows: List<HomeRollListView.SectionBase> = emptyList()
    /**
     * Film models matched against each roll for its title, its cover source and its row signature.
     */
    var labs: List<FilmModel> = emptyList()
    /**
     * Keyed by photo id. The value is passed as cloudThumbUrl when thumbnails are prefetched and
     * is folded into row signatures, so a label change alters the signature.
     */
    var photoLabels: Map<String, String> = emptyMap()
    var pendingRows: List<HomeRollListView.SectionBase> = emptyList()
    var isCompact: Boolean = host.isDarkMode()
    var scrolling: Boolean = false
    var pendingRefresh: Boolean = false
    var lastQuery: String? = null
    /**
     * Cleared whenever the referenced holder is rebound to a different roll or recycled, so it
     * never outlives that holder's current roll.
     */
    var currentCoverHolder: ItemHolderState? = null

    companion object {
        /**
         * Identity of a row: every empty message shares the key "empty", sections use their id and
         * roll items their roll id. prefetchRows joins these keys to detect an unchanged prefetch
         * window.
         */
        fun rowKeyOf(row: HomeRollListView.SectionBase): String {
            return when (row) {
                is HomeRollListView.EmptyMessage -> "empty"
                is HomeRollListView.Section -> row.sectionId
                is HomeRollListView.RollItem -> row.roll.id
            }
        }
    }

    init {
        // Stable ids let RecyclerView match holders across data changes through getItemId, so each
        // row must keep one id however its position moves.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int = rows.size

    /**
     * Section and roll ids are Int hashCodes widened to Long, so they stay within the Int range.
     * Long.MIN_VALUE + 1 lies outside that range and cannot collide with them.
     */
    override fun getItemId(position: Int): Long {
        return when (val row = rows[position]) {
            is HomeRollListView.EmptyMessage -> Long.MIN_VALUE + 1
            is HomeRollListView.Section -> row.sectionId.hashCode().toLong()
            is HomeRollListView.RollItem -> row.roll.id.hashCode().toLong()
        }
    }

    /**
     * These numbers must agree with onCreateViewHolder: 2 builds a roll card, 3 a section header,
     * and any other value (here only 1) the empty-message card.
     */
    override fun getItemViewType(position: Int): Int {
        return when (rows[position]) {
            is HomeRollListView.EmptyMessage -> 1
            is HomeRollListView.Section -> 3
            is HomeRollListView.RollItem -> 2
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // requireNotNull throws if the parent has no context.
            2 -> ItemHolder(ItemHolderState(host, requireNotNull(parent.context)))
            3 -> {
                TextViewHolder(
                    TextView(parent.context).apply {
                        textSize = 14f
                        setTextColor(host.secondaryOf())
                        gravity = Gravity.CENTER_VERTICAL
                        setPadding(host.dp(16), host.dp(2), host.dp(16), host.dp(2))
                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the header spans the list
                        // width and sizes its height to the text.
                        layoutParams = RecyclerView.LayoutParams(-1, -2).apply {
                            topMargin = host.dp(18)
                        }
                    }
                )
            }
            else -> {
                TextViewHolder(
                    TextView(parent.context).apply {
                        textSize = 15f
                        setTextColor(host.secondaryOf())
                        gravity = Gravity.CENTER
                        background = HomeRollListView.roundedBackground(host.cardBgOf(), host.dp(16), 0, 0)
                        val inset = host.dp(18)
                        setPadding(inset, inset, inset, inset)
                        layoutParams = RecyclerView.LayoutParams(-1, -2).apply {
                            topMargin = host.dp(14)
                        }
                    }
                )
            }
        }
    }

    /**
     * Each branch casts the holder to the type that onCreateViewHolder built for that row's view
     * type, so the two when blocks must stay in step or a ClassCastException follows.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = rows[position]) {
            is HomeRollListView.EmptyMessage -> {
                val textView = (holder as TextViewHolder).textView
                host.applyTextStyle(textView, row.message, 6)
                // The colour is set again after styling, so the final colour is the secondary one.
                textView.setTextColor(host.secondaryOf())
            }
            is HomeRollListView.Section -> {
                val textView = (holder as TextViewHolder).textView
                host.applyTextStyle(textView, row.sectionTitle, 2)
                textView.setTextColor(host.secondaryOf())
            }
            is HomeRollListView.RollItem -> {
                val itemHolder = (holder as ItemHolder).item
                val roll = row.roll
                // A holder rebound to the same roll keeps its selection and cover state. A holder
                // reused for a different roll starts unselected with the cover reset to 0, and it
                // drops its claim on currentCoverHolder.
                val sameRoll = itemHolder.boundRoll?.id == roll.id
                if (!sameRoll) {
                    itemHolder.selected = false
                    itemHolder.animateCover(0f, false)
                    val hostAdapter = itemHolder.host.rollAdapter
                    if (hostAdapter.currentCoverHolder === itemHolder) {
                        hostAdapter.currentCoverHolder = null
                    }
                }
                itemHolder.boundRoll = roll
                val cardView = itemHolder.cardView
                // Local copies make the title matching and the final cardView.bind use the same
                // labs and labels.
                val currentLabs = labs
                val currentLabels = photoLabels
                // All styling and navigation below go through the card's theme object, not the
                // adapter's host.
                val theme = cardView.theme
                val importButton = cardView.importButton
                val scanButton = cardView.scanButton
                // Backgrounds and text colours are reassigned on every bind, so a recycled card
                // shows the current colours.
                cardView.setBackground(HomeRollListView.roundedBackground(theme.cardBgOf(), theme.dp(12), 0, 0))
                theme.applyRippleWithColor(cardView, theme.dp(12), theme.cardBgOf())
                cardView.titleView.setTextColor(theme.blackOf())
                cardView.subtitleView.setTextColor(theme.secondaryOf())
                cardView.countView.setTextColor(theme.secondaryOf())
                cardView.statusLabel.setTextColor(theme.secondaryOf())
                val matchedModel = SelrotecUtils.findModelForEntity(roll, currentLabs)
                val manufacturer = matchedModel?.displayBrand?.trim().orEmpty()
                val modelName = matchedModel?.name?.trim().orEmpty()
                // With brand "A" and name "B 200" the title is "A B 200". If either part is blank,
                // the title falls back to the model's display name, then the roll's model text,
                // then its name, then the fixed unknown-model label.
                val title = if (manufacturer.isNotEmpty() && modelName.isNotEmpty()) {
                    "$manufacturer $modelName"
                } else {
                    matchedModel?.displayName?.trim().orEmpty().takeIf { it.isNotEmpty() }
                        ?: roll.model.orEmpty().takeIf { it.isNotBlank() }
                        ?: roll.name.orEmpty().takeIf { it.isNotBlank() }
                        ?: "未知型号"
                }
                theme.fontStyler.setStyledText(cardView.titleView, title, FontWeight.Semibold)
                // The wght variation axis is set to 600 to match the Semibold weight requested on
                // the line above.
                cardView.titleView.setFontVariationSettings("'wght' 600")
                // The offset is reset before the conditional post below, so a recycled title
                // shifted for a two-part name does not keep that shift when the new title has no
                // brand or name.
                cardView.titleView.translationY = 0f
                if (manufacturer.isNotEmpty() && modelName.isNotEmpty()) {
                    // Runs after layout, so the title has a Layout. The loop finds the highest
                    // line top and the lowest line bottom. It returns early when there is no
                    // layout or no lines, because actualTop then stays at Int.MAX_VALUE.
                    cardView.titleView.post {
                        val layout = cardView.titleView.layout ?: return@post
                        var actualTop = Int.MAX_VALUE
                        var actualBottom = 0
                        for (line in 0 until layout.lineCount) {
                            val lineTop = layout.getLineTop(line)
                            if (lineTop < actualTop) {
                                actualTop = lineTop
                            }
                            val lineBottom = layout.getLineBottom(line)
                            if (lineBottom > actualBottom) {
                                actualBottom = lineBottom
                            }
                        }
                        if (actualTop == Int.MAX_VALUE) {
                            return@post
                        }
                        val metrics = cardView.titleView.paint.fontMetricsInt
                        // Computed as (bottom - ascent) + actualBottom - (descent - ascent) -
                        // actualTop. Example: bottom 10, ascent -40, descent 8, one line from 0 to
                        // 56 gives 50 + 56 - 48 - 0 = 58 pixels.
                        cardView.titleView.translationY =
                            metrics.bottom - metrics.ascent + actualBottom - (metrics.descent - metrics.ascent)
                                .toFloat() -
                                actualTop
                    }
                }
                theme.applyTextStyle(cardView.subtitleView, theme.rollSubtitle(roll), 6)
                cardView.setOnClickListener {
                    theme.openRollDetail(roll)
                }
                // The cover container gets the same handler as the card itself.
                cardView.coverContainer.setOnClickListener {
                    theme.openRollDetail(roll)
                }
                // By default the scan button opens the labs section. If it becomes the action
                // target below, that click listener is replaced.
                scanButton.setTextColor(theme.blackOf())
                scanButton.setBackground(HomeRollListView.roundedBackground(theme.secondaryButtonBgOf(), theme.dp(19), 0, 0))
                theme.applyRippleWithColor(scanButton, theme.dp(19), theme.secondaryButtonBgOf())
                scanButton.setOnClickListener { theme.openLabsSection(roll) }
                importButton.setTextColor(theme.primaryButtonFgOf())
                importButton.setBackground(HomeRollListView.roundedBackground(theme.primaryButtonBgOf(), theme.dp(19), 0, 0))
                theme.applyRippleWithColor(importButton, theme.dp(19), theme.primaryButtonBgOf())
                importButton.setOnClickListener {
                    theme.openImportDetail(roll)
                }
                val orderButton = cardView.orderButton
                val labId = roll.labId
                // A server order needs both the "selrotec_static" lab and a non-blank order number.
                val isServerOrder = roll.labId == "selrotec_static" && !roll.orderNumber.isNullOrBlank()
                // A non-blank value in any one of these order fields counts as order info.
                val hasOrderInfo = !roll.orderNumber.isNullOrBlank() ||
                    !roll.secret.isNullOrBlank() ||
                    !roll.orderUuid.isNullOrBlank() ||
                    !roll.orderStatus.isNullOrBlank() ||
                    !roll.rawStatus.isNullOrBlank() ||
                    !roll.trackingNumber.isNullOrBlank()
                // Login is offered only when not all cameras are shown, the roll carries order
                // info and its owner scope is account_bound.
                val shouldLogin = !theme.showAllCameras && hasOrderInfo && roll.ownerScope == "account_bound"
                val rawStatusKey = roll.rawStatus?.trim().orEmpty().uppercase(Locale.ROOT)
                var hasSecret = false
                // hasSecret stays false when the raw status is PENDING_PAYMENT or a secret already
                // exists. Otherwise it needs an eligible lab plus an order number, an order
                // status, a tracking number or a raw status listed in ORDER_STATUSES. Example: the
                // static lab, no secret, blank raw status, order status "x" and no order number
                // gives true.
                if (rawStatusKey != "PENDING_PAYMENT" && roll.secret.isNullOrBlank()) {
                    val labMatch = roll.labId?.let { rollLabId ->
                        theme.visibleRollsSource.firstOrNull { it.id == rollLabId }
                    }
                    // When the lab is not found in visibleRollsSource, only "selrotec_static" counts
                    // as eligible. A null labId is therefore always ineligible.
                    val ineligible = if (labMatch != null) {
                        // A matched lab is ineligible only when it is not the static lab and has
                        // no current backend orders, no past backend orders and no trial run.
                        labMatch.id != "selrotec_static" && !labMatch.acceptsBackendOrders &&
                            !labMatch.everAcceptedBackendOrders && !labMatch.trialRun
                    } else {
                        roll.labId != "selrotec_static"
                    }
                    hasSecret = !ineligible && (
                        !roll.orderNumber.isNullOrBlank() ||
                            !roll.orderStatus.isNullOrBlank() ||
                            !roll.trackingNumber.isNullOrBlank() ||
                            BindKeyValidator.ORDER_STATUSES.contains(rawStatusKey)
                        )
                }
                // The first matching case wins: login, then server order, then a missing lab, then
                // the static lab (fill secret or go to labs), and any other lab views its scan.
                // Example: the static lab with an order number and no login needed gives
                // OrderDetail, which hides import and shows the order button.
                val buttonState = if (shouldLogin) {
                    ButtonState(ButtonAction.Login, showImport = !isServerOrder, showOrder = isServerOrder, longPressable = false)
                } else if (isServerOrder) {
                    ButtonState(ButtonAction.OrderDetail, showImport = false, showOrder = true, longPressable = true)
                } else if (labId == null) {
                    ButtonState(ButtonAction.GoToLabs, showImport = true, showOrder = false, longPressable = true)
                } else if (labId == "selrotec_static") {
                    if (hasSecret) {
                        ButtonState(ButtonAction.FillSecret, showImport = true, showOrder = false, longPressable = false)
                    } else {
                        ButtonState(ButtonAction.GoToLabs, showImport = true, showOrder = false, longPressable = true)
                    }
                } else {
                    ButtonState(ButtonAction.ViewOrder, showImport = true, showOrder = false, longPressable = false)
                }
                // The action goes to orderButton only when showOrder is set, and the other of the
                // two buttons is hidden, so exactly one of scan and order is visible.
                val actionTarget = if (buttonState.showOrder) orderButton else scanButton
                scanButton.visibility = if (buttonState.showOrder) View.GONE else View.VISIBLE
                orderButton.visibility = if (buttonState.showOrder) View.VISIBLE else View.GONE
                importButton.visibility = if (buttonState.showImport) View.VISIBLE else View.GONE
                // Long-press handlers are cleared on both buttons because holders are reused. Only
                // a longPressable state reattaches one below.
                scanButton.setOnLongClickListener(null)
                scanButton.isLongClickable = false
                orderButton.setOnLongClickListener(null)
                orderButton.isLongClickable = false
                when (buttonState.action) {
                    ButtonAction.OrderDetail -> {
                        // Voided or cancelled wins. Otherwise the uppercased mapped key picks the
                        // label: RETURNED depends on whether a return-photos URL exists, and
                        // unknown or null keys get the generic view-order label.
                        val mappedStatus = mapOrderStatus(roll.rawStatus, roll.orderStatus)
                        val label = if (isVoided(mappedStatus, roll.orderStatus)) {
                            "已取消，查看订单"
                        } else {
                            when (mappedStatus?.trim()?.uppercase(Locale.ROOT)) {
                                "PENDING_PAYMENT" -> "待支付，立即支付"
                                "DEVELOPING" -> "冲洗中，查看订单"
                                "SCANNING" -> "扫描中，查看订单"
                                "PLACED" -> "待确认，去联系客服"
                                "CONFIRMED" -> "待寄卷，填写寄出单号"
                                "SHIPPED" -> "已寄卷，查看订单"
                                "VOIDED" -> "已取消，查看订单"
                                "RECEIVED" -> "已签收，查看签收图"
                                "RETURNED" -> if (roll.returnPhotosUrl.isNullOrBlank()) "查看订单" else "已返图，查看返图链接"
                                else -> "查看订单"
                            }
                        }
                        cardView.applyButtonStyle(
                            actionTarget,
                            label,
                            theme.secondaryButtonBgOf(),
                            theme.blackOf()
                        )
                        actionTarget.setOnClickListener {
                            theme.openOrderDetail(roll)
                        }
                    }
                    ButtonAction.Login -> {
                        cardView.applyButtonStyle(
                            actionTarget,
                            "立即登录",
                            theme.secondaryButtonBgOf(),
                            theme.blackOf()
                        )
                        actionTarget.setOnClickListener { theme.openLoginSection() }
                    }
                    ButtonAction.GoToLabs -> {
                        cardView.applyButtonStyle(
                            actionTarget,
                            "去冲扫",
                            theme.secondaryButtonBgOf(),
                            theme.blackOf()
                        )
                        actionTarget.setOnClickListener { theme.openLabsSection(roll) }
                    }
                    ButtonAction.FillSecret -> {
                        cardView.applyButtonStyle(
                            actionTarget,
                            "填写口令",
                            theme.secondaryButtonBgOf(),
                            theme.blackOf()
                        )
                        // Filling in the secret reuses the import detail screen.
                        actionTarget.setOnClickListener { theme.openImportDetail(roll) }
                    }
                    ButtonAction.ViewOrder -> {
                        cardView.applyButtonStyle(
                            actionTarget,
                            "查看冲扫",
                            theme.secondaryButtonBgOf(),
                            theme.blackOf()
                        )
                        actionTarget.setOnClickListener { theme.openLabScan(roll) }
                    }
                }
                if (buttonState.longPressable) {
                    actionTarget.isLongClickable = true
                    // Returning true consumes the long press, so no click is delivered after the
                    // menu opens.
                    actionTarget.setOnLongClickListener {
                        cardView.showLongPressMenu(actionTarget, theme, roll)
                        true
                    }
                }
                // Runs last, with the same labs and labels used for the title, after all text and
                // buttons are set.
                cardView.bind(roll, currentLabs, currentLabels)
            }
        }
    }

    /**
     * Clears the cover selection, resets the image on the cover and the four thumbnail slots, and
     * drops the card's binding so the reused view starts empty.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is ItemHolder) {
            val item = holder.item
            if (currentCoverHolder === item) {
                currentCoverHolder = null
            }
            item.selected = false
            item.animateCover(0f, false)
            val cardView = item.cardView
            PhotoImageBinder.resetImage(cardView.coverView)
            // thumbViews is indexed from 0 to 3, and null entries are skipped.
            for (index in 0 until 4) {
                val view: ImageView? = cardView.thumbViews[index]
                if (view != null) {
                    PhotoImageBinder.resetImage(view)
                    view.setImageDrawable(null)
                }
            }
            cardView.currentBinding = null
        }
        super.onViewRecycled(holder)
    }

    /**
     * Walks from start by step while the index stays inside rows and keeps only roll positions
     * until limit are found; a limit of 0 or less returns an empty list. Example: rows [section,
     * roll, roll] with start 0, step 1 and limit 1 returns [1].
     */
    fun collectRollPositions(start: Int, step: Int, limit: Int): List<Int> {
        if (limit <= 0) return emptyList()
        val positions = ArrayList<Int>(limit)
        var index = start
        while (index in rows.indices && positions.size < limit) {
            if (rows[index] is HomeRollListView.RollItem) {
                positions.add(index)
            }
            index += step
        }
        return positions
    }

    /**
     * Returns the position of the first roll row with this id, or -1 when no roll matches.
     */
    fun findRollPosition(entityId: String): Int {
        val index = rows.indexOfFirst { row ->
            row is HomeRollListView.RollItem && row.roll.id == entityId
        }
        return if (index < 0) -1 else index
    }

    fun prefetchRows(rv: RecyclerView, dy: Int) {
        val perfTag = host.listTag
        val layoutManager = rv.layoutManager as? LinearLayoutManager ?: return
        // With no rows, every load under this list's tag is cancelled and the key is cleared, so
        // the next non-empty window is prefetched again.
        if (rows.isEmpty()) {
            PhotoImageBinder.cancelByPrefix(perfTag)
            host.lastStateKey = null
            return
        }
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        // NO_POSITION means the layout manager has no visible items yet.
        if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) return
        // Scrolling up (dy < 0) takes up to 8 roll rows above the first visible row and reverses
        // them into ascending order. Otherwise it takes up to 20 roll rows below the last visible
        // row.
        val rollPositions = if (dy < 0) {
            collectRollPositions(first - 1, -1, 8).reversed()
        } else {
            collectRollPositions(last + 1, 1, 20)
        }
        if (rollPositions.isEmpty()) return
        val stateStartPosition = rollPositions.first()
        val stateEndPosition = rollPositions.last()
        // With roll rows at 4 and 6 holding ids r1 and r2, the key is "4:6:r1,r2". The same window
        // is skipped, while a replaced or moved roll triggers a new prefetch.
        val nextStateKey = "$stateStartPosition:$stateEndPosition:" + rollPositions.joinToString(",") { position ->
            rowKeyOf(rows[position])
        }
        if (nextStateKey == host.lastStateKey) return
        host.lastStateKey = nextStateKey
        // Each roll yields one 40dp cover request, unless it has the model id excluded above, plus
        // up to four 96dp thumbnail requests. Requests with the same id, tier and size are kept
        // only once.
        val requests = rollPositions
            .flatMap { position ->
                val roll = (rows[position] as? HomeRollListView.RollItem)?.roll ?: return@flatMap emptyList()
                val cover = SelrotecHelpers.resolveCoverSource(roll, labs)
                buildList {
                    // No cover request is built for the "selrotec-c200" model.
                    if (roll.modelId != "selrotec-c200") {
                        add(BindIntent("roll_cover:${roll.id}", DetailMode.HOME_COVER, host.dp(40), host.dp(40), cover.url))
                    }
                    addAll(host.buildRollItems(roll).take(4).map { photo ->
                        BindIntent(photo.id, DetailMode.HOME_THUMB, host.dp(96), host.dp(96), photo = photo, cloudThumbUrl = photoLabels[photo.id])
                    })
                }
            }
            .distinctBy { request -> "${request.photoId}|${request.tier}|${request.width}x${request.height}" }
        PhotoImageBinder.prefetch(rv.context, perfTag, ArrayList(requests), false)
        val pipelineStats = PhotoImageBinder.describeStats(rv.context)
        val message = "prefetch rows=$stateStartPosition..$stateEndPosition count=${requests.size} pipeline=$pipelineStats"
        // The same message goes to both logcat and the app logger.
        Log.d("NativeFilmRollHomePerf", message)
        AppLogger.log(LogLevel.INFO, "NativeFilmRollHomePerf", message)
    }

    /**
     * Joins with "|" every value that a row shows or depends on, so the string changes whenever
     * any of them changes. For rolls this means the id, photo count, model and subtitle, order
     * fields, JSON overrides, the cover URL with sensitive parameters stripped, and the first four
     * photos paired with their labels.
     */
    fun buildRowSignature(row: HomeRollListView.SectionBase, allLabs: List<FilmModel>, labelMap: Map<String, String>): String {
        return when (row) {
            is HomeRollListView.EmptyMessage -> row.message
            is HomeRollListView.Section -> row.sectionTitle
            is HomeRollListView.RollItem -> {
                val items = host.buildRollItems(row.roll)
                val cover = SelrotecHelpers.resolveCoverSource(row.roll, allLabs)
                listOf(
                    row.roll.id,
                    items.size,
                    row.roll.modelId.orEmpty(),
                    HomeRollListView.displayModelName(row.roll, allLabs),
                    host.rollSubtitle(row.roll),
                    row.roll.rawStatus.orEmpty(),
                    row.roll.secret.orEmpty(),
                    row.roll.labId.orEmpty(),
                    row.roll.orderStatus.orEmpty(),
                    row.roll.orderNumber.orEmpty(),
                    row.roll.orderUuid.orEmpty(),
                    row.roll.returnPhotosUrl.orEmpty(),
                    row.roll.trackingNumber.orEmpty(),
                    row.roll.ownerScope,
                    row.roll.returnPhotosJson.orEmpty(),
                    row.roll.hiddenReturnPhotoIdsJson.orEmpty(),
                    row.roll.returnPhotoOverridesJson.orEmpty(),
                    row.roll.photoRotationOverridesJson.orEmpty(),
                    row.roll.detailPhotoOrderJson.orEmpty(),
                    PhotoImageBinder.stripSensitiveParams(cover.url),
                    items.take(4).joinToString(",") { photo ->
                        "${photo.id}:${labelMap[photo.id]}"
                    }
                ).joinToString("|")
            }
        }
    }

    /** The backend status key of a roll: its raw status, else the key of its order status label. */
    private fun mapOrderStatus(rawStatus: String?, orderStatus: String?): String? = AppUtils.resolveOrderStatus(rawStatus, orderStatus)

    /** Voided by key or by label ("已作废"), or cancelled by key. */
    private fun isVoided(mappedStatus: String?, orderStatus: String?): Boolean =
        AppUtils.isOrderVoided(mappedStatus, orderStatus) ||
            listOf(mappedStatus, orderStatus).any { it?.trim()?.uppercase(Locale.ROOT) in setOf("VOIDED", "CANCELLED", "CANCELED") }
}
