/*
 * Finds a system font file suited to the device's vendor and decides whether the user has switched
 * away from the stock font. It then turns that file into an Android Typeface, per-weight Typefaces
 * and a Compose FontFamily. detectProfile maps the Build manufacturer and brand to a profile, and
 * findSystemFontFile and findFontFile search fixed font directories, first by exact name and then
 * by regex. needsCustomFont reads font-name settings and compares rendered widths through
 * looksIdentical to choose between two fallback name lists. getDefaultTypeface runs this once,
 * caches the results in the volatile top-level fields and points the platform's sans-serif entries
 * at the result, with getWeightedTypeface adding a per-weight cache on top. selrotecTypography
 * applies a FontFamily to every Material 3 text style.
 */
package unnamed

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import com.selrotec.R

import java.io.File
import java.util.concurrent.ConcurrentHashMap

import kotlin.math.abs

/**
 * Result of the first completed getDefaultTypeface call; once non-null it is returned as is.
 * Volatile so a value set on one thread is visible to others.
 */
@Volatile var fallbackTypeface: Typeface? = null
/**
 * Assigned inside getDefaultTypeface alongside fallbackTypeface, so it stays null until that
 * function has run once.
 */
@Volatile var sansFontFamily: FontFamily? = null
/**
 * Filled by getDefaultTypeface or getWeightedTypeface on first use and reused after that.
 */
@Volatile var cachedProfile: OemFontProfile? = null

/**
 * Tried in this order when needsCustomFont is true and none of the profile's own files is found.
 */
val notoFileNames = listOf(
    "NotoSansSC-Regular.otf",
    "NotoSansHans-Regular.otf",
    "NotoSansCJK-Regular.ttc",
)

/**
 * Tried when needsCustomFont is false and the profile's files are not found; also the preferred
 * list of genericProfile.
 */
val romanFallbackFileNames = listOf(
    "Roboto-Regular.ttf",
    "NotoSansSC-Regular.otf",
    "NotoSansHans-Regular.otf",
    "NotoSansCJK-Regular.ttc",
)

/**
 * Read by needsCustomFont after the profile's own keys; keys found in both lists are deduplicated
 * there, so each key is read once.
 */
val typefaceProperties = listOf(
    // ColorOS / HyperOS / OriginOS
    "current_typeface_name",
    "persist.sys.oplus.typeface",
    "persist.sys.oppo.typeface",
    "persist.sys.miui.font",
    "persist.sys.display_font",
    "persist.sys.vivo.font",
)
/**
 * Per-weight results of getWeightedTypeface, keyed by weight alone; putIfAbsent keeps the first
 * value stored for a weight.
 */
val typefaceByWeight = ConcurrentHashMap<Int, android.graphics.Typeface>()
/**
 * Consulted by getWeightedTypeface only when needsCustomFont is false, before a new weighted
 * typeface is built.
 */
val cachedWeightTypefaces = ConcurrentHashMap<Int, android.graphics.Typeface>()

/**
 * Hints are lowercase substrings tested against the lowercased setting value. Patterns must match
 * the whole name, ignore case and are tried in list order, so the SysFont entries outrank the
 * later ones. The last lookahead rejects names beginning OPSans-En-. This is the one profile here
 * with customSwapSlotFile set, which needsCustomFont also measures.
 */
