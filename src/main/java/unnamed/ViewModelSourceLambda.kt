package unnamed

import com.selrotec.NativeLabListActivity

import kotlin.jvm.internal.Lambda

/**
 * Supplies the activity's view-model factory, store or creation extras, chosen by [kind].
 */
class ViewModelSourceLambda(
	@JvmField val activity: NativeLabListActivity,
	@JvmField val kind: Byte
) : Lambda<Any?>(0), () -> Any? {

	/**
	 * Kind 0 returns the factory and 1 the store. Any other kind returns the creation extras.
	 */
	public override fun invoke(): Any? { return when (kind) {
		(0).toByte() -> activity.defaultViewModelProviderFactory
		(1).toByte() -> activity.viewModelStore
		else -> activity.defaultViewModelCreationExtras
	}
	}
}
