package unnamed

/** The radio button of a single-choice sheet row. */
typealias CheckableRadio = android.widget.RadioButton
