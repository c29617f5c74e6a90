/*
 * Rewrites string image URLs in a Coil request before the request continues down the interceptor
 * chain. A processing parameter is chosen from the request's "oss_process" value or, failing that,
 * from the target size Coil reports. UrlResolver then merges it into the URL, and chain.proceed
 * gets either a rebuilt request or the untouched original.
 */
package unnamed

import coil.intercept.Interceptor
import coil.request.ImageResult
import coil.size.Dimension

/**
 * 自动添加 OSS 处理参数的 Interceptor。
 *
 * 如果请求中包含 `oss_process` 参数，会在请求前将该处理参数解析进 URL。
 * 默认行为：对支持 OSS 的地址，根据图片尺寸自动计算合适的宽度值。
 * 如果处理参数为 `"original"`，则请求原图（不添加 oss_process）。
 */
class OssProcessInterceptor : Interceptor {

    private companion object {
        private const val ORIGINAL = "original"
    }

    override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
        val request = chain.request
        val data = request.data

        // 仅当请求的数据是字符串类型时处理
        if (data is String) {
            // The value is read untyped and cast safely, so a parameter of any non-String type is
            // treated as if none were set.
            val optionParam = request.parameters.value<Any>("oss_process") as? String

            val processParam = when {
                optionParam == ORIGINAL -> {
                    // 处理原图，不添加任何 oss_process 参数
                    null
                }

                optionParam != null -> {
                    // 使用用户指定的 oss_process 参数
                    optionParam
                }

                else -> {
                    // 没有指定 oss_process，基于 Coil 提供的尺寸推导宽度
                    val widthPx = (chain.size.width as? Dimension.Pixels)?.px ?: 0
                    val heightPx = (chain.size.height as? Dimension.Pixels)?.px ?: 0
                    // Undefined or zero dimensions both collapse to 0, and takeIf turns that into
                    // null so the width falls back to 1080 below.
                    val sizePx = maxOf(widthPx, heightPx).takeIf { it > 0 }

                    if (!UrlChecks.supportsOss(data)) {
                        // 非 OSS 资源，不指定处理参数
                        null
                    } else {
                        // Picks the smallest bucket at least as large as the size, e.g. 300 px
                        // exceeds 256 but not 384, giving 384, while 600 px gives 1080.
                        val targetWidth = sizePx?.let { dimension ->
                            when {
                                dimension > 512 -> 1080
                                dimension > 384 -> 512
                                dimension > 256 -> 384
                                dimension > 180 -> 256
                                dimension > 128 -> 180
                                else -> 128
                            }
                        } ?: 1080
                        UrlChecks.formatProcessParam(targetWidth)
                    }
                }
            }

            // 解析 URL 并插入 oss_process 参数
            val resolvedUrl = UrlResolver.resolveUrlWithProcess(data, processParam)
            return chain.proceed(
                if (resolvedUrl != null && resolvedUrl != data) {
                    request.newBuilder()
                        .data(resolvedUrl)
                        .build()
                } else {
                    request
                }
            )
        }

        // 非字符串数据，直接继续处理
        return chain.proceed(request)
    }
}
