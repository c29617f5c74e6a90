package com.selrotec.data.model

/**
 * The camera-cover trial status the server reports (api/ios/camera-cover-trial). The app only
 * caches the reply; it reads none of its fields.
 */
class CameraCoverTrialStatusDto
