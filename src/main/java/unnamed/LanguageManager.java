/*
 * Manages the app's display language. A fixed list pairs language tags with display names, the
 * saved choice is read from shared preferences, and setAppLanguage installs a LocaleList as the
 * process default. An empty tag means following the system, which restores the remembered
 * defaultLocales when present or otherwise keeps the current default. getCurrentLanguage reports
 * cachedLanguage and falls back to the system's first locale when nothing is cached.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.LocaleList;

import java.util.List;
import java.util.Locale;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class LanguageManager {
    /**
     * Each pair holds a language tag and the name shown for that language.
     */
    public static final List<kotlin.Pair<String, String>> LANGUAGE_NAMES = CollectionsKt.listOf(TuplesKt.to("zh-Hans", "\u7b80\u4f53\u4e2d\u6587"), TuplesKt.to("zh-Hant", "\u7e41\u9ad4\u4e2d\u6587"), TuplesKt.to("en", "English"), TuplesKt.to("ja", "\u65e5\u672c\u8a9e"), TuplesKt.to("ko", "\ud55c\uad6d\uc5b4"), TuplesKt.to("de", "Deutsch"), TuplesKt.to("fr", "Fran\u00e7ais"), TuplesKt.to("es", "Espa\u00f1ol"), TuplesKt.to("it", "Italiano"), TuplesKt.to("pt", "Portugu\u00eas"), TuplesKt.to("ru", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439"), TuplesKt.to("vi", "Ti\u1ebfng Vi\u1ec7t"));
    /**
     * When set and non-empty, setAppLanguage restores these locales for an empty tag; a null or
     * empty value makes it fall back to LocaleList.getDefault().
     */
    public static LocaleList defaultLocales;
    /**
     * Volatile, so a value written on one thread is seen by readers on other threads. Null or
     * empty means no explicit choice.
     */
    public static volatile String cachedLanguage;

    public static void setAppLanguage(String str) {
        LocaleList locales;
        if (str.length() == 0) {
            locales = defaultLocales;
            if (locales != null) {
                if (locales.isEmpty()) {
                    locales = null;
                }
                if (locales == null) {
                    locales = LocaleList.getDefault();
                    locales.getClass();
                }
            } else {
                locales = LocaleList.getDefault();
                locales.getClass();
            }
        } else {
            // A non-empty str is parsed as comma-separated language tags, such as "de" or
            // "zh-Hant,en".
            locales = LocaleList.forLanguageTags(str);
            locales.getClass();
        }
        LocaleList.setDefault(locales);
    }

    public static String loadSavedLanguage(Context context) {
        context.getClass();
        // Preferences are opened in private mode. A missing key yields an empty string, and a
        // stored value is trimmed, so " fr " becomes "fr".
        SharedPreferences sharedPreferences = context.getSharedPreferences("selrotec_prefs", 0);
        String strTrim = null;
        String string = sharedPreferences.getString("app_language", null);
        if (string != null) {
            strTrim = StringsKt.trim(string).toString();
        }
        if (strTrim == null) {
            return "";
        }
        return strTrim;
    }

    public static String getCurrentLanguage() {
        String str = cachedLanguage;
        return (str == null || str.length() == 0) ? getSystemLanguageTag() : str;
    }

    public static String getSystemLanguageTag() {
        LocaleList adjustedDefault = LocaleList.getAdjustedDefault();
        // Takes the first entry of the adjusted default list, and falls back to
        // Locale.getDefault() when there is no such entry or its tag is null.
        Locale locale = adjustedDefault.get(0);
        if (locale != null) {
            String languageTag = locale.toLanguageTag();
            if (languageTag != null) {
                return languageTag;
            }
        }
        String languageTag = Locale.getDefault().toLanguageTag();
        languageTag.getClass();
        return languageTag;
    }
}
