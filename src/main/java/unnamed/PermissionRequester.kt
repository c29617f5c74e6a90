package unnamed

typealias PermissionRequester = androidx.activity.result.ActivityResultLauncher<Array<String>>
