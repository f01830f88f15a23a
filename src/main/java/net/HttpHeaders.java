package net;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Response headers, looked up without regard to case. */
public final class HttpHeaders {
    private final Map<String, String> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public HttpHeaders(Map<String, List<String>> fields) {
        if (fields != null) {
            for (Map.Entry<String, List<String>> entry : fields.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty()) {
                    values.put(entry.getKey(), entry.getValue().get(0));
                }
            }
        }
    }

    public String get(String name) {
        return values.get(name);
    }
}
