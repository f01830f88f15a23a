package userinfo;

/*
 * Stand-in for the phone maker's native user-handle helper (a platform addition of its own Android
 * that Robolectric's Android lacks): the id of the user this process runs as, from the platform.
 */
public class UserHandleNative {
    public static int myUserId() {
        return android.os.UserHandle.myUserId();
    }
}
