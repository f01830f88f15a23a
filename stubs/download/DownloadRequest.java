// Stand-in for the ad SDK's download engine request (the download engine is not in the tree).
package download;

public class DownloadRequest {
}
