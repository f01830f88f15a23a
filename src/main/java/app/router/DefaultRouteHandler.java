/*
 * Declares a ComponentListener with no members of its own.
 */
package app.router;

public class DefaultRouteHandler implements ComponentListener {

}
