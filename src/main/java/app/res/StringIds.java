/*
 * Holds four reassignable static int ids; the three size fields are separate entries, so swapping
 * one for another selects a different value.
 */
package app.res;

public abstract class StringIds {

   public static int appbar_scale_with_search_disable_behavior = 2131820613;

   public static int total_size_and_available_size = 2131821826;

   public static int home_available_size_and_total_size = 2131821090;

   public static int used_size_and_total_size = 2131821882;
}
