package unnamed

/** The report and preview screens' name for the screens' one window-inset helper. */
typealias WindowInsetsHelper = ViewInsetsProvider
