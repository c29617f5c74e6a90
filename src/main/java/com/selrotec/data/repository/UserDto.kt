/*
 * Repository-layer name for the subscription API's user info type.
 */
package com.selrotec.data.repository

typealias UserDto = com.selrotec.data.remote.subscription.UserInfo
