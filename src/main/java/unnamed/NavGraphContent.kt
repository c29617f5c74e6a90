/*
 * Packs the arguments of one of two composable callbacks into shared slots chosen by kind. Kind 0
 * holds the options for a clickable modifier and, when invoked with a Modifier, returns that
 * modifier with click handling applied. Any other kind ignores its input, draws a full-size box
 * holding the navigation rail content, and returns Unit. The slots are private and typed only by
 * the branch that reads them, so each constructor's argument order decides what every cast finds.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.ClickableKt
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role

@Suppress("UNCHECKED_CAST")
class NavGraphContent private constructor(
    private val kind: Byte,
    private val firstFlag: Boolean,
    private val secondFlag: Boolean,
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?,
    private val fifth: Any?,
    private val sixth: Any?,
) {
    /**
     * Kind 0 sends enabled and hapticFeedbackEnabled to the two flags, and the labels, the role
     * and the three click callbacks fill first through sixth.
     */
    constructor(
        enabled: Boolean,
        onClickLabel: String?,
        role: Role?,
        onLongClick: (() -> Unit)?,
        onDoubleClick: (() -> Unit)?,
        onClick: () -> Unit,
        onLongClickLabel: String?,
        hapticFeedbackEnabled: Boolean,
    ) : this(
        0.toByte(),
        enabled,
        hapticFeedbackEnabled,
        onClickLabel,
        onLongClickLabel,
        role,
        onLongClick,
        onDoubleClick,
        onClick,
    )

    /**
     * Kind 1 moves the nav controller to first, ahead of the upload service, to match the order
     * railContent casts them in.
     */
    constructor(
        uploadService: PhotoUploadService,
        viewModel: FilmRollViewModel,
        navController: AppNavController,
        authManager: UserAuthManager,
        context: Context,
        state: MutableState<*>,
        firstFlag: Boolean,
        secondFlag: Boolean,
    ) : this(
        1.toByte(),
        firstFlag,
        secondFlag,
        navController,
        uploadService,
        viewModel,
        authManager,
        context,
        state,
    )

    // Kind 0 builds the clickable modifier, any other kind draws the navigation content.
    @Composable
    operator fun invoke(input: Any?): Any? {
        return when (kind.toInt()) {
            // For kind 0 the input must be a Modifier, otherwise the cast throws.
            0 -> clickableContent(input as Modifier)
            else -> {
                railContent()
                Unit
            }
        }
    }

    @Composable
    fun clickableContent(
        modifier: Modifier,
    ): Modifier {
        // The long-click label comes from second and the role from third, so this call's argument
        // order differs from the slot order.
        return ClickableKt.c(
            firstFlag,
            first as String?,
            third as Role?,
            second as String?,
            fourth as (() -> Unit)?,
            fifth as (() -> Unit)?,
            secondFlag,
            sixth as () -> Unit,
            modifier,
        )
    }

    @Composable
    fun railContent() {
        val navController = first as AppNavController
        val uploadService = second as PhotoUploadService
        val viewModel = third as FilmRollViewModel
        val authManager = fourth as UserAuthManager
        val context = fifth as Context
        val state = sixth as MutableState<*>
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Each transition and content lambda is remembered with only its own captured values
            // as keys, so a flag change rebuilds just the lambdas that depend on it. The state
            // object is captured but is never a key, so replacing it on its own does not rebuild
            // any of them.
            NavigationRailContent.render(
                navController,
                Modifier.fillMaxSize(),
                null,
                remember(firstFlag, secondFlag) {
                    SlideTransitionFunction(firstFlag, secondFlag, state)
                },
                remember(secondFlag) {
                    SwitchingFunction1(secondFlag, state, 3.toByte())
                },
                remember(secondFlag) {
                    ContentTransitionOrKey(0.toByte(), secondFlag)
                },
                remember(firstFlag, secondFlag) {
                    ContentExitTransition(firstFlag, secondFlag)
                },
                remember(
                    navController,
                    uploadService,
                    viewModel,
                    secondFlag,
                    firstFlag,
                    authManager,
                    context,
                ) {
                    FilmRollScreenLambda(
                        uploadService,
                        viewModel,
                        navController,
                        authManager,
                        context,
                        state,
                        secondFlag,
                        firstFlag,
                    )
                },
            )
        }
    }
}
