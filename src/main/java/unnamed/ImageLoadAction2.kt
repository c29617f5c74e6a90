/*
 * Runs as a deferred callback for an image bind and does nothing unless that bind is still
 * current. When cloud is preferred and the resolved source is a local URI, it builds an ordered
 * list of cloud or remote URLs and rebinds the view to the first usable one. Otherwise it clears
 * the drawable when the request flags allow it and calls onFallback.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.selrotec.R

class ImageLoadAction2(
    val target: ImageView,
    val preferCloud: Boolean,
    val source: ResolvedBind,
    val isCloud: Boolean,
    val request: BindIntent,
    val slot: Int,
    val onSuccess: ((BindResult) -> Unit)?,
    val onFallback: (() -> Unit)?,
    val onError: ((Any?) -> Unit)?,
    val token: Long,
    val excluded: ImageLoadPlan
) : () -> Unit {
    override fun invoke() {
        // A newer bind on the view makes this callback stale.
        if (!PhotoImageBinder.isCurrentBind(target, request, token, source)) return
        val googleBucketUrl = request.isUrlFailed
        val googleFailUrl = request.cloudThumbUrl
        val googleBakedUrl = request.cloudDetailUrl
        // The tag is cleared on both paths, rebind and fallback.
        target.setTag(R.id.native_gallery_disposable_tag, null)
        var cloudFallback: Pair<String, SourceKind>? = null
        val resolvedRawUrl = source.rawSourceUrl
        if (preferCloud && resolvedRawUrl != null && PhotoImageBinder.isLocalUri(resolvedRawUrl)) {
            // Cloud images try the detail URL first, then the thumb URL. Other images try the
            // thumb URL first, then the detail URL, both as REMOTE_DISPLAY.
            val fallbackOrder: List<Pair<String?, SourceKind>> = if (isCloud) {
                listOf(googleBakedUrl to SourceKind.CLOUD_DETAIL, googleFailUrl to SourceKind.CLOUD_SLOT)
            } else {
                listOf(googleFailUrl to SourceKind.REMOTE_DISPLAY, googleBakedUrl to SourceKind.REMOTE_DISPLAY)
            }
            val resolvedFallbacks = fallbackOrder
                .mapNotNull { (fallbackUrl, fallbackKind) ->
                    fallbackUrl?.let {
                        // A null from the resolver falls back to the raw URL. Null URLs are
                        // dropped, and duplicates are removed after resolution.
                        val resolved = unnamed.UrlResolver.resolveUrlWithProcess(it, null) ?: it
                        resolved to fallbackKind
                    }
                }
                .distinctBy { (fallbackUrl, _) -> fallbackUrl }
            // First candidate that is neither the excluded URL nor known to have failed
            cloudFallback = resolvedFallbacks.firstOrNull { (fallbackUrl, _) ->
                fallbackUrl != excluded.source && !googleBucketUrl(fallbackUrl)
            }
        }
        if (cloudFallback != null) {
            val (cloudUrl, cloudKind) = cloudFallback
            val newVersion = request.photo?.imageVersion ?: request.imageVersion
            val newResolvedSource = ResolvedSource(cloudUrl, cloudKind, isCloud)
            // The rebound request has all cloud URL fields cleared, so building this action from
            // it would produce an empty fallback list. The failed-URL predicate and image version
            // are carried over.
            PhotoImageBinder.bind(target, request.copy(rawData = cloudUrl, photo = null, cloudThumbUrl = null, cloudDetailUrl = null, cloudOriginalUrl = null, isUrlFailed = googleBucketUrl, imageVersion = newVersion, slotGenerationCandidate = newResolvedSource), onSuccess, onFallback, onError)
            return
        }

        // The image is cleared only when all three request flags agree.
        if (!request.keepCurrentDrawable && request.clearOnMiss && request.paintOntoImageView) {
            target.setImageDrawable(null)
        }
        onFallback?.invoke()
    }
}
