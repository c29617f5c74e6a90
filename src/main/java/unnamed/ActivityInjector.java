/*
 * Injects application-wide singletons into an activity when the androidx context-available
 * callback fires, choosing the activity type by the variant byte given at construction. Each
 * branch casts the stored target to its concrete activity class and checks a per-instance boolean
 * guard, then sets that guard. It then gets the activity's generated component, reaches the
 * ActivityComponentImpl's singletonComponent and copies provider results into the activity's
 * fields. The variant must match the target's real class, because a mismatch fails the first cast
 * with ClassCastException before anything is injected.
 */
package unnamed;

import com.selrotec.MainActivity;
import com.selrotec.NativeBaiduAuthActivity;
import com.selrotec.NativeBaiduBrowserActivity;
import com.selrotec.NativeBaiduManageActivity;
import com.selrotec.NativeCameraPickerActivity;
import com.selrotec.NativeCloudSyncSettingsActivity;
import com.selrotec.NativeConfirmOrderActivity;
import com.selrotec.NativeCreateFilmRollActivity;
import com.selrotec.NativeCreateFilmRollConfirmActivity;
import com.selrotec.NativeDevelopmentOrderActivity;
import com.selrotec.NativeFilmRollDetailActivity;
import com.selrotec.NativeHomeActivity;
import com.selrotec.NativeLabListActivity;
import com.selrotec.NativeMyOrdersActivity;
import com.selrotec.NativePaywallActivity;
import com.selrotec.NativePendingOrderDetailActivity;
import com.selrotec.NativePhotoDetailActivity;
import com.selrotec.NativeSelectFilmRollActivity;
import com.selrotec.NativeSettingsActivity;
import com.selrotec.NativeWebDAVBrowserActivity;
import com.selrotec.NativeWebDAVConfigActivity;
import com.selrotec.NativeWebDAVManageActivity;
import com.selrotec.data.network.DiagnosticUploadService;
import com.selrotec.data.remote.ApiBackendSettings;
import com.selrotec.data.remote.SelrotecApi;
import com.selrotec.data.remote.auth.BaiduAuthService;
import com.selrotec.data.remote.baidu.BaiduNetdiskService;
import com.selrotec.data.repository.FilmRepository;
import com.selrotec.data.webdav.WebDAVAccountStore;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.UnsafeCasts;

