/*
 * Runnable bound to a NativeFilmRollDetailActivity that runs one step chosen by its action code,
 * reading and writing the activity's scroll, header and loading fields directly. Code 2 is the
 * involved path. While covers are still loading it reposts the activity's delayedRefreshTask every
 * 2500 ms. After that it may ask for Baidu reauthentication and restart thumbnail loading for
 * photos with no usable local image. The other codes adjust padding, title collapse, drag state or
 * scroll position.
 */
package unnamed

import android.os.SystemClock
import androidx.recyclerview.widget.GridLayoutManager
import com.selrotec.NativeFilmRollDetailActivity
import com.selrotec.data.model.Photo
import com.selrotec.data.model.cloudNetdiskKind
import com.selrotec.data.model.isBaiduNetdiskPhoto

class DetailRefreshTask(
    private val activity: NativeFilmRollDetailActivity,
    val action: Byte
) : Runnable {

    override fun run() {
        // The Byte action is compared as an Int. Any value outside 0 to 5 only reapplies the title
        // collapse for the current header offset.
        when (action.toInt()) {
            0 -> {
                activity.updateRecyclerPadding()
            }

            1 -> {
                val _temp = activity
                // The posted flag is cleared before the retry, so it is already false while
                // retryPendingBind runs.
                _temp.scrollPosted = false
                
                _temp.retryPendingBind()
            }

            2 -> {
                // A finishing or destroyed activity only has its scroll state reset in the final
                // else branch, and nothing is rescheduled.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    // Remote rolls skip all cover checks and only reset the scroll state.
                    if (activity.isRemoteRoll) {
                        activity.scrollBound = false;
                        this.activity.firstScrollTimeMs = 0L
                    } else if (activity.animationPending) {
                        // While an animation is pending, the whole check is deferred by 2500 ms.
                        activity.mainHandler.postDelayed(
                            activity.delayedRefreshTask,
                            2500L
                        );
                    } else {
                        var _b2: Long;

                        // This is the time since the first scroll was stamped, or 0 when there is
                        // no stamp. With 0, the 15000 ms limit below is never reached.
                        if (activity.firstScrollTimeMs == 0L) {
                            _b2 = 0L;
                        } else {
                            _b2 = SystemClock.elapsedRealtime() - activity.firstScrollTimeMs;
                        }

                        var _bl2_local = activity.hasUnloadedCovers()
                        var _bl3_local = activity.areVisibleCoversReady()
                        // Waits again while some covers are unloaded and the visible ones are not
                        // ready, but only up to 15000 ms after the stamp. For example, a stamp
                        // 9000 ms ago reposts, while one 16000 ms ago falls through and proceeds
                        // with covers still missing.
                        if (_bl2_local && _bl3_local == false && _b2 < 15000L) {
                            activity.mainHandler.postDelayed(
                                activity.delayedRefreshTask,
                                2500L
                            );
                        } else {

                            // Scroll state is reset before the early returns, so a null roll or an
                            // empty photo list still leaves it cleared.
                            activity.scrollBound = false;
                            activity.firstScrollTimeMs = 0L;
                            val _temp_entity = activity.currentRoll
                            if (_temp_entity == null) {
                                return
                            }
                            
                            val entity = _temp_entity
                            val _currentPhotos = activity.currentPhotos;
                            if (_currentPhotos.isEmpty()) {
                                return
                            } else 
                            if (_bl3_local) {
                                activity.prefetchWindow(preload = true);
                            }

                            // Reauthentication is tried only while refreshQueued is unset and the
                            // service reports not authenticated.
                            if (!activity.refreshQueued
                                && !activity.baiduAuthService.isAuthenticated().value
                            ) {

                                var _currentPhotos = activity.currentPhotos
                                for (it_photo in _currentPhotos) {
                                    // Only the first Baidu photo that has a cloud kind and no
                                    // usable source leads to the steps below. Photos with a usable
                                    // source are skipped.
                                    if (isBaiduNetdiskPhoto(it_photo)
                                        && cloudNetdiskKind(it_photo) != null
                                    ) {
                                        var _hasUsableSource = false
                                        for (source in listOf(
                                            it_photo.thumbnail,
                                            it_photo.url
                                        )) {
                                            // A source is usable when it is non-blank and
                                            // FilmRollViewModel.needsDownload returns false for
                                            // it.
                                            if (source != null && source.isNotBlank()
                                                && !FilmRollViewModel.needsDownload(source)
                                            ) {
                                                _hasUsableSource = true
                                                break
                                            }
                                        }
                                        if (_hasUsableSource) {
                                            continue
                                        }

                                        // Set before the auth check, so later runs skip this loop
                                        // even when no reauth request is made.
                                        activity.refreshQueued = true;
                                        
                                        // The view model's service is read here. If it already
                                        // reports authenticated, the loop stops without a reauth
                                        // request.
                                        val _baiduAuthService = activity.getRollViewModel().baiduAuthService
                                        if (_baiduAuthService
                                            .isAuthenticated().value
                                        ) {

                                            break;
                                        }
                                        
                                        _baiduAuthService
                                            .triggerReauthIfNeeded(
                                                "native_detail_enter_need_login"
                                            )
                                        break;
                                    }
                                }
                            }

                            // Auth state is read again, after any reauth request above.
                            val _bl_local = activity.baiduAuthService.isAuthenticated().value;
                            var missingPhotos = ArrayList<Photo>()
                            var _currentPhotos2 = activity.currentPhotos
                            // Baidu photos whose local image is missing, or that have no source at all
                            for (it_photo in _currentPhotos2) {
                                if (!isBaiduNetdiskPhoto(it_photo)) {
                                    continue
                                }
                                // A photo is collected when its thumbnail is missing locally, or
                                // when its URL is non-blank and missing locally, or when both URL
                                // and thumbnail are null or empty. A whitespace-only URL counts as
                                // present.
                                if (!NativeFilmRollDetailActivity.isMissingLocalImage(it_photo.thumbnail)) {
                                    var _url = it_photo.url
                                    if (_url.isNullOrBlank() || !NativeFilmRollDetailActivity.isMissingLocalImage(
                                            it_photo.url
                                        )
                                    ) {
                                        if (!it_photo.url.isNullOrEmpty()) {
                                            continue
                                        }
                                        if (!it_photo.thumbnail.isNullOrEmpty()) {
                                            continue
                                        }
                                    }
                                }
                                missingPhotos.add(it_photo)
                            }
                            if (missingPhotos.isEmpty()) {
                                // With no missing photos the stored key is cleared, so the next
                                // non-empty set always restarts loading.
                                activity.pendingTitle = null;
                            } else 
                            if (_bl_local) {
                                // When authenticated, a key is built from the roll id and each
                                // missing photo's id, thumbnail hash and URL hash, with 0 for null
                                // values. For example, roll r1 with photos a and b gives
                                // r1:a@h1@h2,b@h3@h4,.
                                val _sb = StringBuilder()
                                _sb.append(entity.id).append(':')
                                for (it_photo in missingPhotos) {
                                    _sb.append(it_photo.id).append('@').append(
                                        java.lang.Integer.valueOf(
                                            it_photo.thumbnail?.hashCode() ?: 0
                                        )
                                    ).append('@').append(
                                        java.lang.Integer.valueOf(
                                            it_photo.url.hashCode()
                                        )
                                    ).append(',')
                                }
                                var _string = _sb.toString()
                                // Loading restarts only when the key differs from pendingTitle, so
                                // an unchanged missing set does not restart it on consecutive
                                // runs. When not authenticated, nothing is restarted.
                                if (_string == activity.pendingTitle) {
                                } else {
                                    activity.pendingTitle = _string;
                                    
                                    val _temp_rollViewModel = activity.getRollViewModel()
                                    val _temp_applicationContext = activity.getApplicationContext()
                                    _temp_rollViewModel
                                        .restartThumbnailLoad(
                                            _temp_applicationContext,
                                            entity.id
                                        )
                                }
                            }
                        }
                    }
                } else {
                    activity.scrollBound = false;
                    activity.firstScrollTimeMs = 0L
                }
            }

            3 -> {
                // A drag scroll ends only once dragPosition is -1, and then the optional end
                // callback runs.
                if (activity.dragScrolling
                    && activity.dragPosition == -1
                ) {
                    activity.dragScrolling = false;
                    activity.dragEndCallback?.invoke()
                }
            }

            4 -> {
                val _layoutManager = activity.recyclerView.getLayoutManager();
                var _layoutManager2: GridLayoutManager? = null
                // Only a GridLayoutManager is scrolled to the top. The offset, title collapse and
                // initial-scroll flag are reset in every case.
                if (_layoutManager is GridLayoutManager) {
                    _layoutManager2 = _layoutManager
                }
                _layoutManager2?.scrollToPositionWithOffset(0, 0);
                activity.headerScrollOffset = 0;
                activity.updateTitleCollapse(0);
                activity.needsInitialScroll = false;
            }

            5 -> {
                activity.updateRecyclerPadding()
                var _temp_recyclerView = activity.recyclerView
                // The offset comes from the RecyclerView's computed scroll offset, clamped at 0 so
                // a negative value never reaches updateTitleCollapse.
                activity.headerScrollOffset = _temp_recyclerView.computeVerticalScrollOffset().coerceAtLeast(
                    0
                )
                
                var _temp_headerScrollOffset = activity.headerScrollOffset
                activity.updateTitleCollapse(_temp_headerScrollOffset)

                activity.header.getHeight()

                activity.resetBlurTargetMargin()

            }

            else -> {
                val _offset = activity.headerScrollOffset
                activity.updateTitleCollapse(_offset)
            }
        }
        return
    }
}

/** The Baidu-photo checks of [Photo] in the call form this task uses. */
private fun isBaiduNetdiskPhoto(photo: Photo): Boolean = photo.isBaiduNetdiskPhoto()

private fun cloudNetdiskKind(photo: Photo): String? = photo.cloudNetdiskKind()
