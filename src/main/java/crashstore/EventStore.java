package crashstore;

import android.content.Context;

import app.stats.AppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The crash SDK's store: each saved batch of crash events is a file in the app's files, so the
 * events outlive the crashed process and are sent by a later one; a batch is deleted once sent.
 */
public class EventStore {
    private static final EventStore INSTANCE = new EventStore();
    private long sequence;

    public static EventStore getInstance() {
        return INSTANCE;
    }

    private File dir() {
        Context context = AppContext.getContext();
        File dir = new File(context.getFilesDir(), "crash_events");
        dir.mkdirs();
        return dir;
    }

    public synchronized void save(List events) {
        if (events == null || events.isEmpty()) {
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (Object item : events) {
                StatisticsEntity event = (StatisticsEntity) item;
                array.put(new JSONObject()
                        .put("moduleId", event.moduleId)
                        .put("kvProperties", event.kvProperties)
                        .put("moduleVersion", event.moduleVersion)
                        .put("exception", event.exception)
                        .put("md5", event.md5)
                        .put("eventTime", event.eventTime));
            }
            String name = System.currentTimeMillis() + "_" + (sequence++) + ".json";
            Files.write(new File(dir(), name).toPath(), array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | IOException e) {
            // the crash goes unreported; the process is going down anyway
        }
    }

    public EventIterator eventIterator() {
        File[] files = dir().listFiles((d, name) -> name.endsWith(".json"));
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        return new EventIterator(list.iterator());
    }

    /** Walks the saved batches, oldest first; remove deletes the batch last returned. */
    public static class EventIterator implements Iterator<List<StatisticsEntity>> {
        private final Iterator<File> files;
        private File current;

        EventIterator(Iterator<File> files) {
            this.files = files;
        }

        @Override
        public boolean hasNext() {
            return files.hasNext();
        }

        @Override
        public List<StatisticsEntity> next() {
            if (!files.hasNext()) {
                throw new NoSuchElementException();
            }
            current = files.next();
            List<StatisticsEntity> events = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(new String(Files.readAllBytes(current.toPath()), StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    StatisticsEntity event = new StatisticsEntity();
                    event.moduleId = json.optLong("moduleId");
                    event.kvProperties = json.optString("kvProperties", null);
                    event.moduleVersion = json.optString("moduleVersion", null);
                    event.exception = json.optString("exception", null);
                    event.md5 = json.optString("md5", null);
                    event.eventTime = json.optLong("eventTime");
                    events.add(event);
                }
            } catch (JSONException | IOException e) {
                // an unreadable batch yields no events and is removed like a sent one
            }
            return events;
        }

        @Override
        public void remove() {
            if (current != null) {
                current.delete();
                current = null;
            }
        }
    }
}
