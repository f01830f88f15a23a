// Stand-in for the ad SDK's download engine settings (the download engine is not in the tree).
package download;

public class DownloadConfig {
    private int maxTaskCount;
    private int threadCount;
    private boolean debugMode;
    private float progressStep;
    private int progressInterval;
    private int bufferSize;

    public void setMaxTaskCount(int maxTaskCount) {
        this.maxTaskCount = maxTaskCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setProgressParams(float progressStep, int progressInterval, int bufferSize) {
        this.progressStep = progressStep;
        this.progressInterval = progressInterval;
        this.bufferSize = bufferSize;
    }
}