val oplusProfile = OemFontProfile(
    name = "oplus",
    defaultTypefaceNameHints = listOf(
        "oplus",
        "opsans",
        "oppo sans",
        "oneplus sans",
        "sysfont",
        "sans",
        "default",
        "system",
    ),
    preferredDefaultFiles = listOf(
        "SysFont-Hans-Regular.ttf",
        "SysFont-Static-Regular.ttf",
    ),
    discoveryPatterns = listOf(
        Regex("""(?i)^SysFont-Hans-.*Regular\.(ttf|otf|ttc)$"""),
        Regex("""(?i)^SysFont-Static-.*Regular\.(ttf|otf|ttc)$"""),
        Regex("""(?i)^OPlusSans3.*Regular\.(ttf|otf|ttc)$"""),
        Regex("""(?i)^OPlusSans2.*Regular\.(ttf|otf|ttc)$"""),
        Regex("""(?i)^OPlusSans-.*Regular\.(ttf|otf|ttc)$"""),
        Regex("""(?i)^OPlusSans.*Regular\.(ttf|otf|ttc)$"""),
        Regex("""(?i)^OPSans-(?!En-).*Regular\.(ttf|otf|ttc)$"""),
    ),
    typefaceNameSettingKeys = listOf(
        "persist.sys.oplus.typeface",
        "persist.sys.oppo.typeface",
    ),
    customSwapSlotFile = "SysFont-Regular.ttf",
)

/**
 * The first pattern's lookahead rejects a name whose text right after MiSans starts with a listed
 * suffix, so MiSansThai-Regular.ttf is skipped while MiSans-Regular.otf matches.
 */
val xiaomiProfile = OemFontProfile(
    name = "xiaomi",
    defaultTypefaceNameHints = listOf(
        "misans",
        "mi sans",
        "milan",
        "mi lan",
        "miui",
        "hyperos",
        "小米",
        "默认",
    ),
    preferredDefaultFiles = listOf(
        "MiSansVF.ttf",
        "MiSansC_3.005.ttf",
        "MiSans-Regular.otf",
        "MiSansRoundedSC.ttf",
        "MiLanProVF.ttf",
        "MILanProVF.ttf",
        "MiuiEx-Regular.ttf",
    ),
    discoveryPatterns = listOf(
        Regex("""(?i)^MiSans(?!Arabic|Bengali|Devanagari|Gujarati|Gurmukhi|Kannada|Khmer|Lao|Latin|Malayalam|Myanmar|Odia|Tamil|TC|Telugu|Thai|Tibetan).*\.(ttf|otf)$"""),
        Regex("""(?i)^MiSansC_.*\.ttf$"""),
        Regex("""(?i)^MiLanPro.*\.(ttf|otf)$"""),
        Regex("""(?i)^MiuiEx-.*Regular\.(ttf|otf)$"""),
    ),
    typefaceNameSettingKeys = listOf("persist.sys.miui.font"),
)

val vivoProfile = OemFontProfile(
    name = "vivo",
    defaultTypefaceNameHints = listOf(
        "vivo sans",
        "vivosans",
        "originos",
        "vivo",
        "默认",
    ),
    preferredDefaultFiles = listOf(
        "vivoSans-Regular.ttf",
        "VivoSans-Regular.ttf",
        "vivoSansSC-Regular.ttf",
    ),
    discoveryPatterns = listOf(
        Regex("""(?i)^vivoSans.*\.(ttf|otf)$"""),
        Regex("""(?i)^VivoSans.*\.(ttf|otf)$"""),
    ),
    typefaceNameSettingKeys = listOf("persist.sys.vivo.font"),
)

/**
 * Like every profile after it, this one lists no typefaceNameSettingKeys, so needsCustomFont reads
 * only the shared typefaceProperties keys for it.
 */
val huaweiProfile = OemFontProfile(
    name = "huawei",
    defaultTypefaceNameHints = listOf(
        "harmonyos",
        "harmony os",
        "华为",
        "honor sans",
        "hyqihei",
        "默认",
    ),
    preferredDefaultFiles = listOf(
        "HarmonyOS_Sans_SC.ttf",
        "HarmonyOS_Sans_Regular.ttf",
        "HarmonyOS_Sans_SC_Regular.ttf",
        "HWtext-Regular.ttf",
    ),
    discoveryPatterns = listOf(
        Regex("""(?i)^HarmonyOS.*Sans.*\.(ttf|otf)$"""),
        Regex("""(?i)^HWtext-.*\.(ttf|otf)$"""),
        Regex("""(?i)^HYQiHei.*\.(ttf|otf)$"""),
    ),
)

