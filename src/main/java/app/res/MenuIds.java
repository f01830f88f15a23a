/*
 * Names menu entries with reassignable static int values; main_category_edit_menu,
 * main_category_menu and main_recent_menu take 2131623956 to 2131623958 though declared in a
 * different order.
 */
package app.res;

public abstract class MenuIds {

   public static int main_category_menu = 2131623957;

   public static int menu_file_select = 2131623961;

   public static int main_recent_menu = 2131623958;

   public static int main_category_edit_menu = 2131623956;

   public static int label_list_menu = 2131623955;

   public static int navigation_tab_home = 2131623970;

   public static int picker_document_dialog_option = 2131623985;

   public static int picker_label_list_menu = 2131623987;

   /**
    * picker_main_menu_file is 2131623989, one above picker_main_menu.
    */
   public static int picker_main_menu = 2131623988;

   public static int picker_main_menu_file = 2131623989;

   public static int picker_preview_menu = 2131623991;
}
