/*
 * Keeps a fixed table of China's provincial-level regions with approximate coordinates, and offers
 * a name search that turns matching entries into LocationInfo results. It also provides a Compose
 * screen that hosts a LocationPickerView. LocationPicker embeds that one remembered view twice
 * through AndroidView, once as scrolling content and once as the top bar. Between the two it
 * places a blurred strip whose height and tint come from two int states that the content view
 * writes. The same view instance also backs the permission result callback.
 */
package unnamed

import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.viewinterop.AndroidView
import com.selrotec.data.model.LocationInfo
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.rememberHazeState

/**
 * The last constructor argument marks municipalities; only the first four entries set it to true,
 * and searchRegions uses it to fill in the city field.
 */
val regions: List<AdminRegion> = listOf(
    AdminRegion("北京市", "北京", 39.90, 116.40, true),
    AdminRegion("天津市", "天津", 39.08, 117.20, true),
    AdminRegion("上海市", "上海", 31.23, 121.47, true),
    AdminRegion("重庆市", "重庆", 29.56, 106.55, true),
    AdminRegion("河北省", "河北", 38.04, 114.51, false),
    AdminRegion("山西省", "山西", 37.87, 112.55, false),
    AdminRegion("辽宁省", "辽宁", 41.80, 123.43, false),
    AdminRegion("吉林省", "吉林", 43.88, 125.32, false),
    AdminRegion("黑龙江省", "黑龙江", 45.75, 126.65, false),
    AdminRegion("江苏省", "江苏", 32.06, 118.80, false),
    AdminRegion("浙江省", "浙江", 30.27, 120.15, false),
    AdminRegion("安徽省", "安徽", 31.86, 117.28, false),
    AdminRegion("福建省", "福建", 26.07, 119.30, false),
    AdminRegion("江西省", "江西", 28.68, 115.86, false),
    AdminRegion("山东省", "山东", 36.67, 116.98, false),
    AdminRegion("河南省", "河南", 34.76, 113.65, false),
    AdminRegion("湖北省", "湖北", 30.59, 114.31, false),
    AdminRegion("湖南省", "湖南", 28.23, 112.94, false),
    AdminRegion("广东省", "广东", 23.13, 113.26, false),
    AdminRegion("海南省", "海南", 20.02, 110.35, false),
    AdminRegion("四川省", "四川", 30.57, 104.07, false),
    AdminRegion("贵州省", "贵州", 26.65, 106.63, false),
    AdminRegion("云南省", "云南", 25.04, 102.71, false),
    AdminRegion("陕西省", "陕西", 34.26, 108.94, false),
    AdminRegion("甘肃省", "甘肃", 36.06, 103.83, false),
    AdminRegion("青海省", "青海", 36.62, 101.78, false),
    AdminRegion("台湾省", "台湾", 25.03, 121.57, false),
    AdminRegion("内蒙古自治区", "内蒙古", 40.82, 111.67, false),
    AdminRegion("广西壮族自治区", "广西", 22.82, 108.37, false),
    AdminRegion("西藏自治区", "西藏", 29.65, 91.11, false),
    AdminRegion("宁夏回族自治区", "宁夏", 38.49, 106.23, false),
    AdminRegion("新疆维吾尔自治区", "新疆", 43.79, 87.60, false),
    AdminRegion("香港特别行政区", "香港", 22.32, 114.17, false),
    AdminRegion("澳门特别行政区", "澳门", 22.20, 113.54, false),
)

fun searchRegions(query: String): List<LocationInfo> {
    // Without this check an empty query would match every entry, because every string contains the
    // empty string.
    if (query.isBlank()) return emptyList()
    // Matching is a plain substring test on either name, and results keep table order; for example
    // "江" matches 黑龙江, 江苏, 浙江 and 江西. Results are flagged as not WGS-84. "上海" yields province and
    // city both 上海市, while "广东" yields a null city.
    return regions.filter { region ->
        region.shortName.contains(query) || region.name.contains(query)
    }.map { region ->
        LocationInfo(
            latitude = region.latitude,
            longitude = region.longitude,
            country = "中国",
            isoCountryCode = "CN",
            province = region.name,
            city = if (region.isMunicipality) region.name else null,
            name = region.name,
            isWgs84 = false
        )
    }
}

@Composable
fun LocationPicker(
    info: LocationInfo?,
    onNavigateBack: () -> Unit,
    onSelect: (LocationInfo) -> Unit
) {
    val context = LocalContext.current
    val config = LocalConfiguration.current
    // uiMode is passed to bind on every recomposition, so a configuration change reaches the
    // hosted view.
    val uiMode = config.uiMode
    // Keyed on context, so the content view, the top bar and the permission callback all share one
    // instance until the context changes.
    val locationView = remember(context) { 
        LocationPickerView(context) 
    }
    val view = LocalView.current
    val isDark = ThemeUtils.isDarkTheme(context)
    DisposableEffect(view, isDark) { onDispose {  } }

    // A grant of either location permission starts locating; a denial only redraws the list.
    @Suppress("UNCHECKED_CAST")
    val onRequestPermission = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
        onResult = ScreenCallbackLambda(locationView, 1) as (Map<String, Boolean>) -> Unit
    )

    Box(modifier = Modifier.fillMaxSize()) {
        // Blur for the top bar overlay is only enabled on Android 12 and later
        val hazeState = rememberHazeState(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        // Written by the content view through createContentView; the value is in pixels and is
        // converted to dp where the blur strip is sized.
        val topBarOffset = remember { mutableIntStateOf(0) }
        // Read as an ARGB int. Its start value of 0 gives a transparent tint until the content
        // view sets a color.
        val topBarColor = remember { mutableIntStateOf(0) }
        // Color changes fade over 180 ms instead of jumping.
        val topBarColorAnimated by animateColorAsState(
            targetValue = Color(topBarColor.intValue), 
            animationSpec = tween(180), 
            label = "locationPickerTopBarHazeOverlay"
        )

        // factory runs once, while update runs again on recomposition and rebinds the latest
        // callbacks. hazeSource makes this view the content that the strip below blurs.
        AndroidView(
            factory = { locationView.createContentView(topBarOffset, topBarColor) },
            modifier = Modifier
                .fillMaxSize()
                .hazeSource(hazeState),
            update = { it.bind(onNavigateBack, onSelect, uiMode, onRequestPermission) }
        )

        // Has zero height until the content view reports an offset. It draws the blurred content
        // under the top bar, tinted with the animated color.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .height(with(LocalDensity.current) { topBarOffset.intValue.toDp() })
                .hazeEffect(hazeState) { tints = listOf(HazeTint(topBarColorAnimated)) }
        )

        // Declared last, so the top bar draws above the blur strip.
        AndroidView(
            factory = { locationView.createTopBarView() },
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
        )
    }
}