/**
 * Shares file names and a discovery pattern with huaweiProfile; the order of branches in
 * detectProfile settles which of the two a device gets.
 */
val honorProfile = OemFontProfile(
    name = "honor",
    defaultTypefaceNameHints = listOf(
        "honor",
        "honor sans",
        "magicos",
        "harmonyos",
        "默认",
    ),
    preferredDefaultFiles = listOf(
        "HonorSans-Regular.ttf",
        "HONORSans-Regular.ttf",
        "HarmonyOS_Sans_SC.ttf",
        "HarmonyOS_Sans_Regular.ttf",
    ),
    discoveryPatterns = listOf(
        Regex("""(?i)^HonorSans.*\.(ttf|otf)$"""),
        Regex("""(?i)^HONORSans.*\.(ttf|otf)$"""),
        Regex("""(?i)^HarmonyOS.*Sans.*\.(ttf|otf)$"""),
    ),
)

val zteNubiaProfile = OemFontProfile(
    name = "zte-nubia",
    defaultTypefaceNameHints = listOf(
        "nubia",
        "zte",
        "redmagic",
        "红魔",
        "默认",
    ),
    preferredDefaultFiles = listOf(
        "NubiaSans-Regular.ttf",
        "ZTE_Sans-Regular.ttf",
    ),
    discoveryPatterns = listOf(
        Regex("""(?i)^NubiaSans.*\.(ttf|otf)$"""),
        Regex("""(?i)^ZTE.*Sans.*\.(ttf|otf)$"""),
        Regex("""(?i)^RedMagic.*\.(ttf|otf)$"""),
    ),
)

val samsungProfile = OemFontProfile(
    name = "samsung",
    defaultTypefaceNameHints = listOf(
        "samsung",
        "one ui",
        "sec",
        "默认",
    ),
    preferredDefaultFiles = listOf(
        "SamsungOneUISans-Regular.ttf",
        "SamsungSans-Regular.ttf",
        "SECGothicCN-Regular.ttf",
        "SECGothic-Regular.ttf",
    ),
    discoveryPatterns = listOf(
        Regex("""(?i)^Samsung.*Sans.*\.(ttf|otf)$"""),
        Regex("""(?i)^SECGothic.*\.(ttf|otf)$"""),
    ),
)

val meizuProfile = OemFontProfile(
    name = "meizu",
    defaultTypefaceNameHints = listOf(
        "flyme",
        "meizu",
        "默认",
    ),
    preferredDefaultFiles = listOf(
        "FlymeSans-Regular.ttf",
        "Flyme_Sans-Regular.ttf",
    ),
    discoveryPatterns = listOf(
        Regex("""(?i)^Flyme.*Sans.*\.(ttf|otf)$"""),
    ),
)

val lenovoProfile = OemFontProfile(
    name = "lenovo",
    defaultTypefaceNameHints = listOf(
        "lenovo",
        "zui",
        "motorola",
        "moto",
        "默认",
    ),
    preferredDefaultFiles = listOf(
        "LenovoSans-Regular.ttf",
        "ZUKSans-Regular.ttf",
    ),
    discoveryPatterns = listOf(
        Regex("""(?i)^Lenovo.*Sans.*\.(ttf|otf)$"""),
        Regex("""(?i)^ZUK.*\.(ttf|otf)$"""),
    ),
)

val transsionProfile = OemFontProfile(
    name = "transsion",
    defaultTypefaceNameHints = listOf(
        "tecno",
        "infinix",
        "itel",
        "hios",
        "xos",
        "默认",
    ),
    preferredDefaultFiles = listOf(
        "Roboto-Regular.ttf",
        "NotoSansSC-Regular.otf",
    ),
    discoveryPatterns = listOf(
        Regex("""(?i)^Tecno.*Sans.*\.(ttf|otf)$"""),
        Regex("""(?i)^Infinix.*\.(ttf|otf)$"""),
    ),
)

