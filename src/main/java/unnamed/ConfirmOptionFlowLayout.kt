package unnamed

typealias ConfirmOptionFlowLayout = OptionFlowLayout
