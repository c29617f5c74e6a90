package com.selrotec

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.selrotec.data.local.entity.FilmRollEntity
import com.selrotec.data.model.FilmModel
import com.selrotec.data.model.Lab
import kotlinx.coroutines.launch
import unnamed.ActionEmitter
import unnamed.ActivityBackCallback
import unnamed.BaseNativeActivity
import unnamed.ClickDispatcher3
import unnamed.DeferredViewAction
import unnamed.DelegatingCallback
import unnamed.DispatchAction
import unnamed.EventRouter
import unnamed.FilmRollUpdate
import unnamed.FilmRollViewModel
import unnamed.FontWeight2
import unnamed.NativeTopBar
import unnamed.SelectFilmRollCallback
import unnamed.ThemeColors

/**
 * Picks further rolls for a development order at one lab; the chosen rolls go on to the order
 * form together.
 */
class NativeSelectFilmRollActivity : BaseNativeActivity(11) {

    val viewModel: FilmRollViewModel by viewModels()

    /** The development order for the chosen rolls; RESULT_OK from it closes this screen with RESULT_OK. */
    @Suppress("UNCHECKED_CAST")
    private val devOrderLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
        DelegatingCallback(18, this) as ActivityResultCallback<ActivityResult>)

    fun viewModel(): FilmRollViewModel = viewModel

    var rollEntities: List<FilmRollEntity>? = null
    var isProMember: Boolean? = null
    var labs: List<Lab> = emptyList()
    var filmModels: List<FilmModel> = emptyList()
    val selectedRollIds: MutableSet<String> = LinkedHashSet()
    val pendingRollIds: MutableSet<String> = HashSet()
    val requestedModelIds: MutableSet<String> = HashSet()
    val errorFlags: MutableMap<String, Boolean> = HashMap()
    val modelFailed: MutableMap<String, Boolean> = HashMap()
    val pendingModelKeys: MutableSet<String> = HashSet()
    val rollStates: MutableMap<String, FilmRollUpdate> = HashMap()
    var disposable: DeferredViewAction? = null
    var hasPotentiallyOrdered: Boolean = false
    var pendingReloadAfterOrder: Boolean = false
    var hasPendingEdit: Boolean = false
    /** Signed in: the order needs no login first. */
    val loadPending: Boolean get() = viewModel.userAuthManager.isLoggedIn.value
    var pendingRefresh: Boolean = false

    var composeView: FrameLayout? = null
    lateinit var topBar: NativeTopBar
    lateinit var scroll: ScrollView
    private lateinit var list: LinearLayout

    private val labId: String? get() = intent.getStringExtra("com.selrotec.extra.SELECT_ROLL_LAB_ID")
    private val baseRollId: String? get() = intent.getStringExtra("com.selrotec.extra.SELECT_ROLL_ROLL_ID")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val theme = ThemeColors.colors(this)
        topBar = NativeTopBar(this)
        scroll = ScrollView(this)
        list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(dp(16), dp(8), dp(16), dp(8)) }
        scroll.addView(list)
        val next = TextView(this).apply {
            text = "下一步"
            gravity = Gravity.CENTER
            minHeight = dp(52)
            setTextColor(theme.onAccent)
            background = GradientDrawable().apply { cornerRadius = dpF(12f); setColor(theme.accent) }
            setOnClickListener(ClickDispatcher3(12, this@NativeSelectFilmRollActivity))
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(dp(16), dp(8), dp(16), dp(16))
            }
        }
        composeView = NativeMyOrdersActivity.setColumnContent(this, topBar, scroll, next)
        ViewCompat.setOnApplyWindowInsetsListener(composeView!!, EventRouter(this, composeView, 24))
        onBackPressedDispatcher.addCallback(this, ActivityBackCallback(this, true, 16))
        baseRollId?.let { selectedRollIds.add(it) }
        val repository = viewModel.repository
        // Each value goes to its field (SelectFilmRollCallback's kind), then the list redraws.
        for ((flow, kind) in listOf(repository.getAllFilmRolls() to 0, viewModel.isPremium to 1, repository.labs to 3, repository.filmModels to 4)) {
            lifecycleScope.launch { flow.collect(ActionEmitter(SelectFilmRollCallback(this@NativeSelectFilmRollActivity, kind.toByte()), this@NativeSelectFilmRollActivity, 9)) }
        }
    }

    fun loadRollsAndRefresh() {
        lifecycleScope.launch {
            labs = viewModel.repository.labs.value
            filmModels = viewModel.repository.filmModels.value
            rollEntities = viewModel.repository.exportAllFilmRolls()
            refreshUi()
        }
    }

    fun observeSelectFormUi() {
        refreshUi()
    }

    fun currentRolls(): List<FilmRollEntity> = rollEntities.orEmpty()

    fun findLab(): Lab? = labs.firstOrNull { it.id == labId }

    /** Rolls that can still be ordered: no order yet, and not already bound to another lab. */
    private fun candidates(): List<FilmRollEntity> = currentRolls().filter { roll ->
        roll.orderNumber.isNullOrBlank() && roll.secret.isNullOrBlank() && (roll.labId.isNullOrBlank() || roll.labId == labId)
    }

    fun refreshUi() {
        if (!::list.isInitialized) return
        val theme = ThemeColors.colors(this)
        list.removeAllViews()
        list.addView(createText(20f, theme.textPrimary, FontWeight2.Medium, "选择胶卷"))
        val rolls = candidates()
        if (rolls.isEmpty()) list.addView(createText(14f, theme.textSecondary, FontWeight2.Regular, "没有可以一起冲洗的胶卷"))
        for (roll in rolls) {
            val box = CheckBox(this).apply {
                text = listOfNotNull(roll.name, filmModels.firstOrNull { it.id == roll.modelId }?.displayName).distinct().joinToString(" · ")
                setTextColor(theme.textPrimary)
                isChecked = roll.id in selectedRollIds
                setOnClickListener {
                    if (!selectedRollIds.remove(roll.id)) selectedRollIds.add(roll.id)
                    refreshUi()
                }
            }
            list.addView(box)
        }
    }

    fun refreshList() {
        refreshUi()
    }

    fun onRollReady(entity: FilmRollEntity) {
        pendingRollIds.remove(entity.id)
    }

    fun updateRollNote(rollId: String, note: String) {
        lifecycleScope.launch {
            viewModel.updateRollNote(rollId, note)
            refreshUi()
        }
    }

    fun commitPendingEdit() {
        hasPendingEdit = false
        refreshUi()
    }

    /** Binds every chosen roll to the lab and opens the order form for them; the screen closes once the order is placed. */
    fun submitOrder() {
        val lab = findLab() ?: return
        val ids = selectedRollIds.toList()
        if (ids.isEmpty()) {
            showToast("请选择胶卷")
            return
        }
        lifecycleScope.launch {
            for (id in ids) viewModel.bindRollToLab(id, lab.id, lab.name)
            devOrderLauncher.launch(
                Intent(this@NativeSelectFilmRollActivity, NativeDevelopmentOrderActivity::class.java)
                    .putExtra("com.selrotec.extra.DEV_ORDER_ROLL_ID", ids.first())
                    .putExtra("com.selrotec.extra.DEV_ORDER_LAB_ID", lab.id)
                    .putExtra("com.selrotec.extra.DEV_ORDER_ADDITIONAL_ROLL_IDS", ids.drop(1).joinToString(","))
            )
        }
    }

    fun createChip(label: String, selected: Boolean, theme: ThemeColors, action: DispatchAction): View =
        optionChip(label, selected, theme) { action.invoke() }

    fun cardBackground(selected: Boolean, theme: ThemeColors): GradientDrawable =
        GradientDrawable().apply {
            cornerRadius = dpF(8f)
            setColor(if (selected) theme.accent else theme.surface)
            if (!selected) setStroke(dp(1), theme.border)
        }

    val proBuyer: Boolean get() = isProMember == true
}
