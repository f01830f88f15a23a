/*
 * Sends each event to the custom handler first, and falls back to the default StatisticsSender
 * when no custom handler is set or it returns false.
 */
package app.stats;

import crashapi.ReportHandler;
import crashstore.StatisticsEntity;

public class EventChain extends ReportHandler {
  @Override
  public boolean handle(StatisticsEntity event) {
    if (ReportHandler.customHandler != null && ReportHandler.customHandler.handle(event)) {
      return true;
    }

    ReportHandler defChain = StatisticsSender.getDefaultChain();
    return defChain.handle(event);
  }
}
