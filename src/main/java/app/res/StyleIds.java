/*
 * Maps style names to reassignable static int values read through the class name; Java names are
 * case-sensitive, so mainCategoryItemTitleStyle and MainMenuTextStyle are unrelated fields.
 */
package app.res;

public abstract class StyleIds {

   public static int ToolbarLargeTitleStyle = 2131887402;

   public static int COUICollapsingToolbarLayoutStyle_WithSearch = 2131886496;

   public static int Expanded_13_2 = 2131886754;

   public static int COUIMaskEffectDrawableTheme = 2131886517;

   public static int MainMenuSubTextStyle = 2131886774;

   public static int MainMenuTextStyle = 2131886775;

   /**
    * The four RecentImageLayout fields hold consecutive values 2131886900 to 2131886903, with the
    * checkbox mask style lowest.
    */
   public static int RecentImageLayoutCheckBoxMaskStyle = 2131886900;

   public static int RecentImageLayoutCheckBoxStyle = 2131886901;

   public static int RecentImageLayoutImgStyle = 2131886902;

   public static int RecentImageLayoutStyle = 2131886903;

   public static int Theme_Transparent = 2131887284;

   /**
    * mainCateSubDescStyle through mainCategoryItemTitleStyle run 2131887988 to 2131887992, one
    * apart in declaration order.
    */
   public static int mainCateSubDescStyle = 2131887988;

   public static int mainCateTypeTitleStyle = 2131887989;

   public static int mainCateTypeTitleStyleWithoutMargin = 2131887990;

   public static int mainCategoryItemSubStyle = 2131887991;

   public static int mainCategoryItemTitleStyle = 2131887992;

   public static int storageCardTextAppearance = 2131887996;

   public static int storageLocationTextAppearance = 2131887997;
}
