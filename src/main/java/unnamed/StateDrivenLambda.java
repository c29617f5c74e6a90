/*
 * Single-argument lambda that reads a captured Compose State, with its behaviour chosen by a
 * one-byte tag. Tags 3 to 9 all style a chart effect node the same way: a 10 dp radius, defaults,
 * then one layer and a fallback layer, both coloured from the state's current Color, and a 1-to-0
 * progression. Tag 10 returns a StateEffectResult around the state for a DisposableEffect. The
 * default branch sets a graphics layer's alpha from the state's Number value.
 */
package unnamed;

import androidx.compose.foundation.gestures.Draggable2DKt;
import androidx.compose.foundation.gestures.DraggableKt;
import androidx.compose.foundation.gestures.Scrollable2DStateKt;
import androidx.compose.foundation.gestures.ScrollableStateKt;
import androidx.compose.material3.DefaultSingleRowTopAppBarOverride;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.State;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.GraphicsLayerScope;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.unit.Dp;

import com.selrotec.NativeSettingsActivity;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class StateDrivenLambda implements Function1 {
    public final byte type;
    /**
     * Read on each invocation rather than at construction, so every call sees the current value;
     * tags 3 to 9 need a Color in it and the default branch needs a Number.
     */
    public final State state;

    /**
     * The caller picks the tag; any value not listed in the switch, negatives included, takes the
     * alpha branch.
     */
    public StateDrivenLambda(State state, byte type) {
        this.type = type;
        this.state = state;
    }

    /**
     * The argument's kind depends on the tag: a ChartScope for 3 to 9, a DisposableEffectScope for
     * 10 and a GraphicsLayerScope by default; passing the wrong kind throws ClassCastException.
     */
    @Override
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                throw new UnsupportedOperationException("library-internal: DefaultSingleRowTopAppBarOverride.e");
            case 1:
                throw new UnsupportedOperationException("library-internal: Draggable2DKt.b");
            case 2:
                throw new UnsupportedOperationException("library-internal: DraggableKt.a");
            case 3: {
                // The argument must be a ChartScope that is also an EffectStyleNode; any other
                // implementation fails the second cast with ClassCastException.
                ChartScope chartScope = (ChartScope) obj;
                // getClass() serves as a null check, so a null argument throws
                // NullPointerException before any styling happens.
                chartScope.getClass();
                EffectStyleNode styleNode = (EffectStyleNode) chartScope;
                // The radius is fixed at 10 dp whatever the state holds.
                styleNode.setRadius(Dp.constructor_impl(10.0f));
                styleNode.applyDefaults();
                // The state is read separately for the layer list and for the fallback; unbox_impl
                // yields the packed long colour that each LayerItem takes.
                styleNode.setLayers(CollectionsKt.listOf(new LayerItem(((Color) this.state.getValue()).unbox_impl())));
                styleNode.setFallbackLayer(new LayerItem(((Color) this.state.getValue()).unbox_impl()));
                // The range is built with 1.0 as the first argument and 0.0 as the second.
                styleNode.setProgression(ValueUtils.range(1.0f, 0.0f));
                return Unit.INSTANCE;
            }
            case 4: {
                // Same steps as tag 3; a change to any of tags 3 to 9 has to be repeated in each
                // of them to keep them alike.
                ChartScope chartScope = (ChartScope) obj;
                chartScope.getClass();
                EffectStyleNode styleNode = (EffectStyleNode) chartScope;
                styleNode.setRadius(Dp.constructor_impl(10.0f));
                styleNode.applyDefaults();
                styleNode.setLayers(CollectionsKt.listOf(new LayerItem(((Color) this.state.getValue()).unbox_impl())));
                styleNode.setFallbackLayer(new LayerItem(((Color) this.state.getValue()).unbox_impl()));
                styleNode.setProgression(ValueUtils.range(1.0f, 0.0f));
                return Unit.INSTANCE;
            }
            case 5: {
                // Identical to tag 3.
                ChartScope chartScope = (ChartScope) obj;
                chartScope.getClass();
                EffectStyleNode styleNode = (EffectStyleNode) chartScope;
                styleNode.setRadius(Dp.constructor_impl(10.0f));
                styleNode.applyDefaults();
                styleNode.setLayers(CollectionsKt.listOf(new LayerItem(((Color) this.state.getValue()).unbox_impl())));
                styleNode.setFallbackLayer(new LayerItem(((Color) this.state.getValue()).unbox_impl()));
                styleNode.setProgression(ValueUtils.range(1.0f, 0.0f));
                return Unit.INSTANCE;
            }
            case 6: {
                // Identical to tag 3.
                ChartScope chartScope = (ChartScope) obj;
                chartScope.getClass();
                EffectStyleNode styleNode = (EffectStyleNode) chartScope;
                styleNode.setRadius(Dp.constructor_impl(10.0f));
                styleNode.applyDefaults();
                styleNode.setLayers(CollectionsKt.listOf(new LayerItem(((Color) this.state.getValue()).unbox_impl())));
                styleNode.setFallbackLayer(new LayerItem(((Color) this.state.getValue()).unbox_impl()));
                styleNode.setProgression(ValueUtils.range(1.0f, 0.0f));
                return Unit.INSTANCE;
            }
            case 7: {
                // Identical to tag 3.
                ChartScope chartScope = (ChartScope) obj;
                chartScope.getClass();
                EffectStyleNode styleNode = (EffectStyleNode) chartScope;
                styleNode.setRadius(Dp.constructor_impl(10.0f));
                styleNode.applyDefaults();
                styleNode.setLayers(CollectionsKt.listOf(new LayerItem(((Color) this.state.getValue()).unbox_impl())));
                styleNode.setFallbackLayer(new LayerItem(((Color) this.state.getValue()).unbox_impl()));
                styleNode.setProgression(ValueUtils.range(1.0f, 0.0f));
                return Unit.INSTANCE;
            }
            case 8: {
                // Identical to tag 3.
                ChartScope chartScope = (ChartScope) obj;
                chartScope.getClass();
                EffectStyleNode styleNode = (EffectStyleNode) chartScope;
                styleNode.setRadius(Dp.constructor_impl(10.0f));
                styleNode.applyDefaults();
                styleNode.setLayers(CollectionsKt.listOf(new LayerItem(((Color) this.state.getValue()).unbox_impl())));
                styleNode.setFallbackLayer(new LayerItem(((Color) this.state.getValue()).unbox_impl()));
                styleNode.setProgression(ValueUtils.range(1.0f, 0.0f));
                return Unit.INSTANCE;
            }
            case 9: {
                // Same styling as tag 3.
                ChartScope chartScope = (ChartScope) obj;
                int flags = NativeSettingsActivity.NO_FLAGS;
                chartScope.getClass();
                EffectStyleNode styleNode = (EffectStyleNode) chartScope;
                styleNode.setRadius(Dp.constructor_impl(10.0f));
                styleNode.applyDefaults();
                styleNode.setLayers(CollectionsKt.listOf(new LayerItem(((Color) this.state.getValue()).unbox_impl())));
                styleNode.setFallbackLayer(new LayerItem(((Color) this.state.getValue()).unbox_impl()));
                styleNode.setProgression(ValueUtils.range(1.0f, 0.0f));
                return Unit.INSTANCE;
            }
            case 10:
                ((DisposableEffectScope) obj).getClass();
                // Null-checks the scope, then returns a StateEffectResult of kind 1 that carries
                // this same State object instead of Unit.
                return new StateEffectResult((byte) 1, this.state);
            case 11:
                throw new UnsupportedOperationException("library-internal: Scrollable2DStateKt.a");
            case 12:
                throw new UnsupportedOperationException("library-internal: ScrollableStateKt.a");
            default:
                ((GraphicsLayerScope) obj).getClass();
                ((GraphicsLayerScope) obj).setAlpha(((Number) this.state.getValue()).floatValue());
                // Like tags 3 to 9 this branch returns Unit, so tag 10 is the only branch whose
                // result is something other than Unit.
                return Unit.INSTANCE;
        }
    }
}
