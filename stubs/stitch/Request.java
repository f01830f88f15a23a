package stitch;

/*
 * Stand-in for the action request of the phone maker's component router (minified package name kept as the
 * wrappers import it): hands on to com.inno.ostitch.
 */
public class Request extends com.inno.ostitch.ActionRequest {
    public Request(String componentName, String actionName, Object[] params) {
        super(componentName, actionName, params);
    }

    public static class Builder extends com.inno.ostitch.ActionRequest.BaseBuilder<Builder, Request> {
        public Builder(String componentName, String actionName) {
            super(componentName, actionName);
        }

        @Override
        public Request build() {
            return new Request(componentName, actionName, params);
        }
    }
}
