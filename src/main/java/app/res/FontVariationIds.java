/*
 * Holds two reassignable static int ids; toolbar_title_init_font_variation is exactly one above
 * toolbar_title_final_font_variation.
 */
package app.res;

public abstract class FontVariationIds {

   public static int toolbar_title_final_font_variation = 2131361912;

   public static int toolbar_title_init_font_variation = 2131361913;
}
