package com.selrotec.data.remote.auth

/** Asks the screen in front to offer the Baidu login again; [reason] says where it came from. */
data class BaiduReauthRequest(val reason: String)
