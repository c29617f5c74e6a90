/*
 * Base activity for fourteen native screens, where a variant byte set by each subclass picks the
 * subclass-specific behaviour. The constructor casts the instance to the matching screen class and
 * registers an ActivityInjector to run when a context becomes available. The Hilt component
 * manager is created lazily, with double-checked locking on a per-instance lock, and is shared
 * through componentManager, generatedComponent and the view model factory. onCreate initialises
 * its saved-state handle holders after the superclass runs, and onDestroy clears them. Outside the
 * constructor, every variant in each switch does the same thing.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.selrotec.NativeBaiduBrowserActivity;
import com.selrotec.NativeCameraPickerActivity;
import com.selrotec.NativeConfirmOrderActivity;
import com.selrotec.NativeCreateFilmRollActivity;
import com.selrotec.NativeDevelopmentOrderActivity;
import com.selrotec.NativeFilmRollDetailActivity;
import com.selrotec.NativeHomeActivity;
import com.selrotec.NativeLabListActivity;
import com.selrotec.NativeMyOrdersActivity;
import com.selrotec.NativePendingOrderDetailActivity;
import com.selrotec.NativePhotoDetailActivity;
import com.selrotec.NativeSelectFilmRollActivity;
import com.selrotec.NativeSettingsActivity;
import com.selrotec.NativeWebDAVConfigActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * Implements GeneratedComponentManagerHolder, so Hilt code can reach this activity's component
 * through componentManager and generatedComponent.
 */
public abstract class HiltNativeActivity extends FragmentActivity implements GeneratedComponentManagerHolder {
    /**
     * Volatile, so a manager published by one thread under the lock is seen fully built by threads
     * that read it without taking the lock.
     */
    public volatile ActivityComponentManager componentManager;
    /**
     * Fixed in the constructor, where it selects the cast and the injector argument; in every
     * other method it only selects among switch branches.
     */
    public final byte variant;
    /**
     * Per-instance monitor that guards creation of componentManager; every constructor branch sets
     * it.
     */
    public final Object lock;
    /**
     * Starts false in every constructor branch.
     */
    public boolean injected;

    /**
     * The byte must match the concrete subclass, because each branch casts this to one screen
     * class and a mismatched byte fails with ClassCastException during construction. Byte 0 has no
     * case of its own, so it falls to the default branch like any other byte outside 1 to 13.
     */
    public HiltNativeActivity(byte b) {
        this.variant = b;
        // Every branch runs the same three steps and differs only in the cast target and the
        // second ActivityInjector argument; for example, byte 6 casts to NativeHomeActivity and
        // passes 11.
        switch (b) {
            case 1:
                // A fresh lock per instance, so two activities never contend with each other while
                // creating their managers.
                this.lock = new Object();
                this.injected = false;
                // Registered as an on-context-available listener, so the injector runs once a
                // context is attached rather than during construction.
                addOnContextAvailableListener(new ActivityInjector((NativeCameraPickerActivity) this, (byte) 4));
                return;
            case 2:
                this.lock = new Object();
                this.injected = false;
                addOnContextAvailableListener(new ActivityInjector((NativeConfirmOrderActivity) this, (byte) 6));
                return;
            case 3:
                this.lock = new Object();
                this.injected = false;
                // Byte 3 casts to NativeCreateFilmRollActivity and passes 7; later methods route
                // byte 3 through createFilmRollComponentManager.
                addOnContextAvailableListener(new ActivityInjector((NativeCreateFilmRollActivity) this, (byte) 7));
                return;
            case 4:
                this.lock = new Object();
                this.injected = false;
                // Byte 4 casts to NativeDevelopmentOrderActivity and passes 9.
                addOnContextAvailableListener(new ActivityInjector((NativeDevelopmentOrderActivity) this, (byte) 9));
                return;
            case 5:
                this.lock = new Object();
                this.injected = false;
                addOnContextAvailableListener(new ActivityInjector((NativeFilmRollDetailActivity) this, (byte) 10));
                return;
            case 6:
                this.lock = new Object();
                this.injected = false;
                addOnContextAvailableListener(new ActivityInjector((NativeHomeActivity) this, (byte) 11));
                return;
            case 7:
                this.lock = new Object();
                this.injected = false;
                addOnContextAvailableListener(new ActivityInjector((NativeLabListActivity) this, (byte) 12));
                return;
            case 8:
                this.lock = new Object();
                this.injected = false;
                addOnContextAvailableListener(new ActivityInjector((NativeMyOrdersActivity) this, (byte) 13));
                return;
            case 9:
                this.lock = new Object();
                this.injected = false;
                // Byte 9 casts to NativePendingOrderDetailActivity and passes 15.
                addOnContextAvailableListener(new ActivityInjector((NativePendingOrderDetailActivity) this, (byte) 15));
                return;
            case 10:
                this.lock = new Object();
                this.injected = false;
                addOnContextAvailableListener(new ActivityInjector((NativePhotoDetailActivity) this, (byte) 16));
                return;
            case 11:
                this.lock = new Object();
                this.injected = false;
                addOnContextAvailableListener(new ActivityInjector((NativeSelectFilmRollActivity) this, (byte) 17));
                return;
            case 12:
                this.lock = new Object();
                this.injected = false;
                addOnContextAvailableListener(new ActivityInjector((NativeSettingsActivity) this, (byte) 18));
                return;
            case 13:
                this.lock = new Object();
                this.injected = false;
                // Byte 13 is the highest listed case; it casts to NativeWebDAVConfigActivity and
                // passes 20.
                addOnContextAvailableListener(new ActivityInjector((NativeWebDAVConfigActivity) this, (byte) 20));
                return;
            default:
                this.lock = new Object();
                this.injected = false;
                // Because of this cast, any instance built with byte 0 or another unlisted byte
                // must be a NativeBaiduBrowserActivity or one of its subclasses.
                addOnContextAvailableListener(new ActivityInjector((NativeBaiduBrowserActivity) this, (byte) 2));
                return;
        }
    }

