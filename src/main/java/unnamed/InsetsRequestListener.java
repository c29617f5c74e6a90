/*
 * Waits until a view is attached, then unregisters itself and asks for window insets again, so
 * each registration fires once.
 */
package unnamed;

import android.view.View;

/**
 * 视图附加到窗口后请求重新应用窗口插图的监听器
 */
public final class InsetsRequestListener implements View.OnAttachStateChangeListener {

	@Override
	public final void onViewAttachedToWindow(View v) {
		// 移除自身并请求重新分发窗口插图
		v.removeOnAttachStateChangeListener(this);
		v.requestApplyInsets();
	}

	/** 窗口分离时无需特殊处理 */
	@Override
	public final void onViewDetachedFromWindow(View v) {}
}
