/*
 * Reads structured values out of an Android Bundle, one key at a time. nextElementIndex must run
 * before each read: it advances index past optional elements that are missing from the bundle,
 * then stores the chosen element's name in currentKey. Every primitive and complex read uses that
 * key. enterNested gives a fresh reader over the child bundle stored under currentKey, or returns
 * this reader when no key has been chosen yet. decodeValue tries a table of codec tokens, then a
 * table of bundle array types, and finally hands back to the decode context.
 */
package unnamed

import android.os.Bundle
import android.os.Parcelable
import java.util.Arrays

class BundleValueReader(
    val bundle: Bundle,
    val config: ReaderConfig
) : ActivityScopes() {

    // ── Structure navigation ──────────────────────────────────────────────────

    override val descriptor: ValueDescriptor = config.descriptor
    /**
     * Position of the next element to consider; it only moves forward.
     */
    var index: Int = 0
    /**
     * Name of the element chosen by the last nextElementIndex call; reads and enterNested look it
     * up in bundle.
     */
    var currentKey = ""

    /**
     * Before any element has been chosen, the reader is still at its own level, so it keeps using
     * this bundle.
     */
    override fun enterNested(kind: DescriptorType): ActivityScopes =
        if (currentKey == "") this
        else BundleValueReader(
            bundle = BundleUtils.getBundleOrThrow(currentKey, bundle),
            config = config
        )

    override fun nextElementIndex(kind: DescriptorType): Int {
        // Lists and maps take one element per bundle entry; other kinds use the descriptor's fixed
        // element count.
        val totalCount = when (kind.kind) {
            ContainerKinds.LIST,
            ContainerKinds.MAP -> bundle.size()
            else -> kind.elementsCount()
        }
        // Example: if element 1 is optional and its key is absent, index goes from 1 to 2 without
        // reporting element 1.
        while (index < totalCount &&
            kind.isElementOptional(index) &&
            !BundleUtils.hasBundleKey(kind.getElementName(index), bundle)
        ) {
            index++
        }
        return if (index < totalCount) {
            currentKey = kind.getElementName(index)
            // The post-increment returns the index of the element just chosen and leaves index
            // pointing at the next one; -1 means no elements remain.
            index++
        } else -1
    }

    /**
     * The map key index is read as an int stored under currentKey.
     */
    override fun indexOfKey(kind: DescriptorType): Int =
        BundleUtils.getIntOrThrow(currentKey, bundle)

    // ── Primitive reads ───────────────────────────────────────────────────────

    override fun readBoolean(): Boolean {
        val value    = bundle.getBoolean(currentKey, false)
        // Reading with defaults false and then true tells an absent key apart from a stored false:
        // only an absent key gives both defaults back.
        if (!value && bundle.getBoolean(currentKey, true)) ActivityScopes.throwMissingKey(currentKey)
        return value
    }

    /**
     * The value is stored as an int and narrowed, so 300 becomes 44.
     */
    override fun readByte(): Byte =
        BundleUtils.getIntOrThrow(currentKey, bundle).toByte()

    override fun readChar(): Char {
        val primary  = bundle.getChar(currentKey, '\u0000')
        // The same two-default probe as readBoolean: only an absent key returns both sentinels.
        if (primary == '\u0000' && bundle.getChar(currentKey, '\uFFFF') == '\uFFFF') ActivityScopes.throwMissingKey(currentKey)
        return primary
    }

    override fun readDouble(): Double {
        val primary  = bundle.getDouble(currentKey, Double.MIN_VALUE)
        if (primary == Double.MIN_VALUE && bundle.getDouble(currentKey, Double.MAX_VALUE) == Double.MAX_VALUE) ActivityScopes.throwMissingKey(currentKey)
        return primary
    }

    override fun readFloat(): Float {
        val primary  = bundle.getFloat(currentKey, Float.MIN_VALUE)
        if (primary == Float.MIN_VALUE && bundle.getFloat(currentKey, Float.MAX_VALUE) == Float.MAX_VALUE) ActivityScopes.throwMissingKey(currentKey)
        return primary
    }

    override fun readInt(): Int =
        BundleUtils.getIntOrThrow(currentKey, bundle)

    override fun readLong(): Long {
        val primary  = bundle.getLong(currentKey, Long.MIN_VALUE)
        if (primary == Long.MIN_VALUE && bundle.getLong(currentKey, Long.MAX_VALUE) == Long.MAX_VALUE) ActivityScopes.throwMissingKey(currentKey)
        return primary
    }

    override fun readShort(): Short =
        BundleUtils.getIntOrThrow(currentKey, bundle).toShort()

    override fun readString(): String =
        BundleUtils.getStringOrThrow(currentKey, bundle)

    /**
     * False only when the key exists and maps to null; an absent key counts as having a value.
     */
    override fun hasValue(): Boolean =
        !(bundle.containsKey(currentKey) && bundle[currentKey] == null)

    // ── Complex / polymorphic read ────────────────────────────────────────────

    @Suppress("UNCHECKED_CAST", "IMPLICIT_CAST_TO_ANY")
    override fun decodeValue(dg: DecodeContext): Any {
        val typeToken = dg.state
        // Tokens are compared in order, and the first match picks the codec; no match yields null.
        var result: Any? = when {
            typeToken == TypeTokens.parcelable -> ParcelableCodec.decodeFrom(this)
            typeToken == TypeTokens.serializable -> SerializableCodec.instance.decodeFrom(this)
            typeToken == TypeTokens.enumValue -> EnumCodec.instance.decodeFrom(this)
            typeToken == TypeTokens.adaptedValue -> ValueAdapter.decodeFrom(this)
            typeToken == TypeTokens.parcelableArray || typeToken == TypeTokens.nullableParcelableArray -> ParcelableArrayCodec.decodeFrom(this)
            typeToken == TypeTokens.extra || typeToken == TypeTokens.nullableExtra -> ExtraCodec.decodeFrom(this)
            typeToken == TypeTokens.typedParcelArray -> {
                val parcels = ParcelArrayCodec.decodeFrom(this)
                val elementType = dg.read(ObjectTypeToken.placeholder)
                // The parcels are copied into a new array whose runtime class is that of the value
                // the context returns for the placeholder token.
                Arrays.copyOf(parcels, parcels.size, elementType.javaClass as Class<Array<Parcelable>>)
            }
            typeToken == TypeTokens.parcelArray -> ParcelArrayCodec.decodeFrom(this)
            typeToken == TypeTokens.parcelList || typeToken == TypeTokens.nullableParcelList -> ParcelListCodec.decodeFrom(this)
            typeToken == TypeTokens.bundleList || typeToken == TypeTokens.nullableBundleList || typeToken == TypeTokens.bundleListOfNullables ->
                BundleListCodec.instance.decodeFrom(this)
            else -> null
        }

        // Array and list types are read straight from the bundle, and a missing key throws instead
        // of returning null.
        if (result == null) {
            val arrayToken = dg.state
            result = when {
                arrayToken == ArrayTypeTokens.integerArrayList -> {
                    bundle.getIntegerArrayList(currentKey) ?: ActivityScopes.throwMissingKey(currentKey)
                }
                arrayToken == ArrayTypeTokens.stringArrayList -> {
                    BundleUtils.getStringArrayListOrThrow(currentKey, bundle)
                }
                arrayToken == ArrayTypeTokens.booleanArray -> {
                    bundle.getBooleanArray(currentKey) ?: ActivityScopes.throwMissingKey(currentKey)
                }
                arrayToken == ArrayTypeTokens.charArray -> {
                    bundle.getCharArray(currentKey) ?: ActivityScopes.throwMissingKey(currentKey)
                }
                arrayToken == ArrayTypeTokens.doubleArray -> {
                    bundle.getDoubleArray(currentKey) ?: ActivityScopes.throwMissingKey(currentKey)
                }
                arrayToken == ArrayTypeTokens.floatArray -> {
                    bundle.getFloatArray(currentKey) ?: ActivityScopes.throwMissingKey(currentKey)
                }
                arrayToken == ArrayTypeTokens.intArray -> {
                    bundle.getIntArray(currentKey) ?: ActivityScopes.throwMissingKey(currentKey)
                }
                arrayToken == ArrayTypeTokens.longArray -> {
                    bundle.getLongArray(currentKey) ?: ActivityScopes.throwMissingKey(currentKey)
                }
                arrayToken == ArrayTypeTokens.stringArray -> {
                    bundle.getStringArray(currentKey) ?: ActivityScopes.throwMissingKey(currentKey)
                }
                else -> null
            }
        }

        // When neither table matches, decoding is delegated back to the context with this reader.
        return result ?: dg.read(this)
    }
}
