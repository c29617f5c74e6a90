/*
 * A deferred zero-argument action that picks its behaviour from the kind byte and applies it to
 * target, so one class serves as many lazy initialisers and callbacks. The kind fixes which cast
 * target must survive, and a mismatched target fails with ClassCastException only when invoke
 * runs. Most kinds hand the target to a static helper on its type and return the result. Others
 * open shared preferences, build serial descriptors, register a lifecycle observer or run a
 * callback and return Unit. Because nothing is cached, the side-effecting kinds act again on every
 * call.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.compose.animation.core.SeekableTransitionState;
import androidx.compose.foundation.gestures.Scrollable2DNode;
import androidx.compose.foundation.text.TextDelegate;
import androidx.compose.foundation.text.TextFieldDelegate;
import androidx.compose.foundation.text.TextLinkScope;
import androidx.compose.foundation.text.contextmenu.modifier.TextContextMenuToolbarHandlerNode;
import androidx.compose.foundation.text.input.internal.TextLayoutState;
import androidx.compose.foundation.text.modifiers.TextAnnotatedStringNode;
import androidx.compose.foundation.text.modifiers.TextStringSimpleNode;
import androidx.compose.material3.SearchBarKt;
import androidx.compose.material3.SearchBarState;
import androidx.compose.material3.SheetState;
import androidx.compose.material3.SliderState;
import androidx.compose.material3.TextFieldColors;
import androidx.compose.material3.WideNavigationRailStateImpl;
import androidx.compose.material3.internal.PredictiveBackState;
import androidx.compose.runtime.saveable.SaveableStateRegistryWrapper;
import androidx.compose.runtime.snapshots.SnapshotStateObserver;
import androidx.compose.ui.text.platform.style.ShaderBrushSpan;
import androidx.compose.ui.unit.IntRect;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.selrotec.data.remote.auth.ProManager;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlin.reflect.KType;

public final class LazyInvoker implements Function0 {
    /**
     * Selects the branch of invoke; 0 to 28 have their own cases, and every other byte, including
     * negative ones, takes the default branch.
     */
    public final byte kind;
    /**
     * Receiver whose runtime type must match the cast used by the chosen kind.
     */
    public final Object target;

    public LazyInvoker(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        l43 savedstatehandle = null;
        switch ((byte) this.kind) {
            case 0:
                Function0 callback = ((DualRequest) this.target).callback;
                // A null callback is skipped, and Unit is still returned.
                if (callback != null) {
                    callback.invoke();
                }
                return Unit.INSTANCE;
            case 1:
                ((ActionPopup) this.target).show();
                return Unit.INSTANCE;
            case 2:
                eg2 navbackstackentry = ((cg2) this.target).h;
                boolean added = navbackstackentry.i;
                // Both checks must pass before the handle is fetched: the entry must be flagged as
                // added, and its lifecycle state must not be DESTROYED.
                if (added) {
                    if (navbackstackentry.k.c != tj1.DESTROYED) {
                        return ((dg2) cw2.b(navbackstackentry.a, (bx3) navbackstackentry.n.getValue(), 4).a(Reflection.getOrCreateKotlinClass(dg2.class))).a;
                    }
                    Logger2.logErrorMessage("You cannot access the NavBackStackEntry's SavedStateHandle after the NavBackStackEntry is destroyed.");
                    // If logErrorMessage returns normally, invoke yields null here.
                    return savedstatehandle;
                }
                Logger2.logErrorMessage("You cannot access the NavBackStackEntry's SavedStateHandle until it is added to the NavController's back stack (i.e., the Lifecycle of the NavBackStackEntry reaches the CREATED state).");
                return savedstatehandle;
            case 3:
                return new DimenTextUnit((String) this.target);
            case 4:
                // A descriptor named kotlin.Unit with no element descriptors.
                return SelrotecUtils2.buildDescriptor("kotlin.Unit", SentinelValue.INSTANCE, new k83[0], new HashChain((byte)18, (sl2)this.target));
            case 5:
                // Mode 0 is Context.MODE_PRIVATE.
                return ((PaymentManager)this.target).context.getSharedPreferences("selrotec_pending_orders", 0);
            case 6: {
                ClassCastError polymorphicSerializer = (ClassCastError)this.target;
                // A polymorphic descriptor with no elements is built first and then paired with
                // the serializer's base class.
                PluginGeneratedDescriptor descriptor = SelrotecUtils2.buildDescriptor("kotlinx.serialization.Polymorphic", PolymorphicKinds.POLYMORPHIC, new k83[0], new HashChain((byte)21, polymorphicSerializer));
                KClass baseClass = polymorphicSerializer.kType;
                return new KClassBoundDescriptor(descriptor, baseClass);
            }
            case 7:
                return ProManager.openEncryptedPrefs((ProManager)this.target);
            case 8:
                return SaveableStateRegistryWrapper.a((SaveableStateRegistryWrapper)this.target);
            case 9:
                return SpinnerOverlay.provideViewModelStorex((SpinnerOverlayHost)this.target);
            case 10:
                dk1 savedstateregistryowner = (w43)this.target;
                // Each invocation registers a new ActionBroadcaster, so invoking the same instance
                // twice adds two observers.
                savedstateregistryowner.getLifecycle().addObserver(new ActionBroadcaster((byte)0, savedstateregistryowner));
                return Unit.INSTANCE;
            case 11:
                return Scrollable2DNode.b((Scrollable2DNode)this.target);
            case 12:
                return SearchBarKt.x((PredictiveBackState)this.target);
            case 13:
                return SearchBarState.a((SearchBarState)this.target);
            case 14:
                return SeekableTransitionState.a((SeekableTransitionState)this.target);
            case 15:
                PluginGeneratedDescriptor plugingenerateddescriptor = (PluginGeneratedDescriptor)this.target;
                return SelrotecUtils4.computeTreeHash(plugingenerateddescriptor, plugingenerateddescriptor.typeParameterDescriptors);
            case 16:
                // Only the first type in the list is read, so an empty list throws
                // IndexOutOfBoundsException.
                return ((KType)((ArrayList)this.target).get(0)).getClassifier();
            case 17:
                return ShaderBrushSpan.a((ShaderBrushSpan)this.target);
            case 18:
                return SheetState.b((SheetState)this.target);
            case 19:
                return SliderState.a((SliderState)this.target);
            case 20:
                return SnapshotStateObserver.a((SnapshotStateObserver)this.target);
            case 21:
                return TextAnnotatedStringNode.c((TextAnnotatedStringNode)this.target);
            case 22:
                return TextContextMenuToolbarHandlerNode.a((TextContextMenuToolbarHandlerNode)this.target);
            case 23:
                return TextFieldColors.a((TextFieldColors)this.target);
            case 24:
                return TextFieldDelegate.Companion.b((TextDelegate)this.target);
            case 25:
                return TextLayoutState.a((TextLayoutState)this.target);
            case 26:
                return TextLinkScope.j((IntRect)this.target);
            case 27:
                return TextStringSimpleNode.b((TextStringSimpleNode)this.target);
            case 28: {
                Context context = ((UserAuthManager)this.target).context;
                SharedPreferences prefs;
                try {
                    // Values are encrypted with AES-256 GCM and key names with AES-256 SIV, whose
                    // deterministic output lets the same key name be looked up again.
                    MasterKey masterKey = new MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                            .build();
                    prefs = EncryptedSharedPreferences.create(context, "user_auth_prefs", masterKey,
                            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                } catch (Exception e) {
                    // The stored prefs can't be opened; drop them and create them again.
                    Log.w("UserAuthManager", "EncryptedPrefs corrupted, recreating", e);
                    // Deleting the file loses every stored auth value, and the retry starts from
                    // an empty store.
                    context.deleteSharedPreferences("user_auth_prefs");
                    try {
                        MasterKey masterKey = new MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                                .build();
                        prefs = EncryptedSharedPreferences.create(context, "user_auth_prefs", masterKey,
                                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                    } catch (Exception recreateError) {
                        // There is at most one retry; a second failure goes to the caller of
                        // invoke as an unchecked throw.
                        throw sneakyThrow(recreateError);
                    }
                }
                return prefs;
            }
            default:
                return WideNavigationRailStateImpl.a((WideNavigationRailStateImpl)this.target);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so thrown propagates unchanged; the RuntimeException return
        // type is never produced and only lets callers write throw sneakyThrow(...) so the branch
        // ends for the compiler.
        throw (T) thrown;
    }
}