    /**
     * All branches return the lazily created manager from getActivityComponentManager, so repeated
     * calls give the same instance.
     */
    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final GeneratedComponentManager componentManager() {
        // The switch does not change the result, because all fourteen branches make the same call.
        switch (this.variant) {
            case 0:
                // Returned as the GeneratedComponentManager interface, but callers receive the
                // concrete ActivityComponentManager object.
                return getActivityComponentManager();
            case 1:
                return getActivityComponentManager();
            case 2:
                return getActivityComponentManager();
            case 3:
                return getActivityComponentManager();
            case 4:
                return getActivityComponentManager();
            case 5:
                return getActivityComponentManager();
            case 6:
                return getActivityComponentManager();
            case 7:
                return getActivityComponentManager();
            case 8:
                return getActivityComponentManager();
            case 9:
                return getActivityComponentManager();
            case 10:
                return getActivityComponentManager();
            case 11:
                return getActivityComponentManager();
            case 12:
                return getActivityComponentManager();
            default:
                return getActivityComponentManager();
        }
    }

    /**
     * Delegates to the component manager's generatedComponent, and creates the manager first if no
     * earlier call has done so.
     */
    @Override // dagger.hilt.internal.GeneratedComponentManagerHolder
    public final Object generatedComponent() {
        switch (this.variant) {
            case 0:
                // Each call goes through getActivityComponentManager, so no branch can see a
                // different manager from the one componentManager() returns.
                return getActivityComponentManager().generatedComponent();
            case 1:
                return getActivityComponentManager().generatedComponent();
            case 2:
                return getActivityComponentManager().generatedComponent();
            case 3:
                return getActivityComponentManager().generatedComponent();
            case 4:
                return getActivityComponentManager().generatedComponent();
            case 5:
                return getActivityComponentManager().generatedComponent();
            case 6:
                return getActivityComponentManager().generatedComponent();
            case 7:
                return getActivityComponentManager().generatedComponent();
            case 8:
                return getActivityComponentManager().generatedComponent();
            case 9:
                return getActivityComponentManager().generatedComponent();
            case 10:
                return getActivityComponentManager().generatedComponent();
            case 11:
                return getActivityComponentManager().generatedComponent();
            case 12:
                return getActivityComponentManager().generatedComponent();
            default:
                return getActivityComponentManager().generatedComponent();
        }
    }

