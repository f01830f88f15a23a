package action;

/*
 * Stand-in for the action result of the phone maker's component router (minified package name kept as the
 * wrappers import it): hands on to com.inno.ostitch.
 */
public class ActionResult<T> extends com.inno.ostitch.ActionResult<T> {
}
