/*
 * Forms the default end of the report chain: it flattens an event's annotated fields into a string
 * map and hands that map to the statistics library as a custom event under fixed event codes.
 */
package app.stats;

import android.text.TextUtils;

import com.heytap.statistics.NearMeStatistics;
import com.heytap.statistics.event.CustomEvent;

import crashapi.ReportHandler;
import crashprops.ActivityParams;
import crashprops.KvProperty;
import crashstore.StatisticsEntity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class StatisticsSender extends ReportHandler {
  @Override
  public boolean handle(StatisticsEntity event) {
    try {
      Map map = toFieldMap(event);
      CustomEvent customEvent = new CustomEvent("01_0000", "01_0000_01", map);
      // moduleId is narrowed to int, which keeps only its low 32 bits.
      NearMeStatistics.onBaseEvent(AppContext.getContext(), (int) event.moduleId, customEvent);

      return true;
    } catch (Throwable e) {
      return false;
    }
  }

  public final Map toFieldMap(ActivityParams event)
      throws IllegalAccessException {
    // Null input returns null.
    if (event == null) {
      return null;
    }

    Class clazz = event.getClass();
    Map map = new HashMap<>();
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
          Object value = f.get(event);
          map.put(field, String.valueOf(value));
        }
      }

      clazz = clazz.getSuperclass();
    } while (clazz != null && clazz != Object.class);

    return map;
  }

  /**
   * The instance is created when Holder is first accessed, which the JVM does once and
   * thread-safely.
   */
  public static abstract class Holder {
    public static final StatisticsSender instance = new StatisticsSender();

    public static StatisticsSender getInstance() {
      return instance;
    }
  }

  public static ReportHandler getDefaultChain() {
    return Holder.getInstance();
  }
}
