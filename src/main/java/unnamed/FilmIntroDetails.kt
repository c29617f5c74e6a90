/*
 * Composables for the film intro screen and its dialogs. FilmIntroDetails draws a page from values
 * and callbacks its caller passes in: the cover (a pager with dots when a pager state is given),
 * title, brand, description, spec rows, sample photos from FilmIntroUiState, a back button and an
 * optional create button pinned over the scrolling content. ScreenSetupEffect hides the keyboard
 * once on entry. The three dialog bodies only report choices through their callbacks and leave
 * closing the dialog to the caller.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.selrotec.data.model.FilmModel

/** Hides the software keyboard when an intro screen opens, so it never covers the cover. */
@Composable
fun ScreenSetupEffect() {
    // The controller can be null when nothing provides one; the safe call then skips the hide.
    val keyboard = LocalSoftwareKeyboardController.current
    // A Unit key runs the effect once when it enters composition, not on every recomposition.
    LaunchedEffect(Unit) { keyboard?.hide() }
}

/** The intro details wait until the window has been measured (a non-zero screen width). */
@Composable
fun isIntroContentReady(): Boolean = LocalConfiguration.current.screenWidthDp > 0

/**
 * The film intro page: the cover (a pager when the film has several), the title and brand, the
 * description, the spec rows, the film's sample photos, and the button that starts a roll.
 */
