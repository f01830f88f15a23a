package b6;

/*
 * Stand-in for the action request of the phone maker's component router (minified package name kept as the
 * wrappers import it): hands on to com.inno.ostitch.
 */
public class ActionRequest extends com.inno.ostitch.ActionRequest {
    public ActionRequest(String componentName, String actionName, Object[] params) {
        super(componentName, actionName, params);
    }

    public static class Builder extends com.inno.ostitch.ActionRequest.BaseBuilder<Builder, ActionRequest> {
        public Builder(String componentName, String actionName) {
            super(componentName, actionName);
        }

        @Override
        public ActionRequest build() {
            return new ActionRequest(componentName, actionName, params);
        }
    }

    public static class ActionRequestBuilder extends com.inno.ostitch.ActionRequest.BaseBuilder<ActionRequestBuilder, ActionRequest> {
        public ActionRequestBuilder(String componentName, String actionName) {
            super(componentName, actionName);
        }

        @Override
        public ActionRequest build() {
            return new ActionRequest(componentName, actionName, params);
        }
    }
}
