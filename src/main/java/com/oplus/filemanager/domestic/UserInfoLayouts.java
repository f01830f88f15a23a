/*
 * One mutable static int handle, 2131492908, read statically by name.
 */
package com.oplus.filemanager.domestic;

public abstract class UserInfoLayouts {

    public static int activity_user_information_list = 2131492908;
}
