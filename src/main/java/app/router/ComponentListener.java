package app.router;

/** A route handler of this package; DefaultRouteHandler is the one that adds nothing to it. */
public interface ComponentListener {
}
