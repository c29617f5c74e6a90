/*
 * Supplies Compose content for a two-tab header, with kind choosing the role. Kinds 0 to 4 store
 * p2 as the selected tab index, kind 5 draws both tabs, and kinds 6 and 7 draw the first and
 * second tab labels. The instances that kind 5 creates share its MutableIntState, so a tab click
 * changes the index and the matching label is drawn bold on the next recomposition.
 */
package unnamed;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.text.font.FontWeight;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * 隐私政策内容页签信息
 */
public final class PrivacyTabContent implements Function2 {

	/** 页签处理逻辑类型码 */
	public final byte kind;

	/**
	 * 共享的 Compose 状态持有器
	 *
	 * 存储当前选中标签的索引。
	 */
	public final MutableIntState state;

	public PrivacyTabContent(MutableIntState state, byte kind) {
		this.kind = kind;
		this.state = state;
	}

	@Override
	public final Object invoke(Object p1, Object p2) {
		MutableIntState stateHolder = state;
		byte t = kind;
		switch(t) {
			case 0: {
				// p1 must be a non-null Integer for the unboxing to succeed; the stored index
				// comes from p2, which also must not be null.
				int position = (int)(Integer)p1;
				stateHolder.setIntValue((Integer)p2); // 设置当前标签索引为新值
				return Unit.INSTANCE;
			}
			case 1: {
				int position = (int)(Integer)p1;
				stateHolder.setIntValue((Integer)p2);
				return Unit.INSTANCE;
			}
			case 2: {
				int p1Int = (int)(Integer)p1;
				stateHolder.setIntValue((Integer)p2);
				return Unit.INSTANCE;
			}
			case 3: {
				int p1Int = (int)(Integer)p1;
				stateHolder.setIntValue((Integer)p2);
				return Unit.INSTANCE;
			}
			case 4: {
				int position = (int)(Integer)p1;
				stateHolder.setIntValue((Integer)p2);
				return Unit.INSTANCE;
			}
			case 5: {
				// 两个页签的 Composable 渲染
				Composer comp = (Composer)p1;
				int compId = (int)(Integer)p2;
				// Skipping is possible only when the low two bits of the flags equal 2. For
				// example, flags 2 gives (2 & 3) == 2, so the composer may take the skipToGroupEnd
				// branch, while flags 3 gives 3 and forces the tabs to be drawn.
				if (comp.shouldExecute((compId & 3) != 2, compId & 1)) {
					boolean isSelected = stateHolder.getIntValue() == 0;
					// The click lambda is kept in this group's remembered slot so recompositions
					// reuse one instance. The empty marker means first composition, when the
					// lambda is created and stored. The two tabs read their slots in a fixed order
					// that must stay the same on every pass.
					Object existingAction = comp.rememberedValue();
					Composer.Companion companion = Composer.Companion;
					if (existingAction == companion.getEmpty()) {
						existingAction = (Function0<Unit>) () -> { stateHolder.setIntValue(0); return Unit.INSTANCE; };
						comp.updateRememberedValue(existingAction);
					}
					// The first tab is selected when the index is 0. Its label is a nested
					// instance of kind 6 with the same state, wrapped by rememberComposableLambda.
					TabKt.Tab_wqdebIU(
						isSelected,
						(Function0)existingAction,
						null,
						false,
						(Function2)ComposableLambdaKt.rememberComposableLambda(
							-195574566, true, new PrivacyTabContent(stateHolder, (byte)6), comp, 54
						),
						null,
						0L, // 选中颜色（0）
						0L, // 未选中颜色（0）
						null,
						comp,
						24624,
						492
					);
					boolean isSelected2 = stateHolder.getIntValue() == 1;
					Object existingAction2 = comp.rememberedValue();
					if (existingAction2 == companion.getEmpty()) {
						existingAction2 = (Function0<Unit>) () -> { stateHolder.setIntValue(1); return Unit.INSTANCE; };
						comp.updateRememberedValue(existingAction2);
					}
					TabKt.Tab_wqdebIU(
						isSelected2,
						(Function0)existingAction2,
						null,
						false,
						(Function2)ComposableLambdaKt.rememberComposableLambda(
							-679210159, true, new PrivacyTabContent(stateHolder, (byte)7), comp, 54
						),
						null,
						0L,
						0L,
						null,
						comp,
						24624,
						492
					);
				} else {
					// A skipped pass must still close the group so the slot table stays aligned
					// with what was composed before.
					comp.skipToGroupEnd();
				}
				return Unit.INSTANCE;
			}
			case 6: {
				// 首标签文字样式 Composable 渲染
				Composer comp = (Composer)p1;
				int compId = (int)(Integer)p2;
				if (comp.shouldExecute((compId & 3) != 2, compId & 1)) {
					String text = "\u9690\u79c1\u653f\u7b56";
					// The label is bold only while index 0 is selected, so its weight follows the
					// shared index on recomposition.
					FontWeight fontWeight = stateHolder.getIntValue() == 0
							? FontWeight.Companion.getBold()
							: FontWeight.Companion.getNormal();
					TextKt.Text_Nvy7gAk(
						text,
						null,
						0L,
						null,
						0L,
						null,
						fontWeight,
						null,
						0L,
						null,
						null,
						0L,
						0,
						false,
						0,
						0,
						null,
						null,
						comp,
						6,
						0,
						262078
					);
				} else {
					comp.skipToGroupEnd();
				}
				return Unit.INSTANCE;
			}
			default: {
				// 第二标签文字样式 Composable 渲染
				Composer comp = (Composer)p1;
				int compId = (int)(Integer)p2;
				if (comp.shouldExecute((compId & 3) != 2, compId & 1)) {
					String text = "\u7528\u6237\u534f\u8bae";
					// Same as kind 6, except this label is bold when the index is 1.
					FontWeight fontWeight = stateHolder.getIntValue() == 1
							? FontWeight.Companion.getBold()
							: FontWeight.Companion.getNormal();
					TextKt.Text_Nvy7gAk(
						text,
						null,
						0L,
						null,
						0L,
						null,
						fontWeight,
						null,
						0L,
						null,
						null,
						0L,
						0,
						false,
						0,
						0,
						null,
						null,
						comp,
						6,
						0,
						262078
					);
				} else {
					comp.skipToGroupEnd();
				}
				return Unit.INSTANCE;
			}
		}
	}
}
