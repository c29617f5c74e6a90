package unnamed

typealias FilmRollOptionFlowLayout = OptionFlowLayout