val asusProfile = OemFontProfile(
    name = "asus",
    defaultTypefaceNameHints = listOf(
        "asus",
        "rog",
        "默认",
    ),
    preferredDefaultFiles = listOf(
        "ASUSRoboto-Regular.ttf",
        "Roboto-Regular.ttf",
    ),
    discoveryPatterns = listOf(
        Regex("""(?i)^ASUS.*\.(ttf|otf)$"""),
        Regex("""(?i)^ROG.*Sans.*\.(ttf|otf)$"""),
    ),
)

/**
 * Used when no manufacturer or brand set matches. With no patterns, findSystemFontFile returns
 * null as soon as the preferred names miss.
 */
val genericProfile = OemFontProfile(
    name = "generic",
    defaultTypefaceNameHints = listOf("roboto", "noto", "sans", "default", "system"),
    preferredDefaultFiles = romanFallbackFileNames,
    discoveryPatterns = emptyList(),
)

/**
 * Searched in this order for each name, so a file present in several directories resolves to the
 * earliest of them.
 */
val systemFontDirs = listOf(
    "/system/fonts",
    "/product/fonts",
    "/system/product/fonts",
)

/**
 * Compared exactly against the lowercased Build values; a brand set may hold extra names that do
 * not appear among the manufacturers.
 */
val xiaomiManufacturers = setOf("xiaomi", "redmi", "poco", "blackshark")
val xiaomiBrands = setOf("xiaomi", "redmi", "poco", "blackshark", "mi")
val oplusManufacturers = setOf("oneplus", "oppo", "realme")
val oplusBrands = setOf("oneplus", "oppo", "realme")
val vivoManufacturers = setOf("vivo")
val vivoBrands = setOf("vivo", "iqoo")
val huaweiManufacturers = setOf("huawei")
val huaweiBrands = setOf("huawei")
val honorManufacturers = setOf("honor")
val honorBrands = setOf("honor")
val zteManufacturers = setOf("zte", "nubia")
val zteBrands = setOf("zte", "nubia", "redmagic", "红魔")
val samsungManufacturers = setOf("samsung")
val samsungBrands = setOf("samsung")
val meizuManufacturers = setOf("meizu")
val meizuBrands = setOf("meizu")
val lenovoManufacturers = setOf("lenovo", "motorola")
val lenovoBrands = setOf("lenovo", "motorola", "moto", "zuk")
val transsionManufacturers = setOf("tecno", "infinix", "itel", "transsion")
val transsionBrands = setOf("tecno", "infinix", "itel", "transsion")
val asusManufacturers = setOf("asus")
val asusBrands = setOf("asus", "rog")

// Inter weights first, then the given font file registered for each weight when it loads.
fun buildFamilyFromFile(
    file: File,
): androidx.compose.ui.text.font.FontFamily {
    // If building a Font from the file throws, this is null and the family holds only the five
    // bundled weights.
    val samsungFont = runCatching {
        androidx.compose.ui.text.font.Font(
            file,
            androidx.compose.ui.text.font.FontWeight.Normal,
            androidx.compose.ui.text.font.FontStyle.Normal,
        )
    }.getOrNull()
    // The file is added at the same five weights as the bundled resources, placed after them in
    // the list.
    val fonts = buildList {
        add(androidx.compose.ui.text.font.Font(R.font.inter_regular,  androidx.compose.ui.text.font.FontWeight.Normal))
        add(androidx.compose.ui.text.font.Font(R.font.inter_medium,   androidx.compose.ui.text.font.FontWeight.Medium))
        add(androidx.compose.ui.text.font.Font(R.font.inter_semibold, androidx.compose.ui.text.font.FontWeight.SemiBold))
        add(androidx.compose.ui.text.font.Font(R.font.inter_bold,     androidx.compose.ui.text.font.FontWeight.Bold))
        add(androidx.compose.ui.text.font.Font(R.font.inter_black,    androidx.compose.ui.text.font.FontWeight.Black))
        if (samsungFont != null) {
            add(samsungFont)
            add(androidx.compose.ui.text.font.Font(file, androidx.compose.ui.text.font.FontWeight.Medium))
            add(androidx.compose.ui.text.font.Font(file, androidx.compose.ui.text.font.FontWeight.SemiBold))
            add(androidx.compose.ui.text.font.Font(file, androidx.compose.ui.text.font.FontWeight.Bold))
            add(androidx.compose.ui.text.font.Font(file, androidx.compose.ui.text.font.FontWeight.Black))
        }
    }
    return FontFamily(fonts)
}

