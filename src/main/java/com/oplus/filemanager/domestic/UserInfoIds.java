/*
 * Three mutable static int handles, read statically, whose values are distinct and not adjacent.
 */
package com.oplus.filemanager.domestic;

public abstract class UserInfoIds {

    public static int container = 2131296608;
    public static int rootView = 2131297541;
    public static int scrollView = 2131297565;
}
