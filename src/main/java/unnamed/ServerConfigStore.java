/*
 * Writes configuration sent by the server into SharedPreferences. The flags, the SMS-bypass phone
 * allowlist and the campaign dates go to the "selrotec_client_config" file. The marketing campaign
 * config goes as Gson JSON to the separate "selrotec_marketing_campaign" file. saveServerConfig
 * writes each value through its own edit and apply, so the writes are asynchronous and are not
 * committed as one unit. isBaiduNewApiEnabled reads one of those flags back.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.selrotec.data.remote.MarketingCampaignConfigDto;
import com.google.gson.Gson;

import dagger.hilt.android.qualifiers.ApplicationContext;

import javax.inject.Inject;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

/** 客户端对服务端下发配置的可写持久化（SharedPreferences）。 */
public final class ServerConfigStore {
    public final Context appContext;
    public final SharedPreferences prefs;
    public final Gson gson;
    /**
     * Matches one or more ASCII commas, full-width commas or whitespace characters, so a run such
     * as ", \n" counts as a single separator.
     */
    public static final Regex allowlistSplitRegex = new Regex("[,，\\s]+");

    @Inject
    public ServerConfigStore(@ApplicationContext Context context, Gson gson) {
        super();
        this.gson = gson;
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences("selrotec_client_config", 0);
        Context application = context.getApplicationContext();
        // The application context is stored, rather than the injected one, for the later lookup of
        // the campaign preferences file.
        this.appContext = application;
    }

    public final boolean isBaiduNewApiEnabled() {
        // Returns false until a server response has saved a non-null value.
        return this.prefs.getBoolean("server_baidu_new_api_enabled", false);
    }

    public final void saveServerConfig(Boolean baiduNewApiEnabled, Boolean contactSheetFreeEnabled, String contactSheetFreeStartAt, String contactSheetFreeEndAt, MarketingCampaignConfigDto marketingCampaignConfig, Boolean smsBypassLoginEnabled, String smsBypassLoginPhoneAllowlistRaw) {
        String endAt;
        String startAt;
        // For the Boolean parameters, null means "not sent", and the previously stored value is
        // kept.
        if(smsBypassLoginEnabled != null) {
            this.prefs.edit().putBoolean("server_sms_bypass_login_enabled", ((boolean)smsBypassLoginEnabled)).apply();
        }
        String trimmedAllowlist = StringsKt.trim(smsBypassLoginPhoneAllowlistRaw).toString();
        // Unlike the Boolean flags, the allowlist is written on every call. For example, " 138,
        // 139 " is stored as "138, 139".
        this.prefs.edit().putString("server_sms_bypass_login_phone_allowlist", trimmedAllowlist).apply();
        if(baiduNewApiEnabled != null) {
            this.prefs.edit().putBoolean("server_baidu_new_api_enabled", ((boolean)baiduNewApiEnabled)).apply();
        }
        if(contactSheetFreeEnabled != null) {
            this.prefs.edit().putBoolean("server_contact_sheet_free_enabled", ((boolean)contactSheetFreeEnabled)).apply();
        }
        // Blank dates are stored as null
        if(contactSheetFreeStartAt != null) {
            String trimmedStartAt = StringsKt.trim(contactSheetFreeStartAt).toString();
            SharedPreferences.Editor startEditor = this.prefs.edit();
            // A blank value such as "   " trims to "" and becomes null. Passing null to putString
            // removes the key, so readers then see their default value.
            if(trimmedStartAt.length() > 0) {
                startAt = trimmedStartAt;
            }
            else {
                startAt = null;
            }
            startEditor.putString("server_contact_sheet_free_start_at", startAt).apply();
        }
        if(contactSheetFreeEndAt != null) {
            String trimmedEndAt = StringsKt.trim(contactSheetFreeEndAt).toString();
            SharedPreferences.Editor endEditor = this.prefs.edit();
            if(trimmedEndAt.length() > 0) {
                endAt = trimmedEndAt;
            }
            else {
                endAt = null;
            }
            endEditor.putString("server_contact_sheet_free_end_at", endAt).apply();
        }
        Context context = this.appContext;
        Gson gson = this.gson;
        SharedPreferences sharedPreferences = context.getSharedPreferences("selrotec_marketing_campaign", 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // A null config clears the active campaign, while a non-null config replaces it with its
        // full JSON form.
        if(marketingCampaignConfig == null) {
            edit.remove("active_config");
        }
        else {
            edit.putString("active_config", gson.toJson(marketingCampaignConfig));
        }
        edit.apply();
    }
}
