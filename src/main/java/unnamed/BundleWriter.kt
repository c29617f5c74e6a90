/*
 * Writes values into an Android Bundle one key at a time. A caller first sets the current key from
 * a k83 descriptor and an element index, through setKeyFrom, bindSource or putWithHandler, and
 * then calls a put method, which stores the value under that key. Primitive puts go straight to
 * Bundle setters, with Short and Byte widened to Int. putByHandler picks a route from the
 * SessionBridge state: a handler object, a direct Bundle array or list setter, or the bridge's own
 * accept callback. nestUnder opens a child Bundle under the current key and returns a new writer
 * for it.
 */
package unnamed

import android.os.Bundle
import android.os.IBinder

class BundleWriter(
    val bundle: Bundle,
    val config: BundleConfig,
) {
    val serializer = config.serializer
    /**
     * Current target key, read by every put method, so it must be set before each write; nestUnder
     * treats the starting empty key as the root level.
     */
    var key: String = ""

    // At the root level values go into this bundle; otherwise a nested bundle is opened under the current key.
    fun nestUnder(k: k83): BundleWriter {
        if (key == "") return this
        val map = emptyMap<String, Any?>()
        val pairs: Array<Pair<String, Any?>> = if (map.isEmpty()) {
            emptyArray()
        } else {
            val list = ArrayList<Pair<String, Any?>>(map.size)
            for (entry in map.entries) {
                PairLists.addEntry(entry, entry.key, list)
            }
            list.toTypedArray()
        }
        // The child bundle is stored under the current key, and a fresh writer is returned for it,
        // so keys for the child's values are set on that writer rather than this one.
        val newBundle = BundleFactory.create(*pairs)
        bundle.putBundle(key, newBundle)
        return BundleWriter(newBundle, config)
    }

    /**
     * Replaces the current key with the name k83 gives for this index, overwriting the previous
     * key.
     */
    fun setKeyFrom(k: k83, index: Int) {
        key = k.d(index)
    }

    fun checkKey(k: k83): BundleWriter = this

    /**
     * Sets the key from the codec and returns this writer so calls can be chained.
     */
    fun bindSource(ru: Codec, index: Int): BundleWriter {
        setKeyFrom(ru, index)
        checkKey(ru.e(index))
        return this
    }

    /**
     * The key is set before writing because putByHandler stores under whatever key is current.
     */
    fun putWithHandler(k: k83, index: Int, dg: SessionBridge, o: Any) {
        setKeyFrom(k, index)
        putByHandler(dg, o)
    }

    fun putString(value: String) {
        bundle.putString(key, value)
    }

    fun putFloat(value: Float) {
        bundle.putFloat(key, value)
    }

    fun putDouble(value: Double) {
        bundle.putDouble(key, value)
    }

    /**
     * Stored as an Int, so a reader must call getInt and narrow the result back to Short.
     */
    fun putShort(value: Short) {
        bundle.putInt(key, value.toInt())
    }

    fun putLong(value: Long) {
        bundle.putLong(key, value)
    }

    fun putInt(value: Int) {
        bundle.putInt(key, value)
    }

    fun putBoolean(value: Boolean) {
        bundle.putBoolean(key, value)
    }

    /**
     * Stored as an Int, so a reader must call getInt and narrow the result back to Byte.
     */
    fun putByte(value: Byte) {
        bundle.putInt(key, value.toInt())
    }

    fun putChar(value: Char) {
        bundle.putChar(key, value)
    }

    /**
     * The state is compared against KnownTypes markers in order. Most collection routes also match
     * an item marker, and the sparse-array route also matches a key marker, so one branch serves
     * each of those descriptors.
     */
    fun putByHandler(dg: SessionBridge, o: Any) {
        val k = dg.getState()
        when {
            k == KnownTypes.charSequence -> CharSequenceHandler.write(this, o as CharSequence)
            k == KnownTypes.parcelable -> ParcelableHandler.write(this, o as android.os.Parcelable)
            k == KnownTypes.serializable -> SerializableHandler.write(this, o as java.io.Serializable)
            k == KnownTypes.binder -> {
                val binder = o as IBinder
                if (this is BundleWriter) {
                    bundle.putBinder(key, binder)
                } else {
                    Logger2.mango(SerialErrors.errorCannotSerialize(BinderParcelCodec.descriptor, this))
                }
            }
            k == KnownTypes.charSequenceArray || k == KnownTypes.charSequenceArrayItem -> {
                @Suppress("UNCHECKED_CAST")
                val array = o as Array<CharSequence>
                if (this is BundleWriter) {
                    bundle.putCharSequenceArray(key, array)
                } else {
                    Logger2.mango(SerialErrors.errorCannotSerialize(CharSequenceArrayHandler.descriptor, this))
                }
            }
            k == KnownTypes.stringList || k == KnownTypes.stringListItem ->
                StringListHandler.write(this, o as List<*>)
            k == KnownTypes.parcelableArray || k == KnownTypes.parcelableArrayItem -> {
                @Suppress("UNCHECKED_CAST")
                val array = o as Array<android.os.Parcelable>
                if (this is BundleWriter) {
                    bundle.putParcelableArray(key, array)
                } else {
                    Logger2.mango(SerialErrors.errorCannotSerialize(ParcelableArrayHandler.descriptor, this))
                }
            }
            k == KnownTypes.list || k == KnownTypes.listItem ->
                ListHandler.write(this, o as List<*>)
            k == KnownTypes.sparseArray || k == KnownTypes.sparseArrayItem || k == KnownTypes.sparseArrayKey ->
                SparseArrayHandler.write(this, o as android.util.SparseArray<Any>)
            else -> when (dg.getState()) {
                TypeCodecs.intType -> bundle.putIntegerArrayList(key, AppUtils2.toArrayList(o as List<*>))
                TypeCodecs.stringType -> AlertDialogs.putStringList(bundle, key, o as List<*>)
                TypeCodecs.booleanCodec -> bundle.putBooleanArray(key, o as BooleanArray)
                TypeCodecs.byteCodec -> bundle.putCharArray(key, o as CharArray)
                TypeCodecs.charCodec -> bundle.putDoubleArray(key, o as DoubleArray)
                TypeCodecs.shortCodec -> bundle.putFloatArray(key, o as FloatArray)
                TypeCodecs.longCodec -> bundle.putIntArray(key, o as IntArray)
                TypeCodecs.floatCodec -> bundle.putLongArray(key, o as LongArray)
                TypeCodecs.stringCodec -> {
                    @Suppress("UNCHECKED_CAST")
                    val array = o as Array<String>
                    bundle.putStringArray(key, array)
                }
                else -> dg.accept(this, o)
            }
        }
    }
}
