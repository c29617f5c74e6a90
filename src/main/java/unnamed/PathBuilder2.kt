package unnamed

typealias PathBuilder2 = android.graphics.Path
