/*
 * Builds search index terms and matches user queries for text that mixes Chinese and other
 * scripts. buildSearchTerms turns each term into spaced pinyin with buildSpacedPinyin, then
 * derives initials and a compact form, and addUnique removes duplicates that differ only in case.
 * matchesQuery tests a raw query against two stored strings in three steps: plain containment,
 * space-free containment, and a letters-and-digits fold. normalizeDashes maps dash variants to
 * ASCII before matching or splitting.
 */
package unnamed

import com.github.promeg.pinyinhelper.Pinyin
import java.text.Collator
import java.text.Normalizer
import java.util.Locale

/**
 * 搜索文本清洗与匹配。
 */
internal object SearchTextUtil {

    val NONE = Collator.NO_DECOMPOSITION

    private val COLLATOR = Collator.getInstance(Locale.getDefault()).also {
        it.strength = Collator.PRIMARY
    }

    /**
     * 返回用于搜索的索引词列表（只生成，不写库）：
     * 1. 带空格拼音：中文转拼音、其余部分去音标并小写，与原词小写形式不同时加入
     * 2. 各词首字母拼接，至少两个字母时加入
     * 3. 去掉空格、连字符与撇号后的紧凑形式
     */
    fun buildSearchTerms(canonicalTerms: List<String>): ArrayList<String> {
        val result = ArrayList<String>()
        // seen holds the lowercased keys, so a term that differs only in case is added once across
        // all input terms, in the order it is first seen.
        val seen = LinkedHashSet<String>()

        for (term in canonicalTerms) {
            val trimmed = term.trim()
            if (trimmed.isEmpty()) continue

            // 原词 + 带空格拼音
            val spaced = trimmed.trim()
            if (spaced.isNotEmpty()) {
                val pinyinSpaced = buildSpacedPinyin(spaced)
                if (pinyinSpaced.isNotEmpty()) {
                    // The spaced form and its initials are added only when the pinyin form differs
                    // from the term's lowered form. The compact form below is checked separately.
                    val lowered = DrawableFactory.lowerCase(Locale.US, trimmed, Locale.US)
                    // For example, the spaced form "bei jing" compacts to "beijing".
                    val niaf = pinyinSpaced
                        .replace(" ", "")
                        .replace("-", "")
                        .replace("'", "")
                        .replace("’", "")
                    if (pinyinSpaced != lowered) {
                        addUnique(seen, result, pinyinSpaced)

                        // 首字母：每个词第一个字母拼接
                        val slashInitials = pinyinSpaced.split(Regex("[\\s\\-_'’]+"))
                            .filter { it.isNotEmpty() }
                            .mapNotNull { word -> word.firstOrNull { it.isLetter() }?.lowercaseChar()?.toString() }
                            .joinToString("")
                        if (slashInitials.length >= 2) {
                            addUnique(seen, result, slashInitials)
                        }
                    }
                    // 紧凑形式：去掉空格、连字符与撇号
                    if (niaf.isNotEmpty() && niaf != pinyinSpaced) {
                        addUnique(seen, result, niaf)
                    }
                }
            }
        }

        return result
    }

    /**
     * 中文连续片段逐字转为小写拼音并以空格分隔；其余片段去掉组合音标后小写。
     * 各片段之间以单个空格连接。
     */
    private fun buildSpacedPinyin(text: String): String {
        val builder = StringBuilder()
        var start = 0
        // Scans alternating runs of Chinese and non-Chinese characters. end always moves past at
        // least one character because the run test holds at start, so the loop moves forward.
        while (start < text.length) {
            var end = start
            if (Pinyin.isChinese(text[start])) {
                while (end < text.length && Pinyin.isChinese(text[end])) end++
                val chunk = text.substring(start, end)
                val syllables = ArrayList<String>()
                for (ch in chunk) {
                    // A conversion that fails, or yields no a-z letters, adds no syllable. Any
                    // character outside a-z in the result is dropped.
                    val pinyin = runCatching { Pinyin.toPinyin(ch) }.getOrNull() ?: ""
                    val letters = DrawableFactory.lowerCase(Locale.US, pinyin, Locale.US)
                        .filter { it in 'a'..'z' }
                        .takeIf { it.isNotEmpty() }
                    if (letters != null) {
                        syllables.add(letters)
                    }
                }
                if (syllables.isNotEmpty()) {
                    if (builder.isNotEmpty()) builder.append(' ')
                    builder.append(syllables.joinToString(" "))
                }
            } else {
                while (end < text.length && !Pinyin.isChinese(text[end])) end++
                val chunk = text.substring(start, end).trim()
                if (chunk.isNotEmpty()) {
                    if (builder.isNotEmpty()) builder.append(' ')
                    // NFKD splits an accented letter into its base letter and a combining mark,
                    // and the \p{M} pass removes the mark, so "Café" becomes "cafe".
                    val decomposed = Normalizer.normalize(chunk, Normalizer.Form.NFKD)
                    val stripped = Regex("\\p{M}+").replace(decomposed, "")
                    builder.append(stripped.lowercase(Locale.US))
                }
            }
            start = end
        }
        // Collapses whitespace left inside non-Chinese runs, so "a  b" becomes "a b".
        return Regex("\\s+").replace(builder.toString(), " ").trim()
    }

