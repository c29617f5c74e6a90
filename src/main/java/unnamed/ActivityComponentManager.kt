package unnamed

import android.app.Activity
import androidx.activity.ComponentActivity
import dagger.hilt.android.internal.managers.ActivityComponentManager as HiltActivityComponentManager

/** Hilt's activity component manager, with the saved-state holder steps an activity runs in onCreate and onDestroy. */
class ActivityComponentManager(activity: Activity) : HiltActivityComponentManager(activity) {
    /** Gives the retained component's SavedStateHandle holder the activity's creation extras on a fresh start. */
    fun initSavedStateHandleHolders() {
        val holder = savedStateHandleHolder
        if (holder.isInvalid) holder.setExtras((activity as ComponentActivity).defaultViewModelCreationExtras)
    }

    fun clearSavedStateHandleHolders() = savedStateHandleHolder.clear()
}