    /**
     * Wraps the superclass default factory through Hilt's
     * DefaultViewModelFactories.getActivityFactory, fetching the superclass factory again on each
     * call.
     */
    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // As elsewhere, the variant only picks among identical branches.
        switch (this.variant) {
            case 0:
                // Passes this activity and its superclass factory; view model lookups on this
                // activity that give no factory of their own use the factory returned here.
                return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
            case 1:
                return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
            case 2:
                return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
            case 3:
                return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
            case 4:
                return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
            case 5:
                return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
            case 6:
                return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
            case 7:
                return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
            case 8:
                return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
            case 9:
                return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
            case 10:
                return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
            case 11:
                return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
            case 12:
                return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
            default:
                return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
        }
    }

    // Lazily creates the component manager, double-checked under the lock.
    public final ActivityComponentManager getActivityComponentManager() {
        // Variants 0, 1, 2 and the default run the pattern inline, while variants 3 to 12 call
        // private helpers with the same body, so every variant reads and writes the one
        // componentManager field.
        switch (this.variant) {
            case 0:
                // The unlocked check lets every call after the first skip the lock.
                if (this.componentManager == null) {
                    synchronized (this.lock) {
                        // Checked again under the lock because another thread may have created the
                        // manager between the first check and acquiring the lock; without this
                        // check, two managers could be built and one overwritten.
                        if (this.componentManager == null) {
                            // Assigned while holding the lock, and the volatile write publishes it
                            // to readers that do not take the lock.
                            this.componentManager = new ActivityComponentManager(this);
                        }
                    }
                }
                // Reads the volatile field again; this class never reassigns the field once it is
                // set, so every later call returns the same manager.
                return this.componentManager;
            case 1:
                if (this.componentManager == null) {
                    synchronized (this.lock) {
                        if (this.componentManager == null) {
                            this.componentManager = new ActivityComponentManager(this);
                        }
                    }
                }
                return this.componentManager;
            case 2:
                if (this.componentManager == null) {
                    synchronized (this.lock) {
                        if (this.componentManager == null) {
                            this.componentManager = new ActivityComponentManager(this);
                        }
                    }
                }
                return this.componentManager;
            case 3:
                // Variants 3 to 12 each call their own helper, and the helpers differ only in
                // name.
                return createFilmRollComponentManager();
            case 4:
                return developmentOrderComponentManager();
            case 5:
                return filmRollDetailComponentManager();
            case 6:
                return homeComponentManager();
            case 7:
                return labListComponentManager();
            case 8:
                return myOrdersComponentManager();
            case 9:
                return pendingOrderDetailComponentManager();
            case 10:
                return photoDetailComponentManager();
            case 11:
                return selectFilmRollComponentManager();
            case 12:
                return settingsComponentManager();
            default:
                // Byte 13 and any unlisted byte land here, since the cases above cover 0 to 12.
                if (this.componentManager == null) {
                    synchronized (this.lock) {
                        if (this.componentManager == null) {
                            this.componentManager = new ActivityComponentManager(this);
                        }
                    }
                }
                // Returns the field for byte 13 and unlisted bytes, matching what the other
                // branches return.
                return this.componentManager;
        }
    }

    /**
     * Lazy creation for variant 8, with the same double-checked steps as the inline branches,
     * returning the shared field.
     */
    private final ActivityComponentManager myOrdersComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        // Returns the volatile field, whether this call set it or an earlier path did.
        return this.componentManager;
    }

    /**
     * Lazy creation for variant 9, with the same check, lock and recheck.
     */
    private final ActivityComponentManager pendingOrderDetailComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }

    /**
     * Used by variant 10; it creates the manager at most once per instance, under the lock.
     */
    private final ActivityComponentManager photoDetailComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }

    /**
     * Used by variant 11; once the manager is set, it returns it without locking.
     */
    private final ActivityComponentManager selectFilmRollComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }

    /**
     * Used by variant 12; it fills the same field that every other variant path reads.
     */
    private final ActivityComponentManager settingsComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }

    /**
     * Used by variant 3, with the same effect as the inline branches for variants 0 to 2.
     */
    private final ActivityComponentManager createFilmRollComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }

    /**
     * Used by variant 4; the second null check inside the lock stops concurrent first calls from
     * building two managers.
     */
    private final ActivityComponentManager developmentOrderComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }

    /**
     * Used by variant 5; it shares the per-instance lock with all the other creation paths.
     */
    private final ActivityComponentManager filmRollDetailComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }

    /**
     * Used by variant 6; it passes this activity to the new manager's constructor.
     */
    private final ActivityComponentManager homeComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }

    /**
     * Used by variant 7, with the same lazy, locked creation as its siblings.
     */
    private final ActivityComponentManager labListComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Every variant calls super.onCreate first and only then uses the component manager to
        // initialise its saved-state handle holders, creating the manager here if nothing earlier
        // did.
        switch (this.variant) {
            case 0:
                super.onCreate(bundle);
                // Runs after super.onCreate has returned, so the superclass's create steps have
                // finished first, including the context-available listeners registered in the
                // constructor.
                getActivityComponentManager().initSavedStateHandleHolders();
                return;
            case 1:
                super.onCreate(bundle);
                getActivityComponentManager().initSavedStateHandleHolders();
                return;
            case 2:
                super.onCreate(bundle);
                getActivityComponentManager().initSavedStateHandleHolders();
                return;
            case 3:
                super.onCreate(bundle);
                getActivityComponentManager().initSavedStateHandleHolders();
                return;
            case 4:
                super.onCreate(bundle);
                getActivityComponentManager().initSavedStateHandleHolders();
                return;
            case 5:
                super.onCreate(bundle);
                getActivityComponentManager().initSavedStateHandleHolders();
                return;
            case 6:
                super.onCreate(bundle);
                getActivityComponentManager().initSavedStateHandleHolders();
                return;
            case 7:
                super.onCreate(bundle);
                getActivityComponentManager().initSavedStateHandleHolders();
                return;
            case 8:
                super.onCreate(bundle);
                getActivityComponentManager().initSavedStateHandleHolders();
                return;
            case 9:
                super.onCreate(bundle);
                getActivityComponentManager().initSavedStateHandleHolders();
                return;
            case 10:
                super.onCreate(bundle);
                getActivityComponentManager().initSavedStateHandleHolders();
                return;
            case 11:
                super.onCreate(bundle);
                getActivityComponentManager().initSavedStateHandleHolders();
                return;
            case 12:
                super.onCreate(bundle);
                getActivityComponentManager().initSavedStateHandleHolders();
                return;
            default:
                super.onCreate(bundle);
                // Byte 13 and unlisted bytes follow the same order as the listed cases.
                getActivityComponentManager().initSavedStateHandleHolders();
                return;
        }
    }

    @Override
    public void onDestroy() {
        // Every variant lets the superclass finish destroying first and then clears the
        // saved-state handle holders; if no manager exists yet, getActivityComponentManager
        // creates one just so it can be cleared.
        switch (this.variant) {
            case 0:
                super.onDestroy();
                // Called after super.onDestroy, so the holders stay available to the superclass's
                // own destroy steps.
                getActivityComponentManager().clearSavedStateHandleHolders();
                return;
            case 1:
                super.onDestroy();
                getActivityComponentManager().clearSavedStateHandleHolders();
                return;
            case 2:
                super.onDestroy();
                getActivityComponentManager().clearSavedStateHandleHolders();
                return;
            case 3:
                super.onDestroy();
                getActivityComponentManager().clearSavedStateHandleHolders();
                return;
            case 4:
                super.onDestroy();
                getActivityComponentManager().clearSavedStateHandleHolders();
                return;
            case 5:
                super.onDestroy();
                getActivityComponentManager().clearSavedStateHandleHolders();
                return;
            case 6:
                super.onDestroy();
                getActivityComponentManager().clearSavedStateHandleHolders();
                return;
            case 7:
                super.onDestroy();
                getActivityComponentManager().clearSavedStateHandleHolders();
                return;
            case 8:
                super.onDestroy();
                getActivityComponentManager().clearSavedStateHandleHolders();
                return;
            case 9:
                super.onDestroy();
                getActivityComponentManager().clearSavedStateHandleHolders();
                return;
            case 10:
                super.onDestroy();
                getActivityComponentManager().clearSavedStateHandleHolders();
                return;
            case 11:
                super.onDestroy();
                getActivityComponentManager().clearSavedStateHandleHolders();
                return;
            case 12:
                super.onDestroy();
                getActivityComponentManager().clearSavedStateHandleHolders();
                return;
            default:
                super.onDestroy();
                // Byte 13 and unlisted bytes use the same order: the superclass first, then
                // clearing.
                getActivityComponentManager().clearSavedStateHandleHolders();
                return;
        }
    }
}
