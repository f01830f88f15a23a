// Stand-in for the ad SDK's download engine listener (the download engine is not in the tree).
package download;

public interface DownloadListener {
}
