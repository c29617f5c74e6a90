package unnamed

import com.google.gson.reflect.TypeToken

/** Gson 用于反序列化字符串列表的类型令牌。 */
internal class StringListTypeToken2 : TypeToken<List<String?>>()
