package unnamed

import com.google.gson.reflect.TypeToken

/** Gson 解析 `Map<String, *>` 时使用的类型标记 */
class StringMapTypeToken : TypeToken<Map<String, *>>()
