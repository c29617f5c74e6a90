/*
 * One Function0 that serves three callbacks for a NativeMarketingCampaignActivity, chosen by the
 * stored variant byte. Variant 0 builds a TextTypefaceHelper for the activity. Variant 1 reads the
 * campaign source string extra from the activity's intent. Any other value looks up the active
 * campaign through SelrotecUtils3, using the current value of the activity's paywallSource.
 */
package unnamed;

import com.selrotec.NativeMarketingCampaignActivity;

import kotlin.jvm.functions.Function0;

public final class CampaignLambda implements Function0 {
    public final byte variant;
    public final NativeMarketingCampaignActivity activity;

    public CampaignLambda(NativeMarketingCampaignActivity activity, byte variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        byte variant = this.variant;
        NativeMarketingCampaignActivity activity = this.activity;
        switch (variant) {
            case 0: {
                int stable = NativeMarketingCampaignActivity.$stable;
                return new TextTypefaceHelper(activity);
            }
            case 1: {
                int stable = NativeMarketingCampaignActivity.$stable;
                String stringExtra = activity.getIntent().getStringExtra("com.selrotec.extra.MARKETING_CAMPAIGN_SOURCE");
                // A missing extra yields an empty string, so variant 1 never returns null.
                return stringExtra == null ? "" : stringExtra;
            }
            default: {
                int stable = NativeMarketingCampaignActivity.$stable;
                return SelrotecUtils3.getActiveCampaign(activity, (String) activity.paywallSource.getValue());
            }
        }
    }
}
