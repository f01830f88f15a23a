/*
 * Asks each module record whether a crash concerns it and builds an event for each module that
 * accepts, keeping only the first event for each module id.
 */
package app.stats;

import crashstore.StatisticsEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportCollector {

  public List modules;

  public ReportCollector(List modules) {
    this.modules = modules;
  }

  public List collect(Thread t, Throwable ex) {
    Map map = new HashMap<>();
    for (Object item : modules) {
      ModuleRecord m = (ModuleRecord) item;
      boolean isContinue = m.recordAndFilter(t, ex);
      if (isContinue) {
        StatisticsEntity event = m.buildEvent();

        long moduleId = event.moduleId;
        if (!map.containsKey(moduleId)) {
          map.put(moduleId, event);
        }
      }
    }

    // The list follows HashMap order, not the order of the modules.
    return new ArrayList(map.values());
  }
}
