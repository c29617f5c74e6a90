package unnamed

/**
 * DevelopmentOptionGroup is only another name for OptionFlowLayout, not a separate type.
 */
typealias DevelopmentOptionGroup = OptionFlowLayout