@Composable
fun FilmIntroDetails(
    coverUrl: String?,
    description: String,
    title: String,
    brand: String?,
    filmModel: FilmModel?,
    photos: List<String>,
    pagerState: PagerState?,
    currentPage: Int,
    coverRevision: Int?,
    frameSpecs: List<Pair<String, String>>,
    isDisposable: Boolean,
    isCoverChanged: Boolean,
    isFirstPage: Boolean,
    canCreateRoll: Boolean,
    onBack: () -> Unit,
    onItemAction: (HomeItemSelection) -> Unit,
    onViewRolls: (() -> Unit)?,
    introState: FilmIntroUiState,
    backgroundColor: Color,
    paletteColors: List<Color>,
    onCreateRoll: () -> Unit,
) {
    // Both insets keep content clear of the system bars. The extra 56dp on top clears the back
    // button, which spans topInset+8 to topInset+48, and leaves an 8dp gap.
    val topInset = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val bottomInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // The second palette colour tints the top of the gradient; a palette with fewer than two
    // colours falls back to dark grey.
    val accent = paletteColors.getOrNull(1) ?: Color(0xFF3A3A3A)
    // The revision is part of the image key, so a replaced cover is fetched again.
    fun coverModel(url: String?): String? = url?.let { if (coverRevision != null) "$it#r$coverRevision" else it }
    // The background colour is listed twice, so the accent fades out over the top third and the
    // rest stays solid.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(accent, backgroundColor, backgroundColor))),
    ) {
        // The 96dp bottom padding leaves room for the pinned create button (48dp tall plus its
        // 24dp margin) with 24dp to spare. Without that button only 24dp is kept.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(top = topInset + 56.dp, bottom = bottomInset + if (canCreateRoll) 96.dp else 24.dp),
        ) {
            // A square cover as wide as the screen less 48dp of side padding, with rounded
            // corners.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(16.dp)),
            ) {
                if (pagerState != null) {
                    // Each page shows photos[page]. getOrNull gives a null model instead of
                    // throwing when the pager reports more pages than there are photos.
                    HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                        AsyncImage(
                            model = coverModel(photos.getOrNull(page)),
                            contentDescription = title,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                } else {
                    // Example: coverRevision 3 turns "a.jpg" into "a.jpg#r3". A null url stays
                    // null.
                    AsyncImage(
                        model = coverModel(coverUrl),
                        contentDescription = title,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            }
            // The dots, the cover caption and the pager are drawn only when a pager state is
            // given.
            if (pagerState != null) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                    horizontalArrangement = Arrangement.Center,
                ) {
                    // One dot per photo. The one at currentPage is 8dp and opaque, the others 6dp
                    // at 40% alpha. currentPage comes from the caller, so the dots follow whatever
                    // page it reports.
                    photos.indices.forEach { index ->
                        Box(
                            modifier = Modifier
                                .padding(horizontal = 3.dp)
                                .size(if (index == currentPage) 8.dp else 6.dp)
                                .clip(CircleShape)
                                .background(Color.White.copy(alpha = if (index == currentPage) 1f else 0.4f)),
                        )
                    }
                }
                // Shown only when isCoverChanged. The first page labels the default cover, and any
                // other page says a new roll will use the current cover.
                if (isCoverChanged) {
                    Text(
                        text = if (isFirstPage) "默认封面" else "新胶卷将使用当前封面",
                        color = Color.White.copy(alpha = 0.7f),
                        fontSize = 12.sp,
                        modifier = Modifier.fillMaxWidth().padding(top = 6.dp).wrapCenter(),
                    )
                }
            }
            Text(
                text = title,
                color = Color.White,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 24.dp, end = 24.dp, top = 20.dp),
            )
            // A null or blank brand hides the line. A disposable film adds a disposable-camera
            // note after a middle dot.
            if (!brand.isNullOrBlank()) {
                Text(
                    text = if (isDisposable) "$brand · 一次性相机" else brand,
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = 14.sp,
                    modifier = Modifier.padding(horizontal = 24.dp, vertical = 4.dp),
                )
            }
            Text(
                text = description,
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 15.sp,
                lineHeight = 22.sp,
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp),
            )
            Surface(
                color = Color.White.copy(alpha = 0.08f),
                shape = RoundedCornerShape(12.dp),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
            ) {
                Column(modifier = Modifier.padding(vertical = 4.dp)) {
                    // Each pair puts its label at the left and its value at the right. An empty
                    // list leaves a card holding only its 8dp of padding.
                    frameSpecs.forEach { (label, value) ->
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            Text(text = label, color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp)
                            Text(text = value, color = Color.White, fontSize = 14.sp)
                        }
                    }
                }
            }
            // Samples without an image url are dropped, and the rest keep the order of introState,
            // which FilmIntroViewModel sorts by sortOrder.
            val samples = introState.sampleImages.mapNotNull { it.imageUrl }
            // While samples load, fail, or all lack urls, both the heading and the strip are left
            // out.
            if (samples.isNotEmpty()) {
                Text(
                    text = "样张",
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(start = 24.dp, end = 24.dp, top = 24.dp, bottom = 12.dp),
                )
                // The strip has its own scroll state, separate from the page's vertical scroll.
                // Thumbnails are 140dp squares spaced 8dp apart.
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 24.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    samples.forEach { url ->
                        AsyncImage(
                            model = url,
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.size(140.dp).clip(RoundedCornerShape(8.dp)),
                        )
                    }
                }
            }
            // The view-rolls link appears only when a callback is given.
            if (onViewRolls != null) {
                TextButton(onClick = onViewRolls, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Text(text = "查看胶卷", color = Color.White)
                }
            }
        }
        // The back button comes after the column in the Box, so it is drawn on top and stays put
        // while the content scrolls.
        Box(
            modifier = Modifier
                .padding(top = topInset + 8.dp, start = 12.dp)
                .size(40.dp)
                .clip(CircleShape)
                .background(Color.Black.copy(alpha = 0.3f))
                .clickable(onClick = onBack),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = "\u2190", color = Color.White, fontSize = 20.sp)
        }
        // The create button sits in the outer Box, outside the scrolling column. It stays pinned
        // to the bottom over the content, which the column's 96dp padding makes room for.
        if (canCreateRoll) {
            Button(
                onClick = onCreateRoll,
                colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color.Black),
                shape = RoundedCornerShape(24.dp),
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(start = 24.dp, end = 24.dp, bottom = bottomInset + 24.dp)
                    .height(48.dp),
            ) {
                Text(text = "用这款胶卷新建胶卷", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * Only adds 24dp of side padding, matching the other texts on the page.
 */
private fun Modifier.wrapCenter(): Modifier = this.padding(horizontal = 24.dp)

/** Asks whether to leave the page that is open so the roll can be created. */
@Composable
fun ConfirmLeaveContent(onCancel: () -> Unit, onConfirm: () -> Unit) {
    // The leave-to-create confirmation body; the caller hosts it in a dialog.
    Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
        Column(modifier = Modifier.padding(24.dp).width(280.dp)) {
            Text(text = "新建胶卷", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(modifier = Modifier.height(12.dp))
            Text(text = "新建胶卷前需要先关闭当前页面，是否继续？", fontSize = 15.sp)
            Spacer(modifier = Modifier.height(20.dp))
            // The buttons sit at the end, cancel before continue. Each only calls its callback.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onCancel) { Text("取消") }
                TextButton(onClick = onConfirm) { Text("继续") }
            }
        }
    }
}

/** Lists the roll types to start a roll with, plus a custom type. */
@Composable
fun RollTypePickerContent(
    rollTypes: List<String>,
    onDismiss: () -> Unit,
    onSelect: (String) -> Unit,
    onCustomType: () -> Unit,
) {
    // The roll type list; tapping an entry passes its string form to onSelect.
    Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
        Column(modifier = Modifier.padding(vertical = 16.dp).width(280.dp)) {
            Text(
                text = "选择胶卷类型",
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
            )
            // The entries are RollTypes.rollTypes' RollFilter values; each is offered by its label.
            (rollTypes as List<*>).forEach { type ->
                Text(
                    text = "$type",
                    fontSize = 16.sp,
                    modifier = Modifier.fillMaxWidth().clickable { onSelect("$type") }.padding(horizontal = 24.dp, vertical = 14.dp),
                )
            }
            // The custom entry is drawn in the primary colour below the list and only calls
            // onCustomType.
            Text(
                text = "自定义…",
                fontSize = 16.sp,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.fillMaxWidth().clickable(onClick = onCustomType).padding(horizontal = 24.dp, vertical = 14.dp),
            )
            // Cancel is the only button; a choice is made by tapping a row.
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismiss) { Text("取消") }
            }
        }
    }
}

/** Lets the user type a roll type of their own; a blank entry cannot be confirmed. */
@Composable
fun CustomRollTypeContent(onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // The typed text lives only while this composable stays in composition; reopening starts
    // empty.
    var text by remember { mutableStateOf("") }
    Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
        Column(modifier = Modifier.padding(24.dp).width(280.dp)) {
            Text(text = "自定义胶卷类型", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Spacer(modifier = Modifier.height(12.dp))
            OutlinedTextField(value = text, onValueChange = { text = it }, singleLine = true, modifier = Modifier.fillMaxWidth())
            Spacer(modifier = Modifier.height(16.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismiss) { Text("取消") }
                // Confirm calls onDismiss first, then onConfirm with the trimmed text. It is
                // enabled only for non-blank input, so the value passed is never empty. Example: "
                // Portra  " gives "Portra".
                TextButton(onClick = { onDismiss(); onConfirm(text.trim()) }, enabled = text.isNotBlank()) { Text("确定") }
            }
        }
    }
}