// Returns the first readable file among the system font directories, trying names in order.
fun findFontFile(fileNames: List<String>): File? {
    // The outer loop runs over names and the inner loop over directories, so name order wins. For
    // names A then B, with A only in /product/fonts and B in /system/fonts, the result is
    // /product/fonts/A. Any directory part of a name is dropped, and a file that exists but cannot
    // be read is passed over.
    return fileNames.firstNotNullOfOrNull { fileName ->
        val name = fileName.substringAfterLast('/')
        systemFontDirs.firstNotNullOfOrNull { dir ->
            File(dir, name).takeIf { it.canRead() }
        }
    }
}

/**
 * Returns true when the user appears to have picked a non-stock font. It takes the first non-empty
 * value among the setting keys; if that value contains none of the profile's hints, the answer is
 * true at once. For example, "handwriting" returns true for vivoProfile. Otherwise it compares
 * measured widths of stock files against the platform sans-serif typeface.
 */
fun needsCustomFont(context: Context, profile: OemFontProfile): Boolean {
    val setting = (profile.typefaceNameSettingKeys + typefaceProperties)
        .distinct()
        .firstNotNullOfOrNull { key ->
            runCatching {
                // A read that throws counts as no value, and blank values are skipped so the next
                // key is tried.
                Settings.System.getString(context.contentResolver, key)?.trim().orEmpty()
            }.getOrNull()?.takeIf { it.isNotEmpty() }
        }
        ?.lowercase()
    if (!setting.isNullOrBlank() && profile.defaultTypefaceNameHints.none { it in setting }) {
        return true
    }
    val system = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
    val defaultFile = findSystemFontFile(profile)?.let(::loadTypeface)
    val noto = findFontFile(listOf("NotoSansSC-Regular.otf"))?.let(::loadTypeface)
    // A stock file that renders like the system default means the stock font is in use, so the
    // answer is false.
    if (defaultFile != null && looksIdentical(system, defaultFile)) return false
    if (noto != null && looksIdentical(system, noto)) return false
    // Checked only when neither stock file matched: if the default renders like the swap-slot
    // file, a replacement font is taken to occupy that slot.
    profile.customSwapSlotFile?.let { swapSlot ->
        val oplusMedium = findFontFile(listOf(swapSlot))?.let(::loadTypeface)
        if (oplusMedium != null && looksIdentical(system, oplusMedium)) return true
    }
    // Both stock files must have loaded and both must differ from the default; if either failed to
    // load, the answer is false.
    return defaultFile != null && noto != null &&
        !looksIdentical(system, defaultFile) &&
        !looksIdentical(system, noto)
}

/**
 * Returns null instead of throwing when the file cannot be loaded, and logs the cause.
 */
fun loadTypeface(file: File): Typeface? = runCatching {
    Typeface.createFromFile(file)
}.onFailure {
    Log.w("SelrotecFontPolicy", "Failed to load ${file.path}", it)
}.getOrNull()

// Points the sans-serif entries of Typeface's private system font map at the given typeface.
fun patchSystemFontMap(typeface: Typeface) {
    runCatching {
        // Reads a private static field through reflection; any exception, such as a missing field
        // or refused access, is logged below and leaves the map unchanged.
        val field = Typeface::class.java.getDeclaredField("sSystemFontMap")
        field.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        val map = field.get(null) as? MutableMap<String, Typeface> ?: return
        // Every listed name, the light and condensed variants included, is pointed at the same
        // single typeface.
        listOf(
            "sans-serif",
            "sans-serif-light",
            "sans-serif-thin",
            "sans-serif-medium",
            "sans-serif-black",
            "sans-serif-condensed",
            "sans-serif-condensed-light",
            "sans-serif-condensed-medium",
        ).forEach { map[it] = typeface }
    }.onFailure {
        Log.w("SelrotecFontPolicy", "Unable to patch system sans-serif map", it)
    }
}

