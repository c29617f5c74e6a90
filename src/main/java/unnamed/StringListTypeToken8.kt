package unnamed

import com.google.gson.reflect.TypeToken

/** Gson type token for a list of strings. */
class StringListTypeToken8 : TypeToken<List<out String>>()
