/*
 * Runs the submit action of the development-order screen as a suspend routine over one activity
 * and the roll entity it was given, reading every input from the activity's fields and helpers.
 * After a login gate and a phone-format gate, hasSelectedIds() picks a multi-item path or a
 * single-roll path. For selrotec_static, either path builds a confirm-order draft, stores it on
 * the activity's viewModel and opens NativeConfirmOrderActivity. For backend labs, either path
 * binds rolls to the lab, calls a create-order method on the viewModel, writes order info back per
 * roll and finishes the activity. Any exception in between ends in a failure toast.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.selrotec.NativeConfirmOrderActivity
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.remote.CreateOrderItemPayload

/**
 * 冲洗下单页：下单按钮的提交流程。
 *
 * 流程：
 * 1. 取 lab 与支持工具的登录开关；未开启开关且（lab=selrotec_static 或曾接收后台订单）且 pendingLabId 为 false → 跳登录页，return；
 * 2. 若 isSelrotecStaticSelected → 把 recipientName / phoneNumber / shippingAddress 写入 prefs；
 * 3. 若 acceptsBackendOrders && !isSelrotecStaticSelected：手机号为空或不匹配 ^1[3-9]\d{9}$ → showPhoneDialog，return；
 * 4. 按是否多组胶卷（hasSelectedIds）分别进入确认订单页或直接向后台下单，最后回写每卷的下单信息。
 */
