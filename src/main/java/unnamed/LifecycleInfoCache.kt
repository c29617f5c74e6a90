/*
 * Classifies an observer class as type 1, which uses reflective @LifecycleHandler callbacks, or
 * type 2, which uses adapter constructors. The result is cached per class in infoCache, and the
 * adapter constructors are cached in constructorCache. resolveInfo first looks in the same package
 * for a class whose name is the observer's name with dots replaced by underscores plus
 * "_LifecycleAdapter", and takes its constructor that accepts the observer class. If there is no
 * such class, it scans the declared methods for the annotation. If none is found, it recurses into
 * LifecycleSource superclasses and interfaces and merges their constructor lists.
 */
package unnamed

import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

object LifecycleInfoCache {
    val infoCache: HashMap<Class<*>, Int> = HashMap()
    /**
     * Filled whenever a class resolves to type 2; the !! reads below rely on a supertype that did
     * not resolve to 1 having a list here.
     */
    val constructorCache: HashMap<Class<*>, List<Constructor<*>>> = HashMap()

    // Always ends in a ClassCastException once the instance has been created.
    fun checkConstructor(constructor: Constructor<*>, source: LifecycleSource) {
        try {
            constructor.newInstance(source)
            throw ClassCastException()
        } catch (e: IllegalAccessException) {
            // Reflective failures during instantiation are wrapped in RuntimeException instead of
            // the ClassCastException.
            throw RuntimeException(e)
        } catch (e: InstantiationException) {
            throw RuntimeException(e)
        } catch (e: InvocationTargetException) {
            throw RuntimeException(e)
        }
    }

    fun adapterName(s: String): String {
        // For example, "Outer.Inner" becomes "Outer_Inner_LifecycleAdapter".
        return s.replace(".", "_") + "_LifecycleAdapter"
    }

    fun resolveInfo(c: Class<*>): Int {
        // 按类缓存解析结果，避免重复反射
        val cached = infoCache[c]
        if (cached != null) {
            return cached
        }

        var type = 1
        // Anonymous and local classes have a null canonical name, skip all lookups and are cached
        // as type 1.
        val canonicalName = c.canonicalName
        if (canonicalName != null) {
            var hasLifecycleMethods = false
            var mergedCtors: MutableList<Constructor<*>>? = null
            var ctor: Constructor<*>? = null
            try {
                // 计算生成 Adapter 的类名，并获取以该类为参数的构造器
                val p = c.`package`
                val fullClassName = c.canonicalName
                val pkgName: String = if (p != null) p.name else ""
                // For com.app.Foo.Bar in package com.app, shortName is "Foo.Bar" and the adapter
                // looked up is com.app.Foo_Bar_LifecycleAdapter.
                val shortName = if (!pkgName.isEmpty()) {
                    // remove package prefix + '.'
                    fullClassName.substring(pkgName.length + 1)
                } else {
                    fullClassName
                }
                val adapterSimpleName = adapterName(shortName)
                val adapterBinary = if (pkgName.isEmpty()) adapterSimpleName else "$pkgName.$adapterSimpleName"

                val adapterClass = Class.forName(adapterBinary)
                ctor = adapterClass.getDeclaredConstructor(c)
                if (!ctor.isAccessible) {
                    ctor.setAccessible(true)
                }
            } catch (ignored: ClassNotFoundException) {
                // Adapter not found: fall back to the reflection scan below
                ctor = null
            } catch (e: NoSuchMethodException) {
                // The adapter class exists but has no constructor taking c; 0 is returned and
                // nothing is cached for c.
                CoroutineCompletionHelper.rethrow(e)
                // early return with value 0
                return 0
            }

            if (ctor == null) {
                // 如果没有 Adapter 构造器，则退化到反射扫描，查找带 @LifecycleHandler 注解的方法
                val callbackCache = CallbackInfoCache.instance
                val lifecycleMethodFlags = callbackCache.lifecycleMethodFlags

                // The per-class flag in CallbackInfoCache avoids rescanning methods; a scan that
                // finds no annotation stores false.
                val cachedFlag = lifecycleMethodFlags[c]
                if (cachedFlag == null) {
                    val methods = try {
                        c.declaredMethods
                    } catch (e: NoClassDefFoundError) {
                        throw IllegalArgumentException(
                            "The observer class has some methods that use newer APIs which " +
                                "are not available in the current OS version. Lifecycles cannot access even other methods so you should " +
                                "make sure that your observer classes only access framework classes that are available " +
                                "in your min API level OR use lifecycle:compiler annotation processor.", e
                        )
                    }
                    // The scan stops at the first annotated method; createInfo receives the whole
                    // method array to build the callback info.
                    var counter = 0
                    while (true) {
                        if (counter >= methods.size) {
                            lifecycleMethodFlags[c] = false
                            break
                        }
                        val annotation = methods[counter].getAnnotation(LifecycleHandler::class.java)
                        if (annotation != null) {
                            callbackCache.createInfo(c, methods)
                            hasLifecycleMethods = true
                            break
                        }
                        counter++
                    }
                } else {
                    hasLifecycleMethods = cachedFlag
                }

                // 若包含 @LifecycleHandler 注解的方法，则保持反射类型 1
                if (!hasLifecycleMethods) {
                    // 若没有，则递归检查父类与接口
                    val parent = c.superclass
                    // Only supertypes assignable to LifecycleSource count, and any one that
                    // resolves to 1 makes c type 1 at once, without merging constructors.
                    if (parent != null && LifecycleSource::class.java.isAssignableFrom(parent)) {
                        if (resolveInfo(parent) == 1) {
                            infoCache[c] = 1
                            return 1
                        }
                        mergedCtors = ArrayList<Constructor<*>>(constructorCache[parent]!!)
                    }

                    for (iface in c.interfaces) {
                        if (iface != null && LifecycleSource::class.java.isAssignableFrom(iface)) {
                            if (resolveInfo(iface) == 1) {
                                infoCache[c] = 1
                                return 1
                            }
                            if (mergedCtors == null) {
                                mergedCtors = ArrayList<Constructor<*>>()
                            }
                            mergedCtors.addAll(constructorCache[iface]!!)
                        }
                    }

                    // 若父类或接口提供了构造器，说明该类为 GENERATED_CALLBACK，缓存构造器列表
                    if (mergedCtors != null) {
                        constructorCache[c] = mergedCtors
                        type = 2
                    }
                }
            } else {
                constructorCache[c] = listOf(ctor)
                type = 2
            }
        }

        // Type 1 is also cached when c has no annotated methods and no qualifying supertype
        // contributed constructors.
        infoCache[c] = type
        return type
    }
}
