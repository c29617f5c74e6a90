/*
 * Converts already-parsed JSON values into Java objects of a requested type, with the behaviour
 * chosen by the kind byte. supports tells a caller whether a class fits that kind, and deserialize
 * then builds the target. Each element, field or map value is handed to
 * JsonDeserializer.deserialize with its own declared type, so nested values are converted one
 * level at a time. Many unsupported inputs or type shapes are logged and yield null.
 */
package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.alipay.JSONException;

public final class JsonTypeAdapter implements JsonAdapter {
    /**
     * Selects the branch in both supports and deserialize: 0 arrays, 1 collections, 2 dates, 3
     * enums, 4 any class filled field by field, 5 maps; any other value treats simple types as
     * pass-through.
     */
    public final byte kind;

    @Override
    public final boolean supports(Class cls) {
        switch (this.kind) {
            case 0:
                return cls.isArray();
            case 1:
                return Collection.class.isAssignableFrom(cls);
            case 2:
                return Date.class.isAssignableFrom(cls);
            case 3:
                return Enum.class.isAssignableFrom(cls);
            case 4:
                return true;
            case 5:
                return Map.class.isAssignableFrom(cls);
            default:
                return CollectionFilter.isSimpleType(cls);
        }
    }

    @Override
    public final Object deserialize(Object obj, Type type) throws IllegalAccessException, InstantiationException, JSONException {
        switch (this.kind) {
            case 0:
                Object arrayInstance = null;
                // Only an input whose class is exactly a is converted; a subclass or any other
                // value falls through to return null.
                if (obj.getClass().equals(org.json.alipay.a.class)) {
                    org.json.alipay.a jsonArray = (org.json.alipay.a) obj;
                    // A generic array type such as T[] has no Class component to build from, so it
                    // is logged and gives null.
                    if (type instanceof GenericArrayType) {
                        Logger2.logMessage("Does not support generic array!");
                        return arrayInstance;
                    }
                    Class<?> componentType = ((Class) type).getComponentType();
                    // a() supplies the element count, which sizes the new array and bounds the
                    // loop that fills slot i from a(i).
                    int length = jsonArray.a();
                    arrayInstance = Array.newInstance(componentType, length);
                    for (int i = 0; i < length; i++) {
                        Array.set(arrayInstance, i, JsonDeserializer.deserialize(jsonArray.a(i), componentType));
                    }
                    return arrayInstance;
                }
                return arrayInstance;
            case 1:
                Object collectionInstance = null;
                if (obj.getClass().equals(org.json.alipay.a.class)) {
                    org.json.alipay.a itemsArray = (org.json.alipay.a) obj;
                    // Each check asks whether the declared type can hold the concrete class, so
                    // order decides the pick: a declared Collection or Set gets a HashSet,
                    // SortedSet first matches TreeSet, and List first matches ArrayList.
                    Class cls = CollectionFilter.rawClassOf(type);
                    if (cls == AbstractCollection.class) {
                        collectionInstance = new ArrayList();
                    } else if (cls.isAssignableFrom(HashSet.class)) {
                        collectionInstance = new HashSet();
                    } else if (cls.isAssignableFrom(LinkedHashSet.class)) {
                        collectionInstance = new LinkedHashSet();
                    } else if (cls.isAssignableFrom(TreeSet.class)) {
                        collectionInstance = new TreeSet();
                    } else if (cls.isAssignableFrom(ArrayList.class)) {
                        collectionInstance = new ArrayList();
                    } else if (cls.isAssignableFrom(EnumSet.class)) {
                        Type elementType;
                        // The enum element class is taken from the first type argument, because
                        // EnumSet.noneOf needs it to create the empty set.
                        if (type instanceof ParameterizedType) {
                            elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
                        } else {
                            elementType = Object.class;
                        }
                        collectionInstance = EnumSet.noneOf((Class) elementType);
                    } else {
                        // Any other concrete type needs an accessible no-argument constructor; a
                        // failure is logged and yields null.
                        try {
                            collectionInstance = (Collection) cls.newInstance();
                        } catch (Exception e) {
                            Logger2.logMessage("create instane error, class " + cls.getName());
                            return null;
                        }
                    }
                    Collection collection = (Collection) collectionInstance;
                    // Items are added only when a type argument gives the element type; for a raw
                    // collection type the message is logged, the created instance is dropped, and
                    // null is returned.
                    if (type instanceof ParameterizedType) {
                        Type itemType = ((ParameterizedType) type).getActualTypeArguments()[0];
                        for (int i = 0; i < itemsArray.a(); i++) {
                            collection.add(JsonDeserializer.deserialize(itemsArray.a(i), itemType));
                        }
                        return collection;
                    }
                    Logger2.logMessage("Does not support the implement for generics.");
                }
                return null;
            case 2:
                // The value must already be a Long holding epoch milliseconds; any other class
                // makes the cast throw ClassCastException.
                return new Date(((Long) obj).longValue());
            case 3:
                // The constant is looked up by the value's string form, so a name with no matching
                // constant makes Enum.valueOf throw IllegalArgumentException.
                return Enum.valueOf((Class) type, obj.toString());
            case 4:
                if (obj.getClass().equals(org.json.alipay.b.class)) {
                    org.json.alipay.b jsonObject = (org.json.alipay.b) obj;
                    Class beanClass = (Class) type;
                    // The bean needs an accessible no-argument constructor; fields that are not
                    // written keep whatever that constructor set.
                    Object beanInstance = beanClass.newInstance();
                    // Fill declared fields of the class and all its superclasses
                    while (!beanClass.equals(Object.class)) {
                        // If a subclass and a superclass each declare a field with the same name,
                        // both are written from the same key, because the loop visits each class
                        // in turn.
                        Field[] declaredFields = beanClass.getDeclaredFields();
                        if (declaredFields != null && declaredFields.length > 0) {
                            int length = declaredFields.length;
                            int i = 0;
                            while (i < length) {
                                String name = declaredFields[i].getName();
                                Type genericType = declaredFields[i].getGenericType();
                                // b(name) decides whether the field is written; a(name) then
                                // supplies the value, which is converted against the field's
                                // generic type so that parameterized fields keep their type
                                // arguments.
                                if (jsonObject.b(name)) {
                                    declaredFields[i].setAccessible(true);
                                    Object value = jsonObject.a(name);
                                    Field field = declaredFields[i];
                                    field.set(beanInstance, JsonDeserializer.deserialize(value, genericType));
                                }
                                i++;
                            }
                        }
                        beanClass = beanClass.getSuperclass();
                    }
                    return beanInstance;
                }
                return null;
            case 5:
                if (obj.getClass().equals(org.json.alipay.b.class)) {
                    org.json.alipay.b mapObject = (org.json.alipay.b) obj;
                    // createMap receives the full declared type; for a parameterized type it
                    // recurses to the raw type to pick the concrete class.
                    Map createMap = createMap(type);
                    if (createMap == null) {
                        return null;
                    }
                    if (type instanceof ParameterizedType) {
                        Type keyType = ((ParameterizedType) type).getActualTypeArguments()[0];
                        Type valueType = ((ParameterizedType) type).getActualTypeArguments()[1];
                        // Only String keys are supported; keys come from the a() iterator and are
                        // cast to String.
                        if (String.class == keyType) {
                            Iterator keys = mapObject.a();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                // Values whose declared type is a simple class are stored as read,
                                // without conversion; all others, including parameterized ones, go
                                // through JsonDeserializer.
                                if (valueType instanceof Class && CollectionFilter.isSimpleType((Class) valueType)) {
                                    createMap.put(key, mapObject.a(key));
                                } else {
                                    createMap.put(key, JsonDeserializer.deserialize(mapObject.a(key), valueType));
                                }
                            }
                            return createMap;
                        }
                        Logger2.logMessage("Deserialize Map Key must be String.class");
                    } else {
                        Logger2.logMessage("Deserialize Map must be Generics!");
                    }
                }
                return null;
            default:
                // Simple types need no conversion, so the input is returned unchanged.
                return obj;
        }
    }

    public JsonTypeAdapter(byte kind) {
        this.kind = kind;
    }

    /**
     * Maps a declared type to a concrete map by identity checks: SortedMap or TreeMap give
     * TreeMap, ConcurrentMap gives ConcurrentHashMap, and Map gives HashMap. A ParameterizedType
     * such as Map<String, Integer> never equals these Class constants, so it reaches the recursion
     * on its raw type Map and gets a HashMap.
     */
    public static Map createMap(Type type) {
        if (type == Properties.class) {
            return new Properties();
        }
        if (type == Hashtable.class) {
            return new Hashtable();
        }
        if (type == IdentityHashMap.class) {
            return new IdentityHashMap();
        }
        if (type != SortedMap.class && type != TreeMap.class) {
            if (type != ConcurrentMap.class && type != ConcurrentHashMap.class) {
                if (type != Map.class && type != HashMap.class) {
                    if (type == LinkedHashMap.class) {
                        return new LinkedHashMap();
                    }
                    if (!(type instanceof ParameterizedType)) {
                        Class cls = (Class) type;
                        // An interface not matched above cannot be instantiated, so it is reported
                        // and null is returned; a concrete class is built reflectively, and a
                        // failure becomes IllegalArgumentException with the cause kept.
                        if (cls.isInterface()) {
                            UnhandledKeyUtils.reportError(type, "unsupport type ");
                            return null;
                        }
                        try {
                            return (Map) cls.newInstance();
                        } catch (Exception e) {
                            throw new IllegalArgumentException("unsupport type " + type, e);
                        }
                    }
                    return createMap(((ParameterizedType) type).getRawType());
                }
                return new HashMap();
            }
            return new ConcurrentHashMap();
        }
        return new TreeMap();
    }
}