class DevelopmentOrderSubmitCoroutine(
    private val activity: NativeDevelopmentOrderActivity,
    private val rollEntity: FilmRollEntity,
) {
    /**
     * Each early return leaves the activity open and shows its own dialog, page or toast, so at
     * most one outcome happens per call. The final write-back and finishAfterOrder() run only on
     * the backend-lab paths.
     */
    suspend fun submit() {
        try {
            val lab = activity.lab
            if (lab != null) {
                // Login is skipped only when both support-tool booleans are true. A missing key
                // counts as false, so on a fresh install login is enforced for the labs named
                // below.
                val sp = activity.getSharedPreferences("selrotec_support_tools", Context.MODE_PRIVATE)
                val unlocked = sp.getBoolean("support_tools_unlocked_v2", false)
                // The second key is read only once the first is true. With the first key false, a
                // stale true under the second key has no effect.
                val relaxed = if (unlocked) {
                    sp.getBoolean("support_tools_development_order_require_login_enabled", false)
                } else {
                    false
                }

                // Login is forced for the selrotec_static lab or any lab that has ever accepted
                // backend orders, unless pendingLabId is set. Labs matching neither proceed
                // without login.
                val needLogin = !relaxed &&
                    (lab.id == "selrotec_static" || lab.everAcceptedBackendOrders) &&
                    !activity.pendingLabId
                if (needLogin) {
                    activity.unusedFlag = true
                    // Returns before contact info is saved and before any validation, so nothing
                    // is persisted on this path.
                    activity.openLogin()
                    return
                }
            }
            // Contact fields are saved before the draft is built. If the draft later comes back
            // null, the entered recipient, phone and address are still kept for the next visit.
            if (activity.isSelrotecStaticSelected()) {
                activity.prefs.value.edit().apply {
                    putString("recipientName", activity.recipientName)
                    putString("phoneNumber", activity.phoneNumber)
                    putString("shippingAddress", activity.shippingAddress)
                    apply()
                }
            }
            val labId = activity.lab?.id
            // The mainland-mobile check applies only to backend labs. selrotec_static orders get
            // no phone format check here. Example: "13812345678" passes (1, then 3, then nine
            // digits), while "12812345678" fails on the second digit and "+8613812345678" fails on
            // the leading plus.
            if (activity.acceptsBackendOrders() && !activity.isSelrotecStaticSelected()) {
                val phone = activity.phoneNumber.trim()
                if (phone.isEmpty() || !Regex("^1[3-9]\\d{9}$").matches(phone)) {
                    activity.showPhoneDialog()
                    return
                }
            }
            val title: String
            val description: String
            if (activity.hasSelectedIds()) {
                // 多组胶卷：每组一条下单项
                val payloads = ArrayList<CreateOrderItemPayload>()
                // Each item becomes one payload whose name joins display name, trimmed format text
                // and ISO text with " / ", dropping blank parts. Example: "X", "135 36", "400"
                // gives "X / 135 36 / 400".
                for (item in activity.items) {
                    val firstRoll = item.rolls.firstOrNull()
                    // The model is matched by the first roll's modelId. An item with no rolls has
                    // a null key, so in practice no ISO text is added for it.
                    val model = activity.models.firstOrNull { it.id == firstRoll?.modelId }
                    val nameParts = mutableListOf(item.displayName)
                    if (item.formatText.isNotBlank()) nameParts.add(item.formatText.trim())
                    model?.isoDisplayText?.let { if (it.isNotBlank()) nameParts.add(it.trim()) }
                    val spu = activity.spuByItem[item.id]
                    // A scanner-based label is considered only for selrotec_static, and only when
                    // the item's SPU exists and has scanner SKUs.
                    val canUseScanner = activity.isSelrotecStaticSelected() && spu != null && spu.skusByScanner.isNotEmpty()
                    var modelB = resolveModelLabel(item, canUseScanner, spu)
                    // If resolveModelLabel yields "", the first scanner choice is used instead.
                    // With no choices, orEmpty() keeps it "".
                    if (modelB.isEmpty()) modelB = activity.scannerChoices().firstOrNull().orEmpty()
                    val text = buildDescription(item.processText, item.scanProcessText, modelB)
                    val name = nameParts.joinToString(" / ")
                    payloads.add(
                        CreateOrderItemPayload(
                            itemName = name,
                            description = text,
                            rollCount = item.rolls.size,
                            spuSkuId = if (activity.isSelrotecStaticSelected()) {
                                // The SKU id is sent only for selrotec_static, and a blank id is
                                // sent as null.
                                item.selectedSkuId?.takeIf { it.isNotBlank() }
                            } else {
                                // Backend labs never receive a SKU id. modelId is trimmed, and a
                                // blank value is sent as null.
                                null
                            },
                            modelId = item.rolls.firstOrNull()?.modelId?.trim()?.takeIf { it.isNotEmpty() },
                        )
                    )
                }
                // selrotec_static can add up to three contact parts and backend labs only the
                // phone, all joined with " · ". Example: recipient "A", phone "13812345678" and a
                // blank address give "收件人：A · 收件手机号：13812345678".
                val contactParts = ArrayList<String>()
                if (activity.isSelrotecStaticSelected()) {
                    val recipient = activity.recipientName.trim()
                    if (recipient.isNotEmpty()) contactParts.add("收件人：$recipient")
                    val phone = activity.phoneNumber.trim()
                    if (phone.isNotEmpty()) contactParts.add("收件手机号：$phone")
                    val address = activity.shippingAddress.trim()
                    if (address.isNotEmpty()) contactParts.add("收货地址：$address")
                } else if (activity.isBackendLabSelected() && !activity.isSelrotecStaticSelected()) {
                    val phone = activity.phoneNumber.trim()
                    if (phone.isNotEmpty()) contactParts.add("收件手机号：$phone")
                }
                val contactNote = contactParts.joinToString(" · ")
                // 胶卷 id → (是否有冲洗选项, (画幅前半, 画幅后半))
                val rollFormats = activity.items.flatMap { item ->
                    val formatParts = item.formatText.trim().split(" ", limit = 2)
                    // Keys are roll ids. If a roll id appears in two items, toMap keeps the pair
                    // from the later item.
                    item.rolls.map { roll ->
                        roll.id to Pair(item.pushPullLevel != 0, Pair(formatParts.getOrNull(0), formatParts.getOrNull(1)))
                    }
                }.toMap()
                val allRollIds = activity.items.flatMap { item -> item.rolls.map { it.id } }
                // Only the no-secret batch call receives this list, which excludes the current
                // roll because that roll's id is passed separately. The secret call gets
                // allRollIds instead.
                val otherRollIds = allRollIds.filter { it != rollEntity.id }
                val firstItem = activity.items.firstOrNull()
                val firstModel = activity.models.firstOrNull { it.id == firstItem?.rolls?.firstOrNull()?.modelId }
                title = firstItem?.let { item ->
                    val parts = mutableListOf(item.displayName)
                    if (item.formatText.isNotBlank()) parts.add(item.formatText.trim())
                    firstModel?.isoDisplayText?.let { if (it.isNotBlank()) parts.add(it.trim()) }
                    parts.joinToString(" / ")
                } ?: (activity.selectedModel()?.displayName ?: rollEntity.name)
                description = firstItem?.let { item ->
                    val spu = activity.spuByItem[item.id]
                    val canUseScanner = activity.isSelrotecStaticSelected() && spu != null && spu.skusByScanner.isNotEmpty()
                    var label = resolveModelLabel(item, canUseScanner, spu)
                    if (label.isEmpty()) label = activity.scannerChoices().firstOrNull().orEmpty()
                    buildDescription(item.processText, item.scanProcessText, label)
                } ?: buildDescription(activity.processOption, activity.scanProcessText, activity.selectedScanner())

                if (activity.isSelrotecStaticSelected()) {
                    // The first argument marks the multi-item draft. The SKU falls back from
                    // selectedSkuId to defaultSkuId, and the per-SKU selection arguments are left
                    // empty because each item carries its own.
                    val draft = buildConfirmOrderDraft(
                        true,
                        activity.items,
                        rollEntity,
                        activity.selectedModel(),
                        activity.formatText,
                        activity.scanProcessText,
                        activity.processOption,
                        activity.selectedSkuId ?: activity.defaultSkuId,
                        "",
                        null,
                        null,
                        emptyMap(),
                        activity.scannerChoices(),
                        true,
                        activity.shipBackEnabled(),
                        activity.viewModel,
                        activity.expressSelected,
                        activity.lab?.name,
                    )
                    // A null draft stores nothing and opens no page; the user stays on this screen
                    // with the entered data.
                    if (draft == null) {
                        Toast.makeText(activity, "请为每组胶卷选择冲扫规格后再支付", Toast.LENGTH_LONG).show()
                        return
                    }
                    // The draft goes onto the shared viewModel before the page starts. This path
                    // returns before the roll write-back and finishAfterOrder().
                    activity.viewModel.setPendingConfirmOrder(draft)
                    activity.startActivity(Intent(activity, NativeConfirmOrderActivity::class.java))
                    return
                }
                // selrotec_static has already returned above, so only backend labs get past this
                // check.
                if (!(activity.isBackendLabSelected() && !activity.isSelrotecStaticSelected())) {
                    Toast.makeText(activity, "当前店铺不支持线上下单", Toast.LENGTH_LONG).show()
                    return
                }
                // If the lab was null, !! throws a NullPointerException, and the catch below turns
                // it into the failure toast.
                val backendLabId = labId!!
                // Every selected roll is bound to the lab before the batch request is made.
                for (roll in activity.selectedRolls()) {
                    activity.viewModel.bindRollToLab(roll.id, backendLabId, activity.lab?.name)
                }
                // orderNumber is used only when secret is null. Example: secret null and
                // orderNumber " A1 " give "A1". A blank result selects the no-secret call.
                val secret = (rollEntity.secret ?: rollEntity.orderNumber)?.trim() ?: ""
                // An empty contact note is passed as null rather than "".
                val note = if (contactNote.isEmpty()) null else contactNote
                if (secret.isNotEmpty()) {
                    // The secret variant takes all roll ids and no lab id. The plain variant takes
                    // the current roll's id, the other roll ids and the lab id.
                    activity.viewModel.createBatchOrderWithSecret(
                        secret, payloads, note, activity.phoneNumber.trim(), allRollIds, rollFormats,
                    )
                } else {
                    activity.viewModel.createBatchOrder(
                        rollEntity.id, payloads, note, activity.phoneNumber.trim(), otherRollIds, rollFormats, backendLabId,
                    )
                }
            } else {
                // 单卷下单
                val model = activity.selectedModel()
                // With no selected model, the roll entity's own name starts the title. Format and
                // ISO text are appended with the same " / " rule as the per-item names.
                val nameParts = mutableListOf(model?.displayName ?: rollEntity.name)
                if (activity.formatText.isNotBlank()) nameParts.add(activity.formatText.trim())
                model?.isoDisplayText?.let { if (it.isNotBlank()) nameParts.add(it.trim()) }
                title = nameParts.joinToString(" / ")
                // In this path the description holds the process text first, then the contact
                // parts, all joined with " · ". The multi-item path instead sends contact data as
                // a separate note.
                val processDescription = buildDescription(activity.processOption, activity.scanProcessText, activity.selectedScanner())
                val descriptionParts = mutableListOf(processDescription)
                if (activity.isSelrotecStaticSelected()) {
                    val recipient = activity.recipientName.trim()
                    if (recipient.isNotEmpty()) descriptionParts.add("收件人：$recipient")
                    val phone = activity.phoneNumber.trim()
                    if (phone.isNotEmpty()) descriptionParts.add("收件手机号：$phone")
                    val address = activity.shippingAddress.trim()
                    if (address.isNotEmpty()) descriptionParts.add("收货地址：$address")
                } else if (activity.isBackendLabSelected() && !activity.isSelrotecStaticSelected()) {
                    val phone = activity.phoneNumber.trim()
                    if (phone.isNotEmpty()) descriptionParts.add("收件手机号：$phone")
                }
                description = descriptionParts.joinToString(" · ")
                // These halves are used only by the plain createOrder call further down.
                val formatParts = activity.formatText.trim().split(" ", limit = 2)

                if (activity.isSelrotecStaticSelected()) {
                    // The last argument "" is the fallback passed to resolveSkuSelection. When the
                    // returned skuId is "", the draft falls back to defaultSkuId.
                    val (skuId, skuName) = resolveSkuSelection(
                        activity.labSpus, activity.selectedSpuId, activity.selectedSkuId, activity.skuOptions, "",
                    )
                    // The first argument false marks a single-roll draft. Unlike the multi-item
                    // draft, it carries the selected SPU, SKU and SKU options.
                    val draft = buildConfirmOrderDraft(
                        false,
                        activity.items,
                        rollEntity,
                        model,
                        activity.formatText,
                        activity.scanProcessText,
                        activity.processOption,
                        if (skuId.isEmpty()) activity.defaultSkuId else skuId,
                        skuName,
                        activity.selectedSpuId,
                        activity.selectedSkuId,
                        activity.skuOptions,
                        activity.scannerChoices(),
                        true,
                        activity.shipBackEnabled(),
                        activity.viewModel,
                        activity.expressSelected,
                        activity.lab?.name,
                    )
                    // The same null-draft handling as the multi-item path applies, with a toast
                    // that asks for both spec and price.
                    if (draft == null) {
                        Toast.makeText(activity, "请选择冲扫规格与价格", Toast.LENGTH_LONG).show()
                        return
                    }
                    activity.viewModel.setPendingConfirmOrder(draft)
                    activity.startActivity(Intent(activity, NativeConfirmOrderActivity::class.java))
                    return
                }
                if (!(activity.isBackendLabSelected() && !activity.isSelrotecStaticSelected())) {
                    Toast.makeText(activity, "当前店铺不支持线上下单", Toast.LENGTH_LONG).show()
                    return
                }
                val backendLabId = labId!!
                // The roll is bound to the lab before the create call, as in the batch path.
                activity.viewModel.bindRollToLab(rollEntity.id, backendLabId, activity.lab?.name)
                val secret = (rollEntity.secret ?: rollEntity.orderNumber)?.trim() ?: ""
                if (secret.isNotEmpty()) {
                    // The secret variant takes no format halves, extra roll ids or lab id. The
                    // plain createOrder call passes them, with an empty list of extra roll ids.
                    activity.viewModel.createOrderWithSecret(
                        rollEntity.id, secret, title, description, activity.phoneNumber.trim(),
                    )
                } else {
                    activity.viewModel.createOrder(
                        rollEntity.id,
                        title,
                        description,
                        formatParts.getOrNull(0),
                        formatParts.getOrNull(1),
                        activity.phoneNumber.trim(),
                        emptyList(),
                        backendLabId,
                    )
                }
            }

            // 回写每卷胶卷的下单信息
            if (!activity.hasSelectedIds()) {
                // This write-back is reached only on backend-lab paths because both
                // selrotec_static branches return earlier. A single roll gets the title and
                // description built above.
                activity.viewModel.updateRollOrderInfo(
                    rollEntity.id, title, description, formatExtraInfo(activity.pickupOption), activity.scheduledAt,
                )
            } else {
                // Name and description are rebuilt per item by the same rules as the payload loop,
                // and every roll in an item receives identical info. pickupOption and scheduledAt
                // are shared by all rolls.
                for (item in activity.items) {
                    val model = activity.models.firstOrNull { it.id == item.rolls.firstOrNull()?.modelId }
                    val nameParts = mutableListOf(item.displayName)
                    if (item.formatText.isNotBlank()) nameParts.add(item.formatText.trim())
                    model?.isoDisplayText?.let { if (it.isNotBlank()) nameParts.add(it.trim()) }
                    val spu = activity.spuByItem[item.id]
                    val canUseScanner = activity.isSelrotecStaticSelected() && spu != null && spu.skusByScanner.isNotEmpty()
                    var label = resolveModelLabel(item, canUseScanner, spu)
                    if (label.isEmpty()) label = activity.scannerChoices().firstOrNull().orEmpty()
                    val itemDescription = buildDescription(item.processText, item.scanProcessText, label)
                    for (roll in item.rolls) {
                        activity.viewModel.updateRollOrderInfo(
                            roll.id,
                            nameParts.joinToString(" / "),
                            itemDescription,
                            formatExtraInfo(activity.pickupOption),
                            activity.scheduledAt,
                        )
                    }
                }
            }
            // This runs right after the create and update calls are issued. An exception anywhere
            // earlier skips it and lands in the catch.
            activity.finishAfterOrder()
        } catch (e: Exception) {
            // A null exception message is rendered by the template as the text "null".
            android.widget.Toast.makeText(activity, "下单失败: ${e.message}", android.widget.Toast.LENGTH_LONG).show()
        }
    }
}
