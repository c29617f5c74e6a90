package unnamed

import com.google.gson.reflect.TypeToken

/** Gson type token for a list of [ListItem]. */
class ItemListTypeToken : TypeToken<List<out ListItem>>()