/**
 * Picks the same file as buildFontFamily for the same flag. When no file is found at all, the
 * platform sans-serif is returned.
 */
fun createTypeface(profile: OemFontProfile, customFont: Boolean): Typeface {
    val fontFile = if (customFont) {
        findSystemFontFile(profile) ?: findFontFile(notoFileNames)
    } else {
        findSystemFontFile(profile) ?: findFontFile(romanFallbackFileNames)
    }
    return if (fontFile != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            runCatching {
                // A custom fallback chain lets characters missing from the file come from the
                // system sans-serif.
                val font = android.graphics.fonts.Font.Builder(fontFile).build()
                val family = android.graphics.fonts.FontFamily.Builder(font).build()
                Typeface.CustomFallbackBuilder(family)
                    .setSystemFallback("sans-serif").build()
            }.onFailure {
                Log.w("SelrotecFontPolicy", "CustomFallbackBuilder failed for ${fontFile.path}, fallback createFromFile", it)
            }.getOrElse {
                Typeface.createFromFile(fontFile)
            }
        } else {
            Typeface.createFromFile(fontFile)
        }
    } else {
        Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
    }
}

/**
 * Mirrors createTypeface's file choice. For a custom font the last resort is the five bundled
 * weights; otherwise it is Compose's generic sans-serif family.
 */
fun buildFontFamily(profile: OemFontProfile, customFont: Boolean): FontFamily {
    if (customFont) {
        val systemFile = findSystemFontFile(profile)
        if (systemFile != null) return buildFamilyFromFile(systemFile)
        val notoFile = findFontFile(notoFileNames)
        if (notoFile != null) return buildFamilyFromFile(notoFile)
        return FontFamily(
            Font(R.font.inter_regular,  FontWeight.Normal),
            Font(R.font.inter_medium,   FontWeight.Medium),
            Font(R.font.inter_semibold, FontWeight.SemiBold),
            Font(R.font.inter_bold,     FontWeight.Bold),
            Font(R.font.inter_black,    FontWeight.Black),
        )
    }

    val nativeFile = findSystemFontFile(profile)
    if (nativeFile != null) return buildFamilyFromFile(nativeFile)
    val romanFile = findFontFile(romanFallbackFileNames)
    if (romanFile != null) return buildFamilyFromFile(romanFile)
    return FontFamily.SansSerif
}

/**
 * The first matching branch wins, so branch order settles overlaps. A device with manufacturer
 * huawei and brand honor reaches the honor branch first and gets honorProfile.
 */
fun detectProfile(): OemFontProfile {
    val manufacturer = Build.MANUFACTURER.lowercase()
    val brand = Build.BRAND.lowercase()
    return when {
        manufacturer in oplusManufacturers || brand in oplusBrands -> oplusProfile
        manufacturer in xiaomiManufacturers || brand in xiaomiBrands -> xiaomiProfile
        manufacturer in vivoManufacturers || brand in vivoBrands -> vivoProfile
        manufacturer in honorManufacturers || brand in honorBrands -> honorProfile
        manufacturer in huaweiManufacturers || brand in huaweiBrands -> huaweiProfile
        manufacturer in zteManufacturers || brand in zteBrands -> zteNubiaProfile
        manufacturer in samsungManufacturers || brand in samsungBrands -> samsungProfile
        manufacturer in meizuManufacturers || brand in meizuBrands -> meizuProfile
        manufacturer in lenovoManufacturers || brand in lenovoBrands -> lenovoProfile
        manufacturer in transsionManufacturers || brand in transsionBrands -> transsionProfile
        manufacturer in asusManufacturers || brand in asusBrands -> asusProfile
        else -> genericProfile
    }
}

