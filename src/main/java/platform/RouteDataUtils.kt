package platform

import android.content.Context
import region.RegionHelper

object RouteDataUtils {
    /** The Route-Data header of monitor reports: the region the request belongs to. */
    @JvmStatic
    fun getRouteData(context: Context): String = "region=" + RegionHelper.getRegion(context)
}
