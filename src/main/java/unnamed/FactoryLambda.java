/*
 * Produces a value on demand, with the value chosen by a fixed selector byte given at
 * construction. Selector 0 returns the Kotlin Unit singleton. Selector 17 builds a new
 * OkHttpClient on each call. Selector 25 tries to load a native library and returns a Boolean that
 * tells whether it worked. Selectors 1 to 16, 18 to 24 and 26 to 28, and any byte outside 0 to 28,
 * throw UnsupportedOperationException. Callers must therefore pair each instance only with a
 * selector whose result type they expect.
 */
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
    /**
     * This is the only state. It is read once per invoke call, so one instance always takes the
     * same branch.
     */
    public final byte selector;

    public FactoryLambda(byte selector) {
        this.selector = selector;
    }

    /**
     * The return type is Object because Function0 is used raw. Callers cast the result to Unit,
     * OkHttpClient or Boolean, depending on the selector they built the instance with.
     */
    @Override
    public final Object invoke() {
        byte kind = this.selector;
        switch(kind) {
            case 0: {
                // A constant result with no side effects, so calling it more than once is
                // harmless.
                return Unit.INSTANCE;
            }
            case 1: {
                throw new UnsupportedOperationException("library-internal: PullToRefreshKt.b");
            }
            case 2: {
                throw new UnsupportedOperationException("library-internal: ReceiveContentConfigurationKt.a");
            }
            case 3: {
                throw new UnsupportedOperationException("library-internal: RetainedValuesStoreRegistryKt.a");
            }
            case 4: {
                throw new UnsupportedOperationException("library-internal: RippleKt.a");
            }
            case 5: {
                throw new UnsupportedOperationException("library-internal: RippleThemeKt.a");
            }
            case 6: {
                throw new UnsupportedOperationException("library-internal: SaveableStateHolderKt.a");
            }
            case 7: {
                throw new UnsupportedOperationException("library-internal: SaveableStateRegistryKt.a");
            }
            case 8: {
                throw new UnsupportedOperationException("library-internal: SearchBarDefaults.i");
            }
            case 9: {
                throw new UnsupportedOperationException("library-internal: SelectionContainerKt.e");
            }
            case 10: {
                throw new UnsupportedOperationException("library-internal: SelectionRegistrarKt.a");
            }
            case 11: {
                throw new UnsupportedOperationException("library-internal: ShapesKt.a");
            }
            case 12: {
                throw new UnsupportedOperationException("library-internal: ShortNavigationBarKt.a");
            }
            case 13: {
                throw new UnsupportedOperationException("library-internal: SnackbarHostKt.b");
            }
            case 14: {
                throw new UnsupportedOperationException("library-internal: SpanStyleKt.a");
            }
            case 15: {
                throw new UnsupportedOperationException("library-internal: IntArraySerializer.descriptor");
            }
            case 16: {
                throw new UnsupportedOperationException("library-internal: SurfaceKt.a");
            }
            case 17: {
                // Restricting protocols to HTTP/1.1 alone stops OkHttp from negotiating HTTP/2.
                // The limits are 30 seconds to connect, 5 minutes between writes and 60 seconds
                // between reads. The call timeout caps the whole call at 10 minutes, covering
                // connect, upload and download together. Every invoke returns a separate client,
                // so connection pools are not shared between results.
                return new OkHttpClient.Builder().protocols(CollectionsKt.listOf(Protocol.HTTP_1_1)).connectTimeout(30L, TimeUnit.SECONDS).writeTimeout(5L, TimeUnit.MINUTES).readTimeout(60L, TimeUnit.SECONDS).callTimeout(10L, TimeUnit.MINUTES).build();
            }
            case 18: {
                throw new UnsupportedOperationException("library-internal: TextContextMenuProviderKt.a");
            }
            case 19: {
                throw new UnsupportedOperationException("library-internal: TextContextMenuProviderKt.b");
            }
            case 20: {
                throw new UnsupportedOperationException("library-internal: TextFieldSelectionStateKt.b");
            }
            case 21: {
                throw new UnsupportedOperationException("library-internal: TextKt.c");
            }
            case 22: {
                throw new UnsupportedOperationException("library-internal: TextLinkScope.f");
            }
            case 23: {
                throw new UnsupportedOperationException("library-internal: TextLinkScope.g");
            }
            case 24: {
                throw new UnsupportedOperationException("library-internal: TextSelectionColorsKt.a");
            }
            case 25: {
                // The TIFF decoder's native library loads here; without it TIFF previews are off.
                try {
                    // On Android the name "tifffactory" resolves to libtifffactory.so in the app's
                    // native library directories.
                    System.loadLibrary("tifffactory");
                    // The result is autoboxed to Boolean.TRUE, so callers test the boxed value.
                    return true;
                } catch (UnsatisfiedLinkError e) {
                    // Only a missing or unloadable library is caught, and it becomes
                    // Boolean.FALSE. Other throwables still propagate to the caller.
                    return false;
                }
            }
            case 26: {
                throw new UnsupportedOperationException("library-internal: TopAppBarDefaults.d");
            }
            case 27: {
                throw new UnsupportedOperationException("library-internal: TopAppBarDefaults.a");
            }
            case 28: {
                throw new UnsupportedOperationException("library-internal: TopAppBarDefaults.c");
            }
            // This branch takes selector 29 and every unlisted value, negative bytes included.
            default: {
                throw new UnsupportedOperationException("library-internal: TopAppBarDefaults.b");
            }
        }
    }
}
