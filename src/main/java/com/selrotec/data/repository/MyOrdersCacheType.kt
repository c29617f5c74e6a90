/*
 * Subclasses TypeToken to capture List<MyOrderDto>, so Gson keeps the element type.
 */
package com.selrotec.data.repository

import com.selrotec.data.model.MyOrderDto
import com.google.gson.reflect.TypeToken

class MyOrdersCacheType : TypeToken<List<MyOrderDto>>()
