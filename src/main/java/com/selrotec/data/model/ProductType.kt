/*
 * Separates one-time purchases from recurring subscriptions.
 */
package com.selrotec.data.model

enum class ProductType {
    LIFETIME,      // 一次性买断
    SUBSCRIPTION   // 周期订阅
}
