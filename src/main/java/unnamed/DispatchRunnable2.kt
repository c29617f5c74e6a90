package unnamed

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.os.Trace
import android.util.Log
import android.view.Choreographer
import android.view.inputmethod.InputMethodManager
import androidx.compose.ui.contentcapture.AndroidContentCaptureManager
import androidx.compose.ui.platform.AndroidComposeViewAccessibilityDelegateCompat
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager
import androidx.media3.ui.DefaultTimeBar
import com.selrotec.NativeBaiduManageActivity
import com.selrotec.NativeCameraPickerActivity
import com.selrotec.NativeCloudSyncSettingsActivity
import com.selrotec.NativeConfirmOrderActivity
import com.selrotec.NativeCreateFilmRollActivity
import com.selrotec.NativeCreateFilmRollConfirmActivity
import com.selrotec.NativeDevelopmentOrderActivity
import com.selrotec.NativeLabListActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.carousel.CarouselLayoutManager

/**
 * Runs one of several deferred actions chosen by kind. Each kind casts payload to its own type, so
 * a payload of the wrong type throws ClassCastException. Every kind outside 0 to 28, negatives
 * included, takes the last branch.
 */
class DispatchRunnable2(val kind: Byte, val payload: Any?) : Runnable {
    override fun run() {
        when (kind.toInt()) {
            0 -> {
                val activity = payload as Activity
                if (activity.isFinishing) return
                val handler = RecreateReflection.handler
                val mCapture = RecreateReflection.relaunchMethod
                val sdk = Build.VERSION.SDK_INT

                if (sdk >= 28) {
                    // API 28 及以上直接重建
                    activity.recreate()
                    return
                }

                val isOreo = sdk == 26 || sdk == 27
                // Below API 28 the reflective path needs at least one hook, and on 26 or 27 it
                // also needs relaunchMethod. Otherwise control drops to the plain recreate at the
                // end.
                if ((!isOreo || mCapture != null) &&
                    (RecreateReflection.primaryHook != null || RecreateReflection.fallbackHook != null)
                ) {
                    try {
                        val target = RecreateReflection.targetField.get(activity)
                        val currentConfig = if (target != null) RecreateReflection.configField.get(activity) else null
                        // Both fields must read non-null, or the path is abandoned for a plain
                        // recreate.
                        if (target != null && currentConfig != null) {
                            val application = activity.application
                            val callback = RecreateWatcher(activity)
                            // The watcher is registered before the relaunch starts, and a task
                            // carrying it is queued on handler first.
                            application.registerActivityLifecycleCallbacks(callback)
                            handler.post(FutureListenerTask(callback, target, 2))

                            try {
                                if (isOreo) {
                                    // (8.0 / 8.1 专用)
                                    mCapture.invoke(currentConfig, target, null, null, 0, false, null, null, false, false)
                                } else {
                                    activity.recreate()
                                }
                            } finally {
                                // This is posted from finally, so the task is queued even when the
                                // relaunch throws. Handler posts run after the current message,
                                // not inline.
                                handler.post(FutureListenerTask(application, callback, 3))
                            }
                            // Returning here skips the fallback recreate below.
                            return
                        }
                    } catch (t: Throwable) {
                        // 失败时回退到普通重建
                    }
                }
                // Reached on API 26 and 27 without relaunchMethod, when no hook exists, when a
                // field reads null, or when the reflective path throws.
                activity.recreate() // 兜底
            }
            1 -> {
                val accessibilityDelegate = payload as AndroidComposeViewAccessibilityDelegateCompat
                AndroidComposeViewAccessibilityDelegateCompat.a(accessibilityDelegate)
            }
            2 -> {
                val contentCaptureManager = payload as AndroidContentCaptureManager
                AndroidContentCaptureManager.a(contentCaptureManager)
            }
            3 -> {
                val frame = payload as AnimationFrameHandler
                val animator = frame.ownerHolder.value as AnimationFrameHandler

                val frameTimeMillis = SystemClock.uptimeMillis()
                @Suppress("UNCHECKED_CAST")
                val callbacks = animator.callbacks as ArrayList<Any?>
                val currentTime = SystemClock.uptimeMillis()
                var i = 0
                // Size is re-read on every pass. Finished entries are set to null instead of
                // removed, so indices stay valid while iterating. Null slots are skipped and
                // compacted after the loop.
                while (i < callbacks.size) {
                    val callback = callbacks[i] as SpringAnimator?
                    if (callback != null) {
                        val map = animator.delayedStartTimes
                        val startTime = map.get(callback) as Long?
                        if (startTime != null) {
                            // A delay that has not yet passed leaves the animation untouched this
                            // frame. Once it passes, the entry is removed so it is not checked
                            // again.
                            if (startTime >= currentTime) {
                                // This animation will start on a future frame
                                i++
                                continue
                            }
                            map.remove(callback)
                        }

                        val lastFrameTime = callback.startTime
                        // A startTime of 0 marks the first frame. Time is only recorded and the
                        // current value applied, with no spring step.
                        if (lastFrameTime == 0L) {
                            callback.startTime = frameTimeMillis
                            callback.applyValue(callback.value)
                        } else {
                            callback.startTime = frameTimeMillis
                            val valueInMillis = SpringAnimator.handler().durationScale
                            // A duration scale of 0 gives an effectively unbounded step, so the
                            // spring reaches rest at once. Otherwise elapsed time is divided by
                            // the scale: 16 ms at scale 0.5 gives 32 ms, and at scale 2 gives 8
                            // ms.
                            val deltaMillis = if (valueInMillis == 0f) {
                                Int.MAX_VALUE.toLong()
                            } else {
                                ((frameTimeMillis - lastFrameTime) / valueInMillis).toLong()
                            }
                            val wasAtEquilibrium = callback.endRequested
                            val assumeNoDamping = callback.pendingFinalPosition
                            val finished: Boolean
                            // An end request skips integration. The value snaps to the final
                            // position, applying any pending target first.
                            if (wasAtEquilibrium) {
                                // Float.MAX_VALUE is the sentinel for "no pending final position".
                                // It is restored after the pending value is consumed.
                                if (assumeNoDamping != Float.MAX_VALUE) {
                                    // Set the value of the spring to the value that the animation should end at.
                                    callback.spring.finalPosition = assumeNoDamping.toDouble()
                                    callback.pendingFinalPosition = Float.MAX_VALUE
                                }
                                callback.value = callback.spring.finalPosition.toFloat()
                                callback.velocity = 0f
                                callback.endRequested = false
                                finished = true
                            } else {
                                val spring = callback.spring
                                val value = callback.value
                                val velocity = callback.velocity
                                val newValue: Float
                                if (assumeNoDamping != Float.MAX_VALUE) {
                                    // Advance half the frame, move the target, then advance the rest.
                                    val dm = deltaMillis / 2L
                                    val state = spring.advance(value, velocity, dm)
                                    val finalSpring = callback.spring
                                    finalSpring.finalPosition = callback.pendingFinalPosition.toDouble()
                                    callback.pendingFinalPosition = Float.MAX_VALUE
                                    val stateF = finalSpring.advance(state.value, state.velocity, dm)
                                    newValue = stateF.value
                                    callback.value = newValue
                                    callback.velocity = stateF.velocity
                                } else {
                                    val stateF = spring.advance(value, velocity, deltaMillis)
                                    newValue = stateF.value
                                    callback.value = newValue
                                    callback.velocity = stateF.velocity
                                }
                                callback.value = Math.max(newValue, -Float.MAX_VALUE)
                                callback.value = Math.min(callback.value, Float.MAX_VALUE)
                                val currentPosition = callback.value
                                val currentVelocity = callback.velocity
                                val currentSpring = callback.spring
                                // The animation counts as settled only when both velocity and
                                // distance to the target are under their thresholds. It then snaps
                                // exactly to the target.
                                if (Math.abs(currentVelocity) < currentSpring.velocityThreshold &&
                                    Math.abs(currentPosition - currentSpring.finalPosition.toFloat()) < currentSpring.valueThreshold
                                ) {
                                    callback.value = callback.spring.finalPosition.toFloat()
                                    callback.velocity = 0f
                                    finished = true
                                } else {
                                    finished = false
                                }
                            }

                            // Clamp values to a range acceptable to renderer.
                            callback.value = Math.min(callback.value, Float.MAX_VALUE)
                            callback.value = Math.max(callback.value, -Float.MAX_VALUE)
                            callback.applyValue(callback.value)

                            if (finished) {
                                val endListeners = callback.endListeners
                                // Animation has ended. Remove this callback from the list and reset its state.
                                callback.running = false
                                // Removal goes through SpringAnimator.handler(), not through the
                                // animator iterated above.
                                val owner = SpringAnimator.handler()
                                owner.delayedStartTimes.remove(callback)
                                @Suppress("UNCHECKED_CAST")
                                val ownerCallbacks = owner.callbacks as ArrayList<Any?>
                                val index = ownerCallbacks.indexOf(callback)
                                if (index >= 0) {
                                    // The slot is nulled rather than removed so the running loop
                                    // index stays correct. listDirty triggers compaction after the
                                    // loop.
                                    ownerCallbacks[index] = null
                                    owner.listDirty = true
                                }

                                callback.startTime = 0L
                                callback.scheduled = false

                                // Any non-null end listener leads to rejectEndListener, and return
                                // exits run(). The rest of the list, compaction and the next frame
                                // post are then skipped.
                                for (j in 0 until endListeners.size) {
                                    if (endListeners[j] != null) {
                                        AnimationChecks.rejectEndListener()
                                        return
                                    }
                                }
                                // The loop runs backwards so removeAt does not shift entries not
                                // yet visited.
                                for (j in endListeners.size - 1 downTo 0) {
                                    if (endListeners[j] == null) {
                                        endListeners.removeAt(j)
                                    }
                                }
                            }
                        }
                    }
                    i++
                }

                if (animator.listDirty) {
                    // Compaction also runs backwards for the same reason.
                    for (j in callbacks.size - 1 downTo 0) {
                        if (callbacks[j] == null) {
                            callbacks.removeAt(j)
                        }
                    }
                    // ValueAnimator duration scale listeners exist only from API 33, so
                    // unregistering is limited to that level.
                    if (callbacks.size == 0 && Build.VERSION.SDK_INT >= 33) {
                        // With no callbacks left, stop listening for duration scale changes.
                        val cb = animator.durationScaleHolder
                        ValueAnimator.unregisterDurationScaleChangeListener(cb.value as ScaleChangeListener)
                        cb.value = null
                    }
                    animator.listDirty = false
                }

                // An empty list posts no further frame, which ends the frame loop until something
                // restarts it.
                if (callbacks.size > 0) {
                    // Schedule the next frame while callbacks remain.
                    val choreographerHolder = animator.choreographerHolder
                    val callbackFrame = animator.frameRunnable
                    (choreographerHolder.value as Choreographer).postFrameCallback(FrameCallbackAdapter(callbackFrame, 0))
                }
            }
            4 -> {
                val slider = payload as ThumbSlider
                slider.setActiveThumbIndex(-1)
                slider.invalidate()
            }
            5 -> {
                val layoutManager = payload as CarouselLayoutManager
                layoutManager.s0()
            }
            6 -> {
                val controller = payload as SelectionController
                controller.update(true)
            }
            7 -> {
                val executor = payload as DrawDeferredExecutor
                val pending = executor.pending
                // pending is cleared only after it runs without throwing. If run() throws, it
                // stays set.
                if (pending != null) {
                    pending.run()
                    executor.pending = null
                }
            }
            8 -> {
                val dialog = payload as BottomSheetDialog
                BottomSheetDialog.runDeferred(dialog)
            }
            9 -> {
                val collector = payload as DefaultAnalyticsCollector
                DefaultAnalyticsCollector.Q(collector)
            }
            10 -> {
                val sink = payload as DefaultAudioSink
                DefaultAudioSink.b(sink)
            }
            11 -> {
                val manager = payload as DefaultPreloadManager
                DefaultPreloadManager.h(manager)
            }
            12 -> {
                val timeBar = payload as DefaultTimeBar
                DefaultTimeBar.b(timeBar)
            }
            13 -> {
                val helper = payload as DownloadHelper
                DownloadHelper.g(helper)
            }
            14 -> {
                val state = payload as InputFieldState
                val isShowing = state.textView.isPopupShowing()
                state.applyPopupState(isShowing)
                state.popupShowing = isShowing
            }
            15 -> {
                val loader = payload as EmojiFontLoader
                // Without a callback, nothing is loaded and release() is not called.
                synchronized(loader.lock) {
                    if (loader.callback == null) {
                        return
                    }
                }

                val error = try {
                    val result = loader.fetchFont()
                    val resultCode = result.resultCode
                    if (resultCode == 2) {
                        synchronized(loader.lock) {}
                    }
                    // Any non-zero result code is treated as failure, and the code is included in
                    // the message.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. (" + resultCode + ")")
                    }
                    // Every beginSection is paired with an endSection in a finally, so trace
                    // sections stay balanced when a step throws.
                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                    val el = try {
                        Trace.beginSection(TraceNames.format("TypefaceCompat.createFromFontInfo"))
                        val emojiFamily = try {
                            TypefaceLoader.impl.createTypeface(loader.context, arrayOf(result), 0)
                        } finally {
                            Trace.endSection()
                        }
                        val buffer = AppUtils3.mapUriToBuffer(loader.context, result.uri)
                        // A missing buffer or typeface goes to the error path through the catch
                        // below.
                        if (buffer == null || emojiFamily == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        Trace.beginSection("EmojiCompat.MetadataRepo.create")
                        try {
                            val metadataList = AppUtils.readMetadata(buffer)
                            ImageDismissListener(emojiFamily, metadataList)
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }

                    // The callback is read again under the lock and may be null by now. release()
                    // still runs either way.
                    synchronized(loader.lock) {
                        loader.callback?.onBind(el)
                    }
                    loader.release()
                    // Returning skips the error reporting below.
                    return
                } catch (e: Throwable) {
                    e
                }

                synchronized(loader.lock) {
                    loader.callback?.onError(error)
                }
                loader.release()
            }
            16 -> {
                val once = payload as OneShotAction
                // compareAndSet lets the action run at most once, even with concurrent calls.
                if (once.invoked.compareAndSet(false, true)) {
                    once.action?.invoke()
                }
            }
            17 -> {
                val job = payload as CoroutineJob?
                job?.cancel(null)
            }
            18 -> {
                val button = payload as MaterialButton
                button.e()
            }
            19 -> {
                val activity = payload as NativeBaiduManageActivity
                activity.finish()
            }
            20 -> {
                val activity = payload as NativeCameraPickerActivity
                activity.finish()
            }
            21 -> {
                val activity = payload as NativeCloudSyncSettingsActivity
                activity.finish()
            }
            22 -> {
                val activity = payload as NativeConfirmOrderActivity
                activity.finish()
            }
            23 -> {
                val activity = payload as NativeCreateFilmRollActivity
                activity.finish()
            }
            24 -> {
                val activity = payload as NativeCreateFilmRollConfirmActivity
                activity.finish()
            }
            25 -> {
                val activity = payload as NativeDevelopmentOrderActivity
                activity.finish()
            }
            26 -> {
                val confirmView = payload as FilmRollConfirmView
                // 滚动到最底部
                val container = confirmView.scrollView.getChildAt(0)
                // The scroll target is the content height minus the viewport height. For example,
                // 2400 - 1800 gives 600. Shorter content gives a negative value, clamped to 0.
                val canScroll = container.height - confirmView.scrollView.height
                confirmView.scrollView.smoothScrollTo(0, Math.max(0, canScroll))
            }
            27 -> {
                val container = payload as HeaderContainer
                container.animating = false

                // The height never falls below minHeight converted to pixels.
                val coercedHeight = container.contentHeight.coerceAtLeast(container.dpToPx(container.minHeight))
                container.onHeightChanged(coercedHeight)

                // The identity hash in hex tells instances apart in the log.
                val barTag = Integer.toHexString(System.identityHashCode(container))
                val containerHeight = container.contentLayout.height
                Log.d(
                    "NavBlur",
                    "bar=#$barTag blur(top=null,h=null)" +
                        " container(h=$containerHeight)" +
                        " pendingHeaderHeight=${container.contentHeight}"
                )
            }
            28 -> {
                val activity = payload as NativeLabListActivity
                activity.finish()
            }
            else -> {
                val view = payload as PhoneLoginView
                view.codeField.requestFocus()
                val imm = view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                // SHOW_IMPLICIT requests the keyboard without forcing it, and a missing service is
                // tolerated.
                imm?.showSoftInput(view.codeField, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }
}
