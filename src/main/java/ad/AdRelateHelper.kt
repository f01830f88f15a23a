package ad

/** The ads part's helper, looked up at start and on the main screen. */
interface AdRelateHelper