/**
 * Exact preferred names come first; the directories are listed and matched against the patterns
 * only when none of those names is readable.
 */
fun findSystemFontFile(profile: OemFontProfile): File? {
    findFontFile(profile.preferredDefaultFiles)?.let { return it }

    if (profile.discoveryPatterns.isEmpty()) return null

    // Matches ordered by pattern priority, then any remaining matches in directory order.
    val ordered = profile.discoveryPatterns.flatMap { pattern ->
        systemFontDirs.flatMap { dir ->
            File(dir).list()
                ?.filter { pattern.matches(it) }
                .orEmpty()
        }
    }.distinct()
    // Every name in any directory that matches any pattern, in listing order. A directory that is
    // missing or cannot be listed yields null and contributes nothing.
    val fallback = systemFontDirs.flatMap { dir ->
        File(dir).list()
            ?.filter { name -> profile.discoveryPatterns.any { it.matches(name) } }
            .orEmpty()
    }.distinct()
    // Each candidate is looked up again across all directories, so a name found in /product/fonts
    // still resolves to /system/fonts when a readable copy exists there.
    val candidateNames = (ordered + fallback).distinct()

    return candidateNames.firstNotNullOfOrNull { name ->
        findFontFile(listOf(name))
    }
}

/**
 * Builds once and afterwards returns the cached typeface. The FontFamily and the patch of the
 * platform map are side effects of that first build, done after the typeface is cached.
 */
fun getDefaultTypeface(context: Context): Typeface {
    fallbackTypeface?.let { return it }
    val profile = cachedProfile ?: detectProfile().also { cachedProfile = it }
    val customFont = needsCustomFont(context, profile)
    val typeface = createTypeface(profile, customFont)
    fallbackTypeface = typeface
    sansFontFamily = buildFontFamily(profile, customFont)
    patchSystemFontMap(typeface)
    return typeface
}

/**
 * Weights of 400 or below ignore style and return the default typeface. Heavier weights are cached
 * by weight only, so a request for 700 italic followed by one for 700 upright returns the first
 * result both times. needsCustomFont runs again on every cache miss.
 */
fun getWeightedTypeface(context: Context, weight: Int, style: Int): Typeface {
    if (weight <= 400) return getDefaultTypeface(context)
    typefaceByWeight[weight]?.let { return it }
    val profile = cachedProfile ?: detectProfile().also { cachedProfile = it }
    val customFont = needsCustomFont(context, profile)
    val built = if (!customFont) {
        cachedWeightTypefaces[weight] ?: buildWeightedTypeface(context, profile, customFont, weight, style)
    } else {
        buildWeightedTypeface(context, profile, customFont, weight, style)
    }
    // If another thread stored a typeface for this weight in the meantime, that one is returned
    // and this build is dropped.
    return typefaceByWeight.putIfAbsent(weight, built) ?: built
}

private fun buildWeightedTypeface(
    context: Context,
    profile: OemFontProfile,
    customFont: Boolean,
    weight: Int,
    style: Int,
): Typeface {
    // Uses the same file choice as createTypeface, so weighted and default typefaces come from one
    // file.
    val fontFile = if (customFont) {
        findSystemFontFile(profile) ?: findFontFile(notoFileNames)
    } else {
        findSystemFontFile(profile) ?: findFontFile(romanFallbackFileNames)
    }
    // With no file at all, the weight is applied to the default typeface instead.
    if (fontFile == null) return getDefaultTypeface(context).styled(weight, style)
    // Three attempts in turn: a weighted fallback-chain typeface on Q and later, then a loaded
    // typeface with the weight applied, then a direct load with the weight applied.
    return buildWeightedFromFile(fontFile, weight)
        ?: fontFile.let(::loadTypeface)?.styled(weight, style)
        ?: Typeface.createFromFile(fontFile).styled(weight, style)
}