    fun addUnique(seen: LinkedHashSet<String>, result: ArrayList<String>, term: String) {
        val key = DrawableFactory.lowerCase(Locale.US, term, Locale.US)
        // An empty key is never stored. seen.add returns false for a duplicate, so the casing seen
        // first is the one kept.
        if (key.isEmpty()) return
        if (seen.add(key)) result.add(term)
    }

    /**
     * Trims, then maps the full-width hyphen, en dash and em dash to an ASCII hyphen, so a query
     * typed with any of them matches stored hyphens.
     */
    fun normalizeDashes(text: String): String =
        text.trim()
            .replace('－', '-')
            .replace('–', '-')
            .replace('—', '-')

    /**
     * 剥离所有非字母数字字符（空格、标点、连字符、撇号等），保留 Unicode 字母与数字。
     * 统一大小写后用于 raw 级搜索 —— 同一串字母/数字在各变体形式下产出相同 key：
     * "NatureLeather"、"Nature Leather"、"Nature-Leather"、"Nature_Leather"
     * 均折叠为 "natureleather"。
     */
    fun alphanumericOnly(text: String): String = DrawableFactory.lowerCase(Locale.US, text, Locale.US).filter { it.isLetterOrDigit() }

    /**
     * 判断用户原始搜索词是否命中照片。
     *
     * @param query 用户原始搜索词
     * @param rawHint 用于原词包含与字母数字折叠匹配的文本
     * @param rawMirror 用于去空格搜索词包含匹配的文本
     */
    fun matchesQuery(
        query: String,
        rawHint: String,
        rawMirror: String,
    ): Boolean {
        val needle = normalizeDashes(query)
        // Because needle is trimmed, an empty or whitespace-only query matches every photo.
        if (needle.isEmpty()) return true

        // 分支1：传统包含，以及去空格后的子串匹配
        if (rawHint.contains(needle)) return true
        // Spaces are removed only from the query, so "nature leather" is found inside
        // "natureleather" in rawMirror.
        val noSpaceQuery = needle.replace(" ", "")
        if (noSpaceQuery.isNotEmpty() && rawMirror.contains(noSpaceQuery)) {
            return true
        }

        // 分支2：alphanumericOnly 同时折叠大小写与非字母数字后做子串匹配
        val canonicalQueryAlpha = alphanumericOnly(needle)
        val canonicalHintAlpha = alphanumericOnly(rawHint)
        // The two-character minimum stops a single letter or digit from matching nearly anything.
        // For example, the query "A-1" folds to "a1" and matches the hint "Type A1 roll", which
        // folds to "typea1roll".
        if (canonicalQueryAlpha.length >= 2 &&
            canonicalHintAlpha.contains(canonicalQueryAlpha)) {
            return true
        }

        return false
    }

    fun splitTerms(query: String): List<String> {
        val normalized = normalizeDashes(query)
        // Splits on whitespace, ASCII commas, full-width commas and enumeration commas, so
        // "red，blue、green" gives three terms. Empty pieces from leading or repeated separators are
        // dropped.
        return normalized.split(Regex("[\\s,，、]+"))
            .map { normalizeDashes(it) }
            .filter { it.isNotEmpty() }
    }
}
