/*
 * Dispatches on paywallId: ids 0 and 1 go to paramKeySort, while other ids cast source to an
 * activity and open either a marketing campaign screen or the paywall screen. The choice between
 * those screens depends on whether SelrotecUtils3 reports an active campaign for the given name.
 */
package unnamed

import android.content.Context
import android.content.Intent
import com.selrotec.NativeCameraPickerActivity
import com.selrotec.NativeCreateFilmRollActivity
import com.selrotec.NativeMarketingCampaignActivity
import com.selrotec.NativePaywallActivity

class PaywallLauncher(
    private val paywallId: Byte,
    private val source: Any

) {
    operator fun invoke(name: String, code: String?): Any? =
        when (paywallId.toInt()){
            // code!! throws if code is null for these ids.
            0,1->paramKeySort(name,code!!)
            // The cast throws ClassCastException if source is not this activity type.
            2-> with(source as NativeCameraPickerActivity) { launch(name,code,"") }
            else->with(source as NativeCreateFilmRollActivity){ launch(name,code,"") }
        }

    private fun Context.launch(name: String, code: String?,databaseName: String ) = when{
        // With an active campaign for name, the campaign activity is opened with name as its
        // source extra.
        SelrotecUtils3.getActiveCampaign(this, name)!=null->if (SelrotecUtils3.getActiveCampaign(this, name) == null) {
            startActivity(
                Intent(this, NativePaywallActivity::class.java)
                    .putExtra("com.selrotec.extra.PAYWALL_SOURCE", name)
            )
        } else {
            startActivity(
                Intent(this, NativeMarketingCampaignActivity::class.java)
                    .putExtra("com.selrotec.extra.MARKETING_CAMPAIGN_SOURCE", name)
            )
        }

        else->{
            // Without a campaign, the paywall gets name as its source and code as its item id, or
            // databaseName when code is null.
            startActivity(
                Intent(this, NativePaywallActivity::class.java)
                    .putExtra("com.selrotec.extra.PAYWALL_SOURCE", name)
                    .putExtra("com.selrotec.extra.PAYWALL_ITEM_ID", code ?: databaseName)
            )
        }
    }

}
