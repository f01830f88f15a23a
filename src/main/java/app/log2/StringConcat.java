/*
 * Joins the two strings with +, so a null argument appears as the text "null".
 */
package app.log2;

public abstract class StringConcat {
    public static String concat(String str, String str2) {
        return str + str2;
    }
}
