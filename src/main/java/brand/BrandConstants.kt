package brand

/** The phone brands the ad SDK tells apart. */
object BrandConstants {
    const val BRAND_O = "O"
    const val BRAND_R = "R"
    const val BRAND_P = "P"
}
