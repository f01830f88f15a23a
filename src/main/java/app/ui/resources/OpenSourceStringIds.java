/*
 * Single static int ID for the open source statement string.
 */
package app.ui.resources;

public abstract class OpenSourceStringIds {
    public static int open_source_statement = 2131755016;
}
