/*
 * Builds a Compose overlay view whose content follows the height of animView. One int state,
 * overlayHeightPx, is shared between the two parts. BarHeightListener gets it along with
 * lastHeight and onHeightChanged, and is attached to animView's layout changes.
 * ComposeLambdaSwitch reads the same state inside the composition. The background constant is
 * picked once from the theme when the view is created, so a later theme switch does not change it.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import kotlin.jvm.internal.Ref

/**
 * 工厂类，创建并配置 ComposeView
 */
object ComposeViewFactory {
    /**
     * 创建 ComposeView 的函数
     */
    @JvmStatic
    fun createComposeView(
        context: Context,
        contentView: ViewGroup,
        animView: View,
        onHeightChanged: (Int) -> Unit
    ): ComposeView {
        // Starts at 0 and is the same state object handed to both the listener and the composable.
        val overlayHeightPx = mutableIntStateOf(0)
    
        // 获取自适应的颜色
        val compactBg = if (SelrotecUtils3.isDarkTheme(context)) {
            0x60000000
        } else {
            0x48FFFFFF
        }

        val lastHeight = Ref.IntRef()
        // -1 is below any real pixel height, so it can never equal a measured one.
        lastHeight.element = -1

        // 创建布局监听器
        val barHeightListener = BarHeightListener(
            lastHeight = lastHeight,
            overlayHeightPx = overlayHeightPx,
            contentView = contentView,
            animView = animView,
            onHeightChanged = onHeightChanged
        )
    
        // 监听 animView 的高度变化
        animView.addOnLayoutChangeListener(barHeightListener)
    
        // Compose overlay
        return ComposeView(context).apply {
            // The composition is disposed when the lifecycle of the view tree it is attached to is
            // destroyed, not when the view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                ComposeLambdaSwitch(
                    compactBg = compactBg,
                    contentView = contentView,
                    animView = animView,
                    overlayHeightPx = overlayHeightPx
                ).invoke(androidx.compose.runtime.currentComposer, 0)
            }
        }
    }
}