public final class ActivityInjector
        implements OnContextAvailableListener {
    /**
     * Selects the branch in onContextAvailable. Values 0 to 20 each name one activity class, and
     * every other value, negative bytes included, falls to the NativeWebDAVManageActivity branch.
     */
    public final byte variant;
    /**
     * The activity whose fields get filled; it must be an instance of the class the variant
     * selects. It is typed as ComponentActivity so that one listener class can hold any of the
     * activities.
     */
    public final ComponentActivity target;

    /**
     * Only stores both arguments; nothing is injected until the listener is registered with the
     * activity and the callback runs.
     */
    public ActivityInjector(ComponentActivity activityHost, byte variant) {
        this.variant = variant;
        this.target = activityHost;
    }

    /**
     * Ignores the supplied Context and works only on target. Each branch sets its guard to true
     * before touching any provider, so a second callback on the same activity instance does
     * nothing. If a provider throws while building its object, the guard is already set and a
     * later callback won't retry the remaining fields.
     */
    @Override
    public final void onContextAvailable(Context context) {
        switch (this.variant) {
            // MainActivity receives three singletons, commerceManager, paymentManager and
            // userAuthManager, all read through one singletonComponent reference fetched once.
            case 0: {
                MainActivity t = (MainActivity) this.target;
                // The guard is an instance field of the activity, so a new activity instance, for
                // example after recreation, starts with it false and is injected again.
                if (!t.injected) {
                    t.injected = true;
                    // Casting the returned component to ActivityComponentImpl on the next lines
                    // requires that class to implement every *_GeneratedInjector interface used
                    // here; otherwise ClassCastException.
                    MainActivity_GeneratedInjector injector = (MainActivity_GeneratedInjector) t.generatedComponent();
                    // UnsafeCasts.unsafeCast re-types t with an unchecked generic cast; the fields
                    // below are written on that reference.
                    MainActivity activity = (MainActivity) UnsafeCasts.unsafeCast((Object) t);
                    // The activity component only serves as a path to singletonComponent; no
                    // branch reads an activity-scoped binding.
                    ApplicationComponentImpl singleton = ((ActivityComponentImpl) injector).singletonComponent;
                    activity.commerceManager = (CommerceManager) singleton.commerceManager.get();
                    activity.paymentManager = (PaymentManager) singleton.paymentManager.get();
                    activity.userAuthManager = (UserAuthManager) singleton.userAuthManager.get();
                }
                break;
            }
            // Variant 1 fills only baiduAuthService, reading the provider straight off the
            // component in one expression.
            case 1: {
                NativeBaiduAuthActivity t = (NativeBaiduAuthActivity) this.target;
                if (!t.injected) {
                    t.injected = true;
                    NativeBaiduAuthActivity_GeneratedInjector injector = (NativeBaiduAuthActivity_GeneratedInjector) t.generatedComponent();
                    ((NativeBaiduAuthActivity) UnsafeCasts.unsafeCast((Object) t)).baiduAuthService = (BaiduAuthService) ((ActivityComponentImpl) injector).singletonComponent.baiduAuthService.get();
                }
                break;
            }
            case 2: {
                // Variant 2 needs both Baidu services: the auth service is fetched first, then the
                // netdisk service, in separate provider calls.
                NativeBaiduBrowserActivity t = (NativeBaiduBrowserActivity) this.target;
                if (!t.injected) {
                    t.injected = true;
                    NativeBaiduBrowserActivity_GeneratedInjector injector = (NativeBaiduBrowserActivity_GeneratedInjector) t.generatedComponent();
                    NativeBaiduBrowserActivity activity = (NativeBaiduBrowserActivity) UnsafeCasts.unsafeCast((Object) t);
                    ApplicationComponentImpl singleton = ((ActivityComponentImpl) injector).singletonComponent;
                    activity.baiduAuthService = (BaiduAuthService) singleton.baiduAuthService.get();
                    activity.baiduNetdiskService = (BaiduNetdiskService) singleton.baiduNetdiskService.get();
                }
                break;
            }
            case 3: {
                // Variant 3 gets the same single baiduAuthService field as variant 1.
                NativeBaiduManageActivity t = (NativeBaiduManageActivity) this.target;
                if (!t.injected) {
                    t.injected = true;
                    NativeBaiduManageActivity_GeneratedInjector injector = (NativeBaiduManageActivity_GeneratedInjector) t.generatedComponent();
                    ((NativeBaiduManageActivity) UnsafeCasts.unsafeCast((Object) t)).baiduAuthService = (BaiduAuthService) ((ActivityComponentImpl) injector).singletonComponent.baiduAuthService.get();
                }
                break;
            }
            case 4: {
                // Variant 4 sets its guard and calls generatedComponent() on the first callback
                // only; no field is written.
                NativeCameraPickerActivity t = (NativeCameraPickerActivity) this.target;
                if (!t.injected) {
                    t.injected = true;
                    // Nothing to inject for this activity.
                    NativeCameraPickerActivity_GeneratedInjector injector = (NativeCameraPickerActivity_GeneratedInjector) t.generatedComponent();
                    NativeCameraPickerActivity activity = (NativeCameraPickerActivity) UnsafeCasts.unsafeCast((Object) t);
                }
                break;
            }
            case 5: {
                // Variant 5 uses the activity's configured field as its once-only guard and fills
                // commerceManager, then paymentManager.
                NativeCloudSyncSettingsActivity t = (NativeCloudSyncSettingsActivity) this.target;
                if (!t.configured) {
                    t.configured = true;
                    NativeCloudSyncSettingsActivity_GeneratedInjector injector = (NativeCloudSyncSettingsActivity_GeneratedInjector) t.generatedComponent();
                    NativeCloudSyncSettingsActivity activity = (NativeCloudSyncSettingsActivity) UnsafeCasts.unsafeCast((Object) t);
                    ApplicationComponentImpl singleton = ((ActivityComponentImpl) injector).singletonComponent;
                    activity.commerceManager = (CommerceManager) singleton.commerceManager.get();
                    activity.paymentManager = (PaymentManager) singleton.paymentManager.get();
                }
                break;
            }
            case 6: {
                // Variant 6 only sets its guard and looks up the component, as variant 4 does.
                NativeConfirmOrderActivity t = (NativeConfirmOrderActivity) this.target;
                if (!t.injected) {
                    t.injected = true;
                    // Nothing to inject for this activity.
                    NativeConfirmOrderActivity_GeneratedInjector injector = (NativeConfirmOrderActivity_GeneratedInjector) t.generatedComponent();
                    NativeConfirmOrderActivity activity = (NativeConfirmOrderActivity) UnsafeCasts.unsafeCast((Object) t);
                }
                break;
            }
            case 7: {
                // Variant 7 fills filmModelFavoritesStore, the only branch that reads that
                // provider.
                NativeCreateFilmRollActivity t = (NativeCreateFilmRollActivity) this.target;
                if (!t.injected) {
                    t.injected = true;
                    NativeCreateFilmRollActivity_GeneratedInjector injector = (NativeCreateFilmRollActivity_GeneratedInjector) t.generatedComponent();
                    ((NativeCreateFilmRollActivity) UnsafeCasts.unsafeCast((Object) t)).filmModelFavoritesStore = (FilmModelFavoritesStore) ((ActivityComponentImpl) injector).singletonComponent.filmModelFavoritesStore.get();
                }
                break;
            }
            case 8: {
                // Variant 8 only sets its guard and looks up the component.
                NativeCreateFilmRollConfirmActivity t = (NativeCreateFilmRollConfirmActivity) this.target;
                if (!t.injected) {
                    t.injected = true;
                    // Nothing to inject for this activity.
                    NativeCreateFilmRollConfirmActivity_GeneratedInjector injector = (NativeCreateFilmRollConfirmActivity_GeneratedInjector) t.generatedComponent();
                    NativeCreateFilmRollConfirmActivity activity = (NativeCreateFilmRollConfirmActivity) UnsafeCasts.unsafeCast((Object) t);
                }
                break;
            }
            case 9: {
                // Variant 9 only sets its guard and looks up the component.
                NativeDevelopmentOrderActivity t = (NativeDevelopmentOrderActivity) this.target;
                if (!t.injected) {
                    t.injected = true;
                    // Nothing to inject for this activity.
                    NativeDevelopmentOrderActivity_GeneratedInjector injector = (NativeDevelopmentOrderActivity_GeneratedInjector) t.generatedComponent();
                    NativeDevelopmentOrderActivity activity = (NativeDevelopmentOrderActivity) UnsafeCasts.unsafeCast((Object) t);
                }
                break;
            }
            case 10: {
                // Variant 10 fills baiduAuthService alone, like variants 1 and 3.
                NativeFilmRollDetailActivity t = (NativeFilmRollDetailActivity) this.target;
                if (!t.injected) {
                    t.injected = true;
                    NativeFilmRollDetailActivity_GeneratedInjector injector = (NativeFilmRollDetailActivity_GeneratedInjector) t.generatedComponent();
                    ((NativeFilmRollDetailActivity) UnsafeCasts.unsafeCast((Object) t)).baiduAuthService = (BaiduAuthService) ((ActivityComponentImpl) injector).singletonComponent.baiduAuthService.get();
                }
                break;
            }
            case 11: {
                // Variant 11, NativeHomeActivity, gets userAuthManager, filmRepository and
                // baiduAuthService in that order. For example, new ActivityInjector(homeActivity,
                // (byte) 11) fills exactly these three fields on the first callback.
                NativeHomeActivity t = (NativeHomeActivity) this.target;
                if (!t.injected) {
                    t.injected = true;
                    NativeHomeActivity_GeneratedInjector injector = (NativeHomeActivity_GeneratedInjector) t.generatedComponent();
                    NativeHomeActivity activity = (NativeHomeActivity) UnsafeCasts.unsafeCast((Object) t);
                    ApplicationComponentImpl singleton = ((ActivityComponentImpl) injector).singletonComponent;
                    activity.userAuthManager = (UserAuthManager) singleton.userAuthManager.get();
                    activity.filmRepository = (FilmRepository) singleton.filmRepository.get();
                    activity.baiduAuthService = (BaiduAuthService) singleton.baiduAuthService.get();
                }
                break;
            }
            case 12: {
                // Variant 12 fills selrotecApi, the only branch that reads that provider.
                NativeLabListActivity t = (NativeLabListActivity) this.target;
                if (!t.injected) {
                    t.injected = true;
                    NativeLabListActivity_GeneratedInjector injector = (NativeLabListActivity_GeneratedInjector) t.generatedComponent();
                    ((NativeLabListActivity) UnsafeCasts.unsafeCast((Object) t)).selrotecApi = (SelrotecApi) ((ActivityComponentImpl) injector).singletonComponent.selrotecApi.get();
                }
                break;
            }
            case 13: {
                // Variant 13 only sets its guard and looks up the component.
                NativeMyOrdersActivity t = (NativeMyOrdersActivity) this.target;
                if (!t.injected) {
                    t.injected = true;
                    // Nothing to inject for this activity.
                    NativeMyOrdersActivity_GeneratedInjector injector = (NativeMyOrdersActivity_GeneratedInjector) t.generatedComponent();
                    NativeMyOrdersActivity activity = (NativeMyOrdersActivity) UnsafeCasts.unsafeCast((Object) t);
                }
                break;
            }
            case 14: {
                // Variant 14 fills commerceManager only, unlike MainActivity and variant 5, which
                // also take paymentManager.
                NativePaywallActivity t = (NativePaywallActivity) this.target;
                if (!t.injected) {
                    t.injected = true;
                    NativePaywallActivity_GeneratedInjector injector = (NativePaywallActivity_GeneratedInjector) t.generatedComponent();
                    ((NativePaywallActivity) UnsafeCasts.unsafeCast((Object) t)).commerceManager = (CommerceManager) ((ActivityComponentImpl) injector).singletonComponent.commerceManager.get();
                }
                break;
            }
            case 15: {
                // Variant 15 only sets its guard and looks up the component.
                NativePendingOrderDetailActivity t = (NativePendingOrderDetailActivity) this.target;
                if (!t.injected) {
                    t.injected = true;
                    // Nothing to inject for this activity.
                    NativePendingOrderDetailActivity_GeneratedInjector injector = (NativePendingOrderDetailActivity_GeneratedInjector) t.generatedComponent();
                    NativePendingOrderDetailActivity activity = (NativePendingOrderDetailActivity) UnsafeCasts.unsafeCast((Object) t);
                }
                break;
            }
            case 16: {
                // Variant 16 fills diagnosticUploadService, the only branch that reads that
                // provider.
                NativePhotoDetailActivity t = (NativePhotoDetailActivity) this.target;
                if (!t.injected) {
                    t.injected = true;
                    NativePhotoDetailActivity_GeneratedInjector injector = (NativePhotoDetailActivity_GeneratedInjector) t.generatedComponent();
                    ((NativePhotoDetailActivity) UnsafeCasts.unsafeCast((Object) t)).diagnosticUploadService = (DiagnosticUploadService) ((ActivityComponentImpl) injector).singletonComponent.diagnosticUploadService.get();
                }
                break;
            }
            case 17: {
                // Variant 17 only sets its guard and looks up the component.
                NativeSelectFilmRollActivity t = (NativeSelectFilmRollActivity) this.target;
                if (!t.injected) {
                    t.injected = true;
                    // Nothing to inject for this activity.
                    NativeSelectFilmRollActivity_GeneratedInjector injector = (NativeSelectFilmRollActivity_GeneratedInjector) t.generatedComponent();
                    NativeSelectFilmRollActivity activity = (NativeSelectFilmRollActivity) UnsafeCasts.unsafeCast((Object) t);
                }
                break;
            }
            case 18: {
                // Variant 18 fills seven fields, more than any other branch, all through the one
                // singletonComponent local.
                NativeSettingsActivity t = (NativeSettingsActivity) this.target;
                if (!t.injected) {
                    t.injected = true;
                    NativeSettingsActivity_GeneratedInjector injector = (NativeSettingsActivity_GeneratedInjector) t.generatedComponent();
                    NativeSettingsActivity activity = (NativeSettingsActivity) UnsafeCasts.unsafeCast((Object) t);
                    ApplicationComponentImpl singleton = ((ActivityComponentImpl) injector).singletonComponent;
                    activity.baiduAuthService = (BaiduAuthService) singleton.baiduAuthService.get();
                    // The component's provider field is spelled webDavAccountStore while the
                    // activity field is webDAVAccountStore; each spelling must match its own
                    // declaration.
                    activity.webDAVAccountStore = (WebDAVAccountStore) singleton.webDavAccountStore.get();
                    activity.apiBackendSettings = (ApiBackendSettings) singleton.apiBackendSettings.get();
                    // filmRollDao comes from a method on the component rather than from a
                    // provider's get(), and whatever that method returns is assigned directly.
                    activity.filmRollDao = singleton.filmRollDao();
                    activity.userAuthManager = (UserAuthManager) singleton.userAuthManager.get();
                    activity.subscriptionManager = (SubscriptionManager) singleton.subscriptionManager.get();
                    activity.commerceManager = (CommerceManager) singleton.commerceManager.get();
                }
                break;
            }
            case 19: {
                // Variant 19's once-only guard is the activity's pendingClose field, so setting it
                // here also changes that field for any other code in the activity that reads it.
                NativeWebDAVBrowserActivity t = (NativeWebDAVBrowserActivity) this.target;
                if (!t.pendingClose) {
                    t.pendingClose = true;
                    // Nothing to inject for this activity.
                    NativeWebDAVBrowserActivity_GeneratedInjector injector = (NativeWebDAVBrowserActivity_GeneratedInjector) t.generatedComponent();
                    NativeWebDAVBrowserActivity activity = (NativeWebDAVBrowserActivity) UnsafeCasts.unsafeCast((Object) t);
                }
                break;
            }
            case 20: {
                // Variant 20 only sets its guard and looks up the component.
                NativeWebDAVConfigActivity t = (NativeWebDAVConfigActivity) this.target;
                if (!t.injected) {
                    t.injected = true;
                    // Nothing to inject for this activity.
                    NativeWebDAVConfigActivity_GeneratedInjector injector = (NativeWebDAVConfigActivity_GeneratedInjector) t.generatedComponent();
                    NativeWebDAVConfigActivity activity = (NativeWebDAVConfigActivity) UnsafeCasts.unsafeCast((Object) t);
                }
                break;
            }
            // Catches variant 21 and any value outside 0 to 20, and fills webDAVAccountStore from
            // the component's webDavAccountStore provider.
            default: {
                NativeWebDAVManageActivity t = (NativeWebDAVManageActivity) this.target;
                if (!t.injected) {
                    t.injected = true;
                    NativeWebDAVManageActivity_GeneratedInjector injector = (NativeWebDAVManageActivity_GeneratedInjector) t.generatedComponent();
                    ((NativeWebDAVManageActivity) UnsafeCasts.unsafeCast((Object) t)).webDAVAccountStore = (WebDAVAccountStore) ((ActivityComponentImpl) injector).singletonComponent.webDavAccountStore.get();
                }
                break;
            }
        }
    }
}