/**
 * Returns null below Q or when any step fails, so the caller moves on to its next option.
 */
private fun buildWeightedFromFile(fontFile: File, weight: Int): Typeface? {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return null
    return runCatching {
        // Variable fonts get an explicit 'wght' axis; static fonts fall back to the plain weight.
        val font = try {
            // If this build throws, the catch retries the same file with only the weight set.
            android.graphics.fonts.Font.Builder(fontFile)
                .setWeight(weight)
                .setFontVariationSettings("'wght' $weight")
                .build()
        } catch (_: Throwable) {
            android.graphics.fonts.Font.Builder(fontFile).setWeight(weight).build()
        }
        val family = android.graphics.fonts.FontFamily.Builder(font).build()
        // The requested style sets the weight with an upright slant, so this path never yields
        // italic.
        Typeface.CustomFallbackBuilder(family)
            .setSystemFallback("sans-serif")
            .setStyle(android.graphics.fonts.FontStyle(weight, android.graphics.fonts.FontStyle.FONT_SLANT_UPRIGHT))
            .build()
    }.onFailure {
        Log.w("SelrotecFontPolicy", "Weighted CustomFallbackBuilder failed for ${fontFile.path}, fallback create", it)
    }.getOrNull()
}

/**
 * On P and later the numeric weight is applied with italic off and style is ignored; earlier
 * releases apply only the style constant.
 */
private fun Typeface.styled(weight: Int, style: Int): Typeface =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Typeface.create(this, weight, false)
    else Typeface.create(this, style)

// Treats two typefaces as the same font when a sample string measures within 1.28px at 64px.
fun looksIdentical(left: Typeface, right: Typeface): Boolean {
    // The same instance returns true without measuring.
    if (left === right) return true
    val textSize = 64f
    val leftPaint  = Paint().apply { typeface = left;  this.textSize = textSize }
    val rightPaint = Paint().apply { typeface = right; this.textSize = textSize }
    // The probe mixes Latin letters, CJK characters and digits, so a difference in any of these
    // glyph sets can show in the total width.
    val probe = "Filmer测试0123"
    // Widths of 812.0 and 813.0 differ by 1.0, which is within 1.28, so the fonts count as
    // identical; 812.0 and 814.0 do not.
    return abs(leftPaint.measureText(probe) - rightPaint.measureText(probe)) <= 1.28f
}

/** Material typography with every text style set in [fontFamily]. */
fun selrotecTypography(fontFamily: FontFamily): androidx.compose.material3.Typography {
    // Each style keeps the default Material 3 size, weight, line height and spacing; only the font
    // family is replaced.
    val base = androidx.compose.material3.Typography()
    return androidx.compose.material3.Typography(
        displayLarge = base.displayLarge.copy(fontFamily = fontFamily),
        displayMedium = base.displayMedium.copy(fontFamily = fontFamily),
        displaySmall = base.displaySmall.copy(fontFamily = fontFamily),
        headlineLarge = base.headlineLarge.copy(fontFamily = fontFamily),
        headlineMedium = base.headlineMedium.copy(fontFamily = fontFamily),
        headlineSmall = base.headlineSmall.copy(fontFamily = fontFamily),
        titleLarge = base.titleLarge.copy(fontFamily = fontFamily),
        titleMedium = base.titleMedium.copy(fontFamily = fontFamily),
        titleSmall = base.titleSmall.copy(fontFamily = fontFamily),
        bodyLarge = base.bodyLarge.copy(fontFamily = fontFamily),
        bodyMedium = base.bodyMedium.copy(fontFamily = fontFamily),
        bodySmall = base.bodySmall.copy(fontFamily = fontFamily),
        labelLarge = base.labelLarge.copy(fontFamily = fontFamily),
        labelMedium = base.labelMedium.copy(fontFamily = fontFamily),
        labelSmall = base.labelSmall.copy(fontFamily = fontFamily),
    )
}
