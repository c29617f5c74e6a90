/*
 * Groups index checks that throw IndexOutOfBoundsException on a bad index and otherwise return the
 * index, type helpers for JSON handling, big-endian encoding of an int, and the Chinese summary
 * lines shown after an EXIF batch write, whose parts are joined with a full-width comma.
 */
package unnamed

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/** Index checks of the immutable lists, JSON type helpers, and the EXIF batch summaries. */
object CollectionFilter {
    @JvmStatic
    fun checkElementIndex(index: Int, size: Int): Int {
        // An element index must lie in 0 until size: for size 3, index 2 passes and index 3 fails.
        if (index < 0 || index >= size) throw IndexOutOfBoundsException("index ($index) must be less than size ($size)")
        return index
    }

    @JvmStatic
    fun checkIndex(index: Int, size: Int): Int = checkElementIndex(index, size)

    @JvmStatic
    fun checkPositionIndex(index: Int, size: Int): Int {
        // A position index may equal size, naming the slot after the last element, so size 3
        // accepts 3 here.
        if (index < 0 || index > size) throw IndexOutOfBoundsException("index ($index) must not be greater than size ($size)")
        return index
    }

    @JvmStatic
    fun checkPositionIndexes(start: Int, end: Int, size: Int) {
        // The half-open range start until end must sit within 0..size; start equal to end is an
        // empty range and passes.
        if (start < 0 || end < start || end > size) throw IndexOutOfBoundsException("start ($start), end ($end), size ($size)")
    }

    /** Values JSON holds as they are: primitives, their boxes, strings and numbers. */
    @JvmStatic
    fun isSimpleType(cls: Class<*>): Boolean =
        cls.isPrimitive || cls == String::class.java || Number::class.java.isAssignableFrom(cls) ||
            cls == java.lang.Boolean::class.java || cls == java.lang.Character::class.java

    @JvmStatic
    fun rawClassOf(type: Type): Class<*> = TypeToken.get(type).rawType

    /** Big-endian bytes of [value]. */
    @JvmStatic
    fun toBytes(value: Int): ByteArray =
        byteArrayOf((value ushr 24).toByte(), (value ushr 16).toByte(), (value ushr 8).toByte(), value.toByte())

    /** Result of an EXIF batch write whose unauthorized photos wait for the user's permission. */
    @JvmStatic
    fun formatPartialSummary(success: Int, skipped: Int, waiting: Int): String =
        "已写入 $success 张" + (if (skipped > 0) "，跳过 $skipped 张" else "") + "，$waiting 张等待授权后写入"

    @JvmStatic
    fun formatSummary(success: Int, skipped: Int, emptyUrl: Int, unsupportedFormat: Int, pickerUnresolved: Int, unauthorized: Int, otherError: Int): String {
        // The written count always leads, even at zero; every other part appears only when its
        // count is above zero, so success 2 and skipped 1 give "已写入 2 张，跳过 1 张".
        val parts = ArrayList<String>()
        parts.add("已写入 $success 张")
        if (skipped > 0) parts.add("跳过 $skipped 张")
        if (emptyUrl > 0) parts.add("$emptyUrl 张无本地文件")
        if (unsupportedFormat > 0) parts.add("$unsupportedFormat 张格式不支持写入")
        if (pickerUnresolved > 0) parts.add("$pickerUnresolved 张无法定位原图")
        if (unauthorized > 0) parts.add("$unauthorized 张未获授权")
        if (otherError > 0) parts.add("$otherError 张写入失败")
        return parts.joinToString("，")
    }
}
