/*
 * Sorts ad placements and ad entities into formats (banner and its sizes, native, floater,
 * interstitial, rewarded, app open) by decoding their integer position type and style through the
 * `PosType` and `PosStyle` enums and matching fixed pairs. Most checks have overloads for
 * `PlacementInfo`, `IAdEntity` and raw Integers. A null input is read as 0 before decoding, so it
 * gets whatever result the enums give for 0. Some checks write the decoded pair to the debug log.
 * It also builds readable type, style and channel names for logs.
 */
package com.ixtavio.overseas.ad.api.utils;

import com.ixtavio.overseas.ad.api.IAdEntity;
import com.ixtavio.overseas.ad.api.IBaseAd;
import com.ixtavio.overseas.ad.biz.strategy.proto.Channel;
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement.PosStyle;
import com.ixtavio.overseas.ad.biz.strategy.proto.ChannelPlacement.PosType;
import com.ixtavio.overseas.ad.strategy.api.response.PlacementInfo;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class OvAdStyleUtil {
   /**
    * Styles that count as native, but only when the position type is `NATIVE`.
    */
   private static final List<PosStyle> nativeStyles;
   /**
    * The three horizontal sizes that make a `NATIVE` or `BANNER` position a banner.
    */
   private static final List<PosStyle> bannerStyles;
   /**
    * Holds no state; the static methods call `isBannerAd` through it.
    */
   public static final OvAdStyleUtil INSTANCE = new OvAdStyleUtil();

   private OvAdStyleUtil() {
   }

   /**
    * For example, a `BANNER` type with `HORIZONTAL_MIDDLE` style passes `isBannerAd`, but the
    * style does not match here, so the result is false.
    */
   public static final boolean isSmallBannerAd(PlacementInfo placement) {
      PosStyle posStyle = PosStyle.fromValue(placement != null ? placement.posStyle : 0);
      return INSTANCE.isBannerAd(placement) && PosStyle.HORIZONTAL_SMALL == posStyle;
   }

   public static final boolean isMiddleBannerAd(PlacementInfo placement) {
      PosStyle posStyle = PosStyle.fromValue(placement != null ? placement.posStyle : 0);
      return INSTANCE.isBannerAd(placement) && PosStyle.HORIZONTAL_MIDDLE == posStyle;
   }

   public static final boolean isLargeBannerAd(PlacementInfo placement) {
      PosStyle posStyle = PosStyle.fromValue(placement != null ? placement.posStyle : 0);
      return INSTANCE.isBannerAd(placement) && PosStyle.HORIZONTAL_LARGE == posStyle;
   }

   public static final boolean isBannerAd(PlacementInfo placement) {
      // A null placement passes 0 for both values.
      return isBannerAd(Integer.valueOf(placement != null ? placement.posType : 0), Integer.valueOf(placement != null ? placement.posStyle : 0));
   }

   public static final boolean isBannerAd(IAdEntity entity) {
      return isBannerAd(Integer.valueOf(entity != null ? entity.getPosType() : 0), Integer.valueOf(entity != null ? entity.getPosStyle() : 0));
   }

   public static final boolean isBannerAd(Integer posTypeValue, Integer posStyleValue) {
      PosType posType = PosType.fromValue(posTypeValue != null ? posTypeValue : 0);
      PosStyle posStyle = PosStyle.fromValue(posStyleValue != null ? posStyleValue : 0);
      // Either type qualifies as long as the style is a banner size. So a `NATIVE` placement with
      // `HORIZONTAL_SMALL` is a banner, not native, because that style is not in `nativeStyles`.
      return PosType.NATIVE == posType && bannerStyles.contains(posStyle) || posType == PosType.BANNER && bannerStyles.contains(posStyle);
   }

   public static final boolean isFloaterAd(PlacementInfo placement) {
      PosType posType = PosType.fromValue(placement != null ? placement.posType : 0);
      PosStyle posStyle = PosStyle.fromValue(placement != null ? placement.posStyle : 0);
      StringBuilder builder = new StringBuilder();
      builder.append("isFloaterAd placementId=");
      String placementId;
      if (placement != null) {
         placementId = placement.placementId;
      } else {
         placementId = null;
      }

      builder.append(placementId);
      builder.append(", posType=");
      builder.append(posType);
      builder.append(", posStyle=");
      builder.append(posStyle);
      AdLogUtils.d("OvAdStyleUtil", builder.toString());
      // `ICON` is also a native style, so `NATIVE` with `ICON` counts as native, while `FLOATER`
      // with `ICON` counts as a floater.
      return posType == PosType.FLOATER && posStyle == PosStyle.ICON;
   }

   /**
    * Same test as the placement overload, but it logs the entity's position id instead.
    */
   public static final boolean isFloaterAd(IAdEntity entity) {
      PosType posType = PosType.fromValue(entity != null ? entity.getPosType() : 0);
      PosStyle posStyle = PosStyle.fromValue(entity != null ? entity.getPosStyle() : 0);
      StringBuilder builder = new StringBuilder();
      builder.append("isFloaterAd posId=");
      String posId;
      if (entity != null) {
         posId = entity.getPosId();
      } else {
         posId = null;
      }

      builder.append(posId);
      builder.append(", posType=");
      builder.append(posType);
      builder.append(", posStyle=");
      builder.append(posStyle);
      AdLogUtils.d("OvAdStyleUtil", builder.toString());
      return posType == PosType.FLOATER && posStyle == PosStyle.ICON;
   }

   public static final boolean isNativeAd(PlacementInfo placement) {
      // A null placement passes null Integers, which the Integer overload turns into 0, the same
      // as the banner overloads do.
      return isNativeAd(placement != null ? Integer.valueOf(placement.posType) : null, placement != null ? Integer.valueOf(placement.posStyle) : null);
   }

   public static final boolean isNativeAd(IAdEntity entity) {
      return isNativeAd(entity != null ? Integer.valueOf(entity.getPosType()) : null, entity != null ? Integer.valueOf(entity.getPosStyle()) : null);
   }

   public static final boolean isNativeAd(Integer posTypeValue, Integer posStyleValue) {
      // Both conditions are needed; a native style under a `BANNER` or `FLOATER` type returns
      // false.
      return PosType.fromValue(posTypeValue != null ? posTypeValue : 0) == PosType.NATIVE && nativeStyles.contains(PosStyle.fromValue(posStyleValue != null ? posStyleValue : 0));
   }

   public static final boolean isInterstitialAd(PlacementInfo placement) {
      PosType posType = PosType.fromValue(placement != null ? placement.posType : 0);
      PosStyle posStyle = PosStyle.fromValue(placement != null ? placement.posStyle : 0);
      StringBuilder builder = new StringBuilder();
      builder.append("isInterstitialAd placementId=");
      String placementId;
      if (placement != null) {
         placementId = placement.placementId;
      } else {
         placementId = null;
      }

      builder.append(placementId);
      builder.append(", posType=");
      builder.append(posType);
      builder.append(", posStyle=");
      builder.append(posStyle);
      AdLogUtils.d("OvAdStyleUtil", builder.toString());
      // Only an `INTERSTITIAL` type with `FULL` style qualifies; any other style returns false.
      return posType == PosType.INTERSTITIAL && posStyle == PosStyle.FULL;
   }

   public static final boolean isRewardAd(PlacementInfo placement) {
      PosType posType = PosType.fromValue(placement != null ? placement.posType : 0);
      PosStyle posStyle = PosStyle.fromValue(placement != null ? placement.posStyle : 0);
      StringBuilder builder = new StringBuilder();
      builder.append("isRewardAd placementId=");
      String placementId;
      if (placement != null) {
         placementId = placement.placementId;
      } else {
         placementId = null;
      }

      builder.append(placementId);
      builder.append(", posType=");
      builder.append(posType);
      builder.append(", posStyle=");
      builder.append(posStyle);
      AdLogUtils.d("OvAdStyleUtil", builder.toString());
      // Only a `REWARDED` type with `FULL` style qualifies.
      return posType == PosType.REWARDED && posStyle == PosStyle.FULL;
   }

   public static final boolean isAppOpenAd(PlacementInfo placement) {
      return isAppOpenAd(Integer.valueOf(placement != null ? placement.posType : 0), Integer.valueOf(placement != null ? placement.posStyle : 0));
   }

   public static final boolean isAppOpenAd(IAdEntity entity) {
      return isAppOpenAd(Integer.valueOf(entity != null ? entity.getPosType() : 0), Integer.valueOf(entity != null ? entity.getPosStyle() : 0));
   }

   /**
    * Logs the raw values before decoding, so null inputs show up as null in the log.
    */
   public static final boolean isAppOpenAd(Integer posTypeValue, Integer posStyleValue) {
      boolean result = true;
      StringBuilder builder = new StringBuilder();
      builder.append("isAppOpenAd posType=");
      builder.append(posTypeValue);
      builder.append(", posStyle=");
      builder.append(posStyleValue);
      AdLogUtils.d("OvAdStyleUtil", builder.toString());
      PosType posType = PosType.fromValue(posTypeValue != null ? posTypeValue : 0);
      PosStyle posStyle = PosStyle.fromValue(posStyleValue != null ? posStyleValue : 0);
      // Because `&&` binds tighter than `||`, the result stays true only for `APP_OPEN` with
      // `FULL` or `VERTICAL_LARGE_1`. For example, `APP_OPEN` with `VERTICAL_LARGE_2` makes the
      // second clause true, so the result is false.
      if (posType != PosType.APP_OPEN || posStyle != PosStyle.FULL && posStyle != PosStyle.VERTICAL_LARGE_1) {
         result = false;
      }

      return result;
   }

   /**
    * Joins the enum names with a space, for example "BANNER HORIZONTAL_SMALL". If `fromValue`
    * yields null, `StringBuilder` appends the text "null".
    */
   public static final String getPosTypeAndStyleName(PlacementInfo placement) {
      PosType posType = PosType.fromValue(placement != null ? placement.posType : 0);
      PosStyle posStyle = PosStyle.fromValue(placement != null ? placement.posStyle : 0);
      StringBuilder builder = new StringBuilder();
      builder.append(posType);
      builder.append(" ");
      builder.append(posStyle);
      return builder.toString();
   }

   public static final String getPosTypeAndStyleName(IAdEntity entity) {
      PosType posType = PosType.fromValue(entity != null ? entity.getPosType() : 0);
      PosStyle posStyle = PosStyle.fromValue(entity != null ? entity.getPosStyle() : 0);
      StringBuilder builder = new StringBuilder();
      builder.append(posType);
      builder.append(" ");
      builder.append(posStyle);
      return builder.toString();
   }

   public static final String getPosTypeAndStyleName(Integer posTypeValue, Integer posStyleValue) {
      PosType posType = PosType.fromValue(posTypeValue != null ? posTypeValue : 0);
      PosStyle posStyle = PosStyle.fromValue(posStyleValue != null ? posStyleValue : 0);
      StringBuilder builder = new StringBuilder();
      builder.append(posType);
      builder.append(" ");
      builder.append(posStyle);
      return builder.toString();
   }

   public static final String getPosTypeAndStyleName(IBaseAd ad) {
      PosType posType = PosType.fromValue(ad != null ? ad.getPosType() : 0);
      PosStyle posStyle = PosStyle.fromValue(ad != null ? ad.getPosStyle() : 0);
      StringBuilder builder = new StringBuilder();
      builder.append(posType);
      builder.append(" ");
      builder.append(posStyle);
      return builder.toString();
   }

   /**
    * Falls back to the literal "NULL" when the lookup yields no `Channel` constant; a null input
    * is looked up as 0.
    */
   public static final String getChannelName(Integer channelValue) {
      String channelName;
      label16: {
         Channel channel = Channel.fromValue(channelValue != null ? channelValue : 0);
         if (channel != null) {
            String name = channel.name();
            if (name != null) {
               channelName = name;
               break label16;
            }
         }

         channelName = "NULL";
      }

      return channelName;
   }

   public static final String getCreativeName(Integer creative) {
      return "NULL";
   }

   public final void getVungleBannerSize(PlacementInfo placement) {
   }

   static {
      // Runs once when the class loads, before any method can read the lists; Kotlin's `listOf`
      // returns read-only lists.
      nativeStyles = CollectionsKt.listOf(new PosStyle[]{PosStyle.HORIZONTAL_NATIVE_SMALL, PosStyle.HORIZONTAL_NATIVE_LARGE, PosStyle.ICON, PosStyle.VERTICAL_LARGE_2});
      bannerStyles = CollectionsKt.listOf(new PosStyle[]{PosStyle.HORIZONTAL_SMALL, PosStyle.HORIZONTAL_MIDDLE, PosStyle.HORIZONTAL_LARGE});
   }
}
