package crashapi;

import crashstore.StatisticsEntity;

/**
 * One step of the crash SDK's report chain: handle answers true once the crash event is sent.
 * An app may set customHandler to take events before the SDK's own sender.
 */
public abstract class ReportHandler {
    public static ReportHandler customHandler;

    public abstract boolean handle(StatisticsEntity event);
}
