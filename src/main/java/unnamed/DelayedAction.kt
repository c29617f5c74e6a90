package unnamed

import com.selrotec.NativeMarketingCampaignActivity

/**
 * Ends the submit step of the campaign screen (kind 0): the busy overlay that was added last comes
 * off and the campaign page shows again, keeping the submitted link, note and consent.
 */
class DelayedAction(private val kind: Int, private val activity: NativeMarketingCampaignActivity) : Runnable {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        val root = activity.root
        if (root.childCount > 1) root.removeViewAt(root.childCount - 1)
        activity.isSubmitting = false
        activity.renderDetail()
    }
}
