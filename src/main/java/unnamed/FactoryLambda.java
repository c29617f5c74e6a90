package unnamed;

import androidx.compose.foundation.content.internal.ReceiveContentConfigurationKt;
import androidx.compose.foundation.text.TextLinkScope;
import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuProviderKt;
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionStateKt;
import androidx.compose.foundation.text.selection.SelectionContainerKt;
import androidx.compose.foundation.text.selection.SelectionRegistrarKt;
import androidx.compose.foundation.text.selection.TextSelectionColorsKt;
import androidx.compose.material.ripple.RippleThemeKt;
import androidx.compose.material3.RippleKt;
import androidx.compose.material3.SearchBarDefaults;
import androidx.compose.material3.ShapesKt;
import androidx.compose.material3.ShortNavigationBarKt;
import androidx.compose.material3.SnackbarHostKt;
import androidx.compose.material3.SurfaceKt;
import androidx.compose.material3.TextKt;
import androidx.compose.material3.TopAppBarDefaults;
import androidx.compose.material3.pulltorefresh.PullToRefreshKt;
import androidx.compose.runtime.retain.RetainedValuesStoreRegistryKt;
import androidx.compose.runtime.saveable.SaveableStateHolderKt;
import androidx.compose.runtime.saveable.SaveableStateRegistryKt;
import androidx.compose.ui.text.SpanStyleKt;

import com.selrotec.data.remote.coil.TiffBitmapDecoder;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

/**
 * Factory lambda whose selector picks which default value or instance to create.
 */
public final class FactoryLambda implements Function0 {
    public final byte selector;

    public FactoryLambda(byte selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        byte kind = this.selector;
        // Callers fix the meaning of each selector value, so renumbering a case changes what
        // existing instances return.
        switch(kind) {
            case 0: {
                return Unit.INSTANCE;
            }
            case 1: {
                return PullToRefreshKt.b();
            }
            case 2: {
                return ReceiveContentConfigurationKt.a();
            }
            case 3: {
                return RetainedValuesStoreRegistryKt.a();
            }
            case 4: {
                return RippleKt.a();
            }
            case 5: {
                return RippleThemeKt.a();
            }
            case 6: {
                return SaveableStateHolderKt.a();
            }
            case 7: {
                return SaveableStateRegistryKt.a();
            }
            case 8: {
                return SearchBarDefaults.i();
            }
            case 9: {
                return SelectionContainerKt.e();
            }
            case 10: {
                return SelectionRegistrarKt.a();
            }
            case 11: {
                return ShapesKt.a();
            }
            case 12: {
                return ShortNavigationBarKt.a();
            }
            case 13: {
                return SnackbarHostKt.b();
            }
            case 14: {
                return SpanStyleKt.a();
            }
            case 15: {
                // A new ValueLambda is created on every call.
                return new ValueLambda(IntArrayCodec.DEFAULT, (byte) 0);
            }
            case 16: {
                return SurfaceKt.a();
            }
            case 17: {
                // Builds a new client on every call, so connection pools are not shared between
                // results. It uses HTTP/1.1 only. Connect allows 30 s, each write 5 min and each
                // read 60 s, while the whole call is capped at 10 min.
                return new OkHttpClient.Builder().protocols(CollectionsKt.listOf(Protocol.HTTP_1_1)).connectTimeout(30L, TimeUnit.SECONDS).writeTimeout(5L, TimeUnit.MINUTES).readTimeout(60L, TimeUnit.SECONDS).callTimeout(10L, TimeUnit.MINUTES).build();
            }
            case 18: {
                return TextContextMenuProviderKt.a();
            }
            case 19: {
                return TextContextMenuProviderKt.b();
            }
            case 20: {
                return TextFieldSelectionStateKt.b();
            }
            case 21: {
                return TextKt.c();
            }
            case 22: {
                return TextLinkScope.f();
            }
            case 23: {
                return TextLinkScope.g();
            }
            case 24: {
                return TextSelectionColorsKt.a();
            }
            case 25: {
                return TiffBitmapDecoder.Factory.checkNativeAvailable();
            }
            case 26: {
                return TopAppBarDefaults.d();
            }
            case 27: {
                return TopAppBarDefaults.a();
            }
            case 28: {
                return TopAppBarDefaults.c();
            }
            // Covers 29 and every other unlisted value, negative bytes included.
            default: {
                return TopAppBarDefaults.b();
            }
        }
    }
}
