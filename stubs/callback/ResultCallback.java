/*
 * Stand-in for the app store client library's result callback (package callback; no registry
 * serves the library): the store answers a request with a code (1 = done) and optional data.
 */
package callback;

import java.util.Map;

public abstract class ResultCallback {
    public abstract void onResponse(Result result);

    public static class Result {
        private int code;
        private Map<String, Object> data;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public Map<String, Object> getData() {
            return data;
        }

        public void setData(Map<String, Object> data) {
            this.data = data;
        }
    }
}
