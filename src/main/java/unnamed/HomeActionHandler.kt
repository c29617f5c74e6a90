/*
 * Runs one home-screen user action, picked by the action code given with the activity. Each
 * instance holds the activity and a code, and invoke runs the matching branch and returns Unit.
 * The branches start other activities with string extras, open the paywall or the login screen,
 * reset Compose state fields on the activity, launch coroutines, or drive the app update and
 * install flow. The import and browser branches first check whether the active roll is restricted
 * to pro, and do nothing when it is. Any code not matched, including a negative one, falls to the
 * last branch, which hides the overlay.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.ext.SdkExtensions
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import android.util.Log
import android.widget.Toast
import com.selrotec.SelrotecApp
import com.selrotec.MainActivity
import com.selrotec.NativeBaiduBrowserActivity
import com.selrotec.NativeCameraPickerActivity
import com.selrotec.NativeCloudSyncSettingsActivity
import com.selrotec.NativeCreateFilmRollActivity
import com.selrotec.NativeHomeActivity
import com.selrotec.NativeWebDAVBrowserActivity
import com.selrotec.R
import com.selrotec.ui.gallery.NativeMediaStoreGalleryActivity

class HomeActionHandler(
	val activity: NativeHomeActivity,
	val action: Byte,
) : Function0<Any?> {

	override fun invoke(): Any? {
		when (action.toInt()) {
			0 -> {
				val selectedIndex = activity.selectedCameraIndex
				// The selected roll item gives a trimmed id and a name whose whitespace runs
				// become single spaces, so "  Film   Cam " becomes "Film Cam". Blank values turn
				// into null, and a missing selection or an out-of-range index gives a pair of
				// nulls.
				val selection = if (selectedIndex != null) {
					val item = activity.buildRollItems().getOrNull(selectedIndex)
					if (item != null) {
						val id = item.cameraId()?.trim()?.takeIf { it.isNotEmpty() }
						val name = item.cameraName()?.trim()?.replace("\\s+".toRegex(), " ")?.takeIf { it.isNotEmpty() }
						id to name
					}
					else null to null
				} else null to null

				// These shared fields are overwritten every time, so a missing selection clears
				// any earlier one.
				FilmRollViewModel.lastRollId = selection.first
				FilmRollViewModel.lastRollName = selection.second

				val selectedCameraId = FilmRollViewModel.lastRollId
				val selectedCameraName = FilmRollViewModel.lastRollName
				// The roll id extra is always empty, and null camera values are sent as empty
				// strings.
				activity.startActivity(
					Intent(activity, NativeCreateFilmRollActivity::class.java)
						.putExtra("com.selrotec.extra.CREATE_ROLL_SOURCE", "home")
						.putExtra("com.selrotec.extra.CREATE_ROLL_ROLL_ID", "")
						.putExtra(
							"com.selrotec.extra.CREATE_ROLL_HOME_CAMERA_ID",
							selectedCameraId ?: ""
						)
						.putExtra(
							"com.selrotec.extra.CREATE_ROLL_HOME_CAMERA_NAME",
							selectedCameraName ?: ""
						)
				)
				return Unit
			}

			1 -> {
				activity.startActivity(
					Intent(activity, NativeCameraPickerActivity::class.java)
						.putExtra("com.selrotec.extra.CAMERA_PICKER_MODE", "home")
						.putExtra("com.selrotec.extra.CAMERA_PICKER_ROLL_ID", "")
				)
				return Unit
			}

			2 -> {
				activity.openPaywall("film_roll_list", null)
				return Unit
			}

			3 -> {
				NativeHomeActivity.openLoginScreen(activity)
				return Unit
			}

			4 -> {
				// The flow value must be a Boolean, or this cast throws.
				if (activity.getViewModel().signedInState.flow.value as Boolean) {
					activity.startActivity(Intent(activity, NativeCloudSyncSettingsActivity::class.java))
				}
				else {
					// The flag is set before the login screen opens, and only on this signed-out
					// path.
					MainActivity.hasCustomTheme = true
					NativeHomeActivity.openLoginScreen(activity)
				}
				return Unit
			}

			5 -> {
				CloudSyncState.play(
					R.raw.open_film_compartment_cover,
					activity.getViewModel().context
				)
				return Unit
			}

			6 -> {
				// Codes 6 and 10 to 13 each clear one piece of activity state, such as a dismissed
				// dialog or a pending source.
				activity.pendingSource = null
				return Unit
			}

			7 -> {
				if (!activity.isRollProRestricted(activity.activeRollId)) {
					val sdk = Build.VERSION.SDK_INT
					// System photo picker when available, else the in-app gallery, else ask for read access.
					if (sdk >= 33 || sdk >= 30 && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2 || activity.packageManager
							.resolveActivity(
								Intent("androidx.activity.result.contract.action.PICK_IMAGES"),
								1114112
							) != null
					) {
						// The sdk >= 30 check short-circuits, so SdkExtensions, which exists only
						// from API 30, is never called on older devices.
						activity.photoPickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
					} else if (MediaPermissions.hasReadPermission(activity)) {
						activity.galleryLauncher.launch(Intent(activity, NativeMediaStoreGalleryActivity::class.java))
					} else {
						// API 34 and up asks for both media permissions, API 33 asks for media
						// images only, and older versions ask for external storage read access.
						activity.permissionLauncher.launch(
							if (sdk >= 34) arrayOf(
								"android.permission.READ_MEDIA_IMAGES",
								"android.permission.READ_MEDIA_VISUAL_USER_SELECTED"
							)
							else arrayOf(
								if (sdk < 33) "android.permission.READ_EXTERNAL_STORAGE"
								else "android.permission.READ_MEDIA_IMAGES"
							)
						)
					}
				}
				return Unit
			}

			8 -> {
				val rollId = activity.activeRollId
				// Nothing happens without an active roll, or when that roll is pro-restricted.
				if (rollId != null && !activity.isRollProRestricted(rollId)) {
					activity.startActivity(
						Intent(activity, NativeBaiduBrowserActivity::class.java)
							.putExtra(
								"com.selrotec.extra.BAIDU_BROWSER_ROLL_ID",
								rollId
							)
					)
				}
				return Unit
			}

			9 -> {
				val rollId = activity.activeRollId
				if (rollId != null && !activity.isRollProRestricted(rollId)) {
					// When the connection flag is false, a pro-required dialog tagged "webdav" is
					// shown instead of the browser.
					if (activity.getViewModel().connectionState.flow.value as Boolean) {
						activity.startActivity(
							Intent(activity, NativeWebDAVBrowserActivity::class.java)
								.putExtra(
									"com.selrotec.extra.WEBDAV_BROWSER_ROLL_ID",
									rollId
								)
						)
					} else {
						activity.showProRequiredDialog(
							"\u6b64\u529f\u80fd\u4e3a Selrotec PRO \u4e13\u4eab\uff0c\u5f00\u901a\u4f1a\u5458\u540e\u53ef\u4ece WebDAV \u5bfc\u5165\u7167\u7247\u3002",
							"webdav",
							null,
						)
					}
				}
				return Unit
			}

			10 -> {
				activity.nullableObjectState.value = null
				return Unit
			}

			11 -> {
				activity.booleanState2.value = false
				return Unit
			}

			12 -> {
				activity.nullableState1.value = null
				return Unit
			}

			13 -> {
				activity.nullableState2.value = null
				return Unit
			}

			14 -> {
				activity.openPaywall("camera_cover", null)
				return Unit
			}

			15 -> {
				// apply writes the agreement in the background. App startup tasks then run in the
				// application scope, which outlives this activity, and the home launch effect runs
				// in the activity's lifecycle scope.
				activity.getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE)
					.edit().putBoolean("is_privacy_agreed", true).apply()

				val selrotecApp = activity.applicationContext as SelrotecApp
				CoroutineBuilders.launch(
					selrotecApp.appScope,
					null,
					null,
					AppLaunchTasks(selrotecApp, null, 1),
					3,
				)
				activity.crashReportChecked.value = true
				CoroutineBuilders.launch(
					LifecycleScopes.scopeOf(activity),
					null,
					null,
					HomeLaunchEffect(activity, null, 1),
					3,
				)
				return Unit
			}

			16 -> {
				// Codes 16 and 19 both just finish the activity.
				activity.finish()
				return Unit
			}

			17 -> {
				CoroutineBuilders.launch(
					LifecycleScopes.scopeOf(activity),
					null,
					null,
					RecheckSelection(activity, 20),
					3,
				)
				return Unit
			}

			18 -> {
				activity.booleanState1.value = false
				// This clears the flag and updates the trial banner state, then shows a long
				// toast.
				activity.getViewModel().trialBannerState.updateState(null, true)
				Toast.makeText(
					activity,
					"\u5df2\u8fdb\u5165\u62a2\u6551\u6a21\u5f0f\uff0c\u8bf7\u524d\u5f80\u8bbe\u7f6e\u8fdb\u884c\u5907\u4efd\u6216\u5bfc\u51fa",
					Toast.LENGTH_LONG
				).show()
				return Unit
			}

			19 -> {
				activity.finish()
				return Unit
			}

			20 -> {
				// The update info is cleared only when no download is running, so it stays up
				// during a download.
				if (activity.installStepState.value !is UpdateState.Downloading) {
					activity.updateInfoState.value = null
				}
				return Unit
			}

			21 -> {
				activity.startUpdateDownload()
				return Unit
			}

			22 -> {
				activity.installDownloadedUpdate()
				return Unit
			}

			23 -> {
				try {
					// The first choice is the unknown-sources settings page for this package. If
					// that start throws, the app details page is tried, and if that also fails, a
					// toast is shown.
					val intent = Intent(
						"android.settings.MANAGE_UNKNOWN_APP_SOURCES",
						Uri.parse("package:" + activity.getPackageName())
					)
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					activity.startActivity(intent)
				} catch (e: Exception) {
					Log.e("UpdateManager", "Failed to open install permission settings", e)
					try {
						val intent = Intent(
							"android.settings.APPLICATION_DETAILS_SETTINGS",
							Uri.parse("package:" + activity.getPackageName())
						)
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						activity.startActivity(intent)
					} catch (e2: Exception) {
						Toast.makeText(
							activity,
							"\u8bf7\u5728\u7cfb\u7edf\u8bbe\u7f6e\u4e2d\u5141\u8bb8 Selrotec \u5b89\u88c5\u5e94\u7528",
							Toast.LENGTH_LONG
						).show()
					}
				}
				return Unit
			}

			24 -> {
				activity.overlayState.value = HomeOverlay.LaunchVideo
				return Unit
			}

			else -> {
				// This also invalidates the home view so the removed overlay is redrawn.
				activity.overlayState.value = HomeOverlay.None
				activity.homeView.invalidate()
				return Unit
			}
		}
	}
}
