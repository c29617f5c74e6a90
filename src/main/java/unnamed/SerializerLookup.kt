package unnamed

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import kotlin.reflect.KClass

/**
 * Finds the serializer of [kClass] by reflection, in this order:
 * * an enum without [SerializerAnnotation] and [NoSerializerAnnotation] gets an [EnumSerializer];
 * * the `serializer` method of the companion object;
 * * `INSTANCE.serializer()` of an object;
 * * the `serializer` method of the nested instance annotated with [SerializerHolderAnnotation],
 *   or else the `INSTANCE` of the nested `$serializer` class;
 * * a [ClassSerializer] if the type has [NoSerializerAnnotation] or names [ClassSerializer] in [SerializerAnnotation].
 *
 * Returns null if none of them applies.
 */
fun serializerForClass(kClass: KClass<*>, vararg typeSerializers: SessionBridge): SessionBridge? {
    val jClass = kClass.java
    // Enums are checked first. An enum with either annotation goes on to the generated-serializer
    // lookups.
    if (jClass.isEnum &&
        jClass.getAnnotation(SerializerAnnotation::class.java) == null &&
        jClass.getAnnotation(NoSerializerAnnotation::class.java) == null) {
        return EnumSerializer(jClass.canonicalName, jClass.enumConstants as Array<Enum<*>>)
    }

    // Any failure, such as no such field or denied access, counts as having no companion.
    val jCompanion = try {
        jClass.getDeclaredField("Companion").run {
            isAccessible = true
            get(null)
        }
    } catch (e: Throwable) {
        null
    }
    val companionSerializer = jCompanion?.invokeSerializerMethod(*typeSerializers)

    // The fallbacks are tried in order, and a ClassSerializer is used only when the annotations
    // ask for it.
    return companionSerializer ?:
    jClass.invokeObjectSerializer(*typeSerializers) ?:
    jClass.invokeHoldersSerializer(*typeSerializers) ?:
    if (jClass.getAnnotation(NoSerializerAnnotation::class.java) != null ||
        jClass.getAnnotation(SerializerAnnotation::class.java)?.with == ClassSerializer::class) {
        ClassSerializer(jClass.kotlin)
    } else {
        null
    }
}

/**
 * Invokes the `serializer` method of this companion or holder with the given type serializers.
 */
fun Any.invokeSerializerMethod(vararg typeSerializers: SessionBridge): SessionBridge? {
    try {
        return javaClass.getDeclaredMethod(
            "serializer",
            *Array(typeSerializers.size) { SessionBridge::class.java }
        ).invoke(this, *typeSerializers) as? SessionBridge
    } catch (e: NoSuchMethodException) {
        return null
    } catch (e: InvocationTargetException) {
        // Unwraps the reflective wrapper and rethrows the cause. It keeps the cause's message, or
        // the outer one if that is null. Without a cause, the original exception is thrown.
        val cause = e.cause ?: throw e
        throw InvocationTargetException(cause, cause.message ?: e.message)
    }
}

/**
 * Finds a serializer by invoking `INSTANCE.serializer()` of an object.
 */
private fun Class<*>.invokeObjectSerializer(vararg typeSerializers: SessionBridge): SessionBridge? {
    // Just quick check to avoid checking common classes like String etc.
    if (canonicalName == null || canonicalName.startsWith("java.") || canonicalName.startsWith("kotlin.")) return null

    // singleOrNull means that zero or several matching static fields both give null.
    val instanceField = declaredFields.singleOrNull { it.name == "INSTANCE" && it.type == this && Modifier.isStatic(it.modifiers) }
        ?: return null

    val instance = instanceField.get(null)
    // Searches public methods, including inherited ones, for a no-argument serializer that returns
    // SessionBridge.
    val serializerMethod = methods.singleOrNull {
        it.name == "serializer" &&
                it.parameterTypes.isEmpty() &&
                it.returnType == SessionBridge::class.java
    } ?: return null

    return serializerMethod.invoke(instance) as? SessionBridge
}

/**
 * Finds a serializer through the nested instance annotated with [SerializerHolderAnnotation],
 * or else through the `INSTANCE` of the nested `$serializer` class.
 */
private fun Class<*>.invokeHoldersSerializer(vararg typeSerializers: SessionBridge): SessionBridge? {
    // Only the first annotated nested class is considered.
    var innerClass = declaredClasses.firstOrNull {
        it.getAnnotation(SerializerHolderAnnotation::class.java) != null
    }

    val innerClassInstance = innerClass?.simpleName?.let {
        try {
            // The holder instance is read from a static field named after that nested class. Any
            // failure here means there is no holder.
            getDeclaredField(it).apply { isAccessible = true }.get(null)
        } catch (t: Throwable) {
            null
        }
    }

    innerClassInstance?.invokeSerializerMethod(*typeSerializers)?.let { return it }

    try {
        // Two nested classes with this name also give null.
        innerClass = declaredClasses.singleOrNull {
            it.simpleName == "\$serializer"
        }

        // Type serializers are not passed on this path. A missing INSTANCE gives null, but other
        // reflective errors propagate.
        return innerClass?.getField("INSTANCE")?.get(null) as? SessionBridge
    } catch (e: NoSuchFieldException) {
        return null
    }
}
