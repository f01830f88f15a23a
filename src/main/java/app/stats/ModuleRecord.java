/*
 * Pairs a module id with its crash listener and turns a crash into one statistics event.
 * recordAndFilter must run first, because it saves the stack trace that buildEvent later copies
 * and hashes. toJson gathers the annotated key-value fields of the listener's properties object
 * into JSON.
 */
package app.stats;

import android.text.TextUtils;
import android.util.Log;

import crashreport.CrashListener;
import crashprops.ActivityParams;
import crashprops.KvProperty;
import crashstore.StatisticsEntity;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleRecord {

  public long moduleId;

  public CrashListener module;

  public String stackTrace;

  public ModuleRecord(long id, CrashListener module) {
    this.moduleId = id;
    this.module = module;
  }

  public final JSONObject toJson(ActivityParams kvProperties)
      throws IllegalAccessException, JSONException {
    if (kvProperties == null) {
      return null;
    }

    Class clazz = kvProperties.getClass();
    JSONObject jso = new JSONObject();
    // Walks from the runtime class up through its superclasses and stops before Object. Subclass
    // fields are read first, so a superclass field with the same key overwrites them.
    do {
      Field[] fields = clazz.getDeclaredFields();
      for (Field f : fields) {
        KvProperty annotation = f.getAnnotation(KvProperty.class);
        if (annotation != null) {
          String field = annotation.value();
          if (TextUtils.isEmpty(field)) {
            field = f.getName();
          }
          f.setAccessible(true);
          Object value = f.get(kvProperties);
          // String.valueOf turns a null field into the text "null".
          jso.put(field, String.valueOf(value));
        }
      }

      clazz = clazz.getSuperclass();
    } while (clazz != null && clazz != Object.class);

    return jso;
  }

  public boolean recordAndFilter(Thread t, Throwable ex) {
    // keep the stack trace
    stackTrace = Log.getStackTraceString(ex);

    // do filter logic
    return module.filter(t, ex);
  }

  public CrashListener getModule() {
    return module;
  }

  public StatisticsEntity buildEvent() {
    StatisticsEntity statisticsEntity = new StatisticsEntity();
    statisticsEntity.moduleId = moduleId;

    try {
      // extract KV properties
      ActivityParams kv = module.getKvProperties();
      // If toJson throws or returns null, kvProperties stays unset and the event is still built.
      JSONObject jso = toJson(kv);
      statisticsEntity.kvProperties = jso.toString();
    } catch (Exception e) {
    }

    // attach module version
    statisticsEntity.moduleVersion = module.getModuleVersion();

    // stack trace
    statisticsEntity.exception = stackTrace;
    // A null or empty stack trace gives an empty md5 string.
    statisticsEntity.md5 = Md5Util.md5Hex(statisticsEntity.exception);

    long timestamp = System.currentTimeMillis();
    statisticsEntity.eventTime = timestamp;

    return statisticsEntity;
  }

}
