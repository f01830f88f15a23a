/*
 * Thin logging wrapper that prefixes every tag with "OVERSEAS_AD:AD_LOADER:" and forwards to
 * `AdLogUtils` at the same level, so all ad loader logs can be filtered by one prefix. It holds no
 * state.
 */
package com.ixtavio.overseas.ad.api.utils;

public final class OverseasAdLoaderLogger {
   public static final OverseasAdLoaderLogger INSTANCE = new OverseasAdLoaderLogger();

   private OverseasAdLoaderLogger() {
   }

   public static final void d(String tag, String content) {
      AdLogUtils.d(INSTANCE.getTag(tag), content);
   }

   public static final void w(String tag, String content) {
      AdLogUtils.w(INSTANCE.getTag(tag), content);
   }

   public static final void e(String tag, String content) {
      AdLogUtils.e(INSTANCE.getTag(tag), content);
   }

   public static final void i(String tag, String content) {
      AdLogUtils.i(INSTANCE.getTag(tag), content);
   }

   public static final void w(String tag, String content, Throwable e) {
      AdLogUtils.w(INSTANCE.getTag(tag), content, e);
   }

   public static final void e(String tag, String content, Throwable e) {
      AdLogUtils.e(INSTANCE.getTag(tag), content, e);
   }

   public static final void e(String tag, Throwable e) {
      AdLogUtils.e(INSTANCE.getTag(tag), e);
   }

   /**
    * For example, tag "Cache" becomes "OVERSEAS_AD:AD_LOADER:Cache"; string concatenation turns a
    * null tag into "OVERSEAS_AD:AD_LOADER:null".
    */
   private final String getTag(String tag) {
      return "OVERSEAS_AD:AD_LOADER:" + tag;
   }
}
