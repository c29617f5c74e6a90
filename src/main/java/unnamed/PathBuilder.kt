package unnamed

typealias PathBuilder = com.google.android.material.shape.ShapePath
