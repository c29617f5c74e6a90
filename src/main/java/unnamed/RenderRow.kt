package unnamed

/** One strip of a contact sheet: six frame bitmaps, null where a slot stays empty. */
typealias RenderRow = List<android.graphics.Bitmap?>
