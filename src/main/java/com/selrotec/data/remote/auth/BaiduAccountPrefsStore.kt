package com.selrotec.data.remote.auth

import android.content.Context

/** The linked Baidu account's stored settings, read by BaiduAuthService. */
class BaiduAccountPrefsStore(val context: Context)
