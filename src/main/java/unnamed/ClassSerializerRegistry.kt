/*
 * Maps Kotlin classes to the serializer objects registered for them, so callers can look up a
 * handler by `KClass`. The map is built once when the object initializes and is read-only
 * afterwards. The core types and their arrays are always registered. `Duration`, the unsigned
 * array types and `Uuid` are each added inside their own guard, so a class that cannot be loaded
 * leaves just that key out.
 */
package unnamed

import kotlin.UByte
import kotlin.UInt
import kotlin.ULong
import kotlin.UShort
import kotlin.reflect.KClass
import kotlin.time.Duration
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

object ClassSerializerRegistry {
    @OptIn(ExperimentalUnsignedTypes::class, ExperimentalUuidApi::class)
    @JvmField
    val serializersByClass: Map<KClass<*>, Any> = buildMap {
        put(String::class, StringType)
        put(Char::class, CharSerializer)
        put(CharArray::class, CharArraySerializer.INSTANCE)
        put(Double::class, DoubleSerializer)
        put(DoubleArray::class, DoubleArraySerializer.INSTANCE)
        put(Float::class, FloatSerializer)
        put(FloatArray::class, FloatArraySerializer.INSTANCE)
        put(Long::class, LongSerializer)
        put(LongArray::class, LongArraySerializer.INSTANCE)
        put(ULong::class, ULongSerializer.INSTANCE)
        put(Int::class, IntArrayCodec.INSTANCE)
        put(IntArray::class, IntArrayAdapter.INSTANCE)
        put(UInt::class, UIntSerializer.INSTANCE)
        put(Short::class, ShortSerializer.INSTANCE)
        put(ShortArray::class, ShortArraySerializer.INSTANCE)
        put(UShort::class, UShortSerializer.INSTANCE)
        put(Byte::class, ByteSerializer)
        put(ByteArray::class, ByteArraySerializer.INSTANCE)
        put(UByte::class, UByteSerializer.INSTANCE)
        put(Boolean::class, BooleanSerializer)
        put(BooleanArray::class, BooleanArraySerializer.INSTANCE)
        // `Unit` and `Void` get their own entries, so lookups for these classes succeed like any
        // other key.
        put(Unit::class, UnitSignalDelegate.INSTANCE)
        put(Void::class, VoidSerializer)
        // Each entry below is skipped when its class is not available at runtime.
        try {
            put(Duration::class, DurationSerializer)
        } catch (e: NoClassDefFoundError) {
        } catch (e: ClassNotFoundException) {
        }
        try {
            put(ULongArray::class, ULongArraySerializer.INSTANCE)
        } catch (e: NoClassDefFoundError) {
        } catch (e: ClassNotFoundException) {
        }
        try {
            put(UIntArray::class, UIntArraySerializer.INSTANCE)
        } catch (e: NoClassDefFoundError) {
        } catch (e: ClassNotFoundException) {
        }
        try {
            put(UShortArray::class, UShortArraySerializer.INSTANCE)
        } catch (e: NoClassDefFoundError) {
        } catch (e: ClassNotFoundException) {
        }
        try {
            put(UByteArray::class, UByteArraySerializer.INSTANCE)
        } catch (e: NoClassDefFoundError) {
        } catch (e: ClassNotFoundException) {
        }
        try {
            put(Uuid::class, UuidSerializer)
        } catch (e: NoClassDefFoundError) {
        } catch (e: ClassNotFoundException) {
        }
    }
}
