package app.support2;

/** A configuration action of ServiceLocator, named by its code (0 is the default one). */
public final class Action {
    public final int code;

    public Action(int code) {
        this.code = code;
    }
}
