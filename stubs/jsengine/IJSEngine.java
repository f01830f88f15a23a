// Stand-in for the web-view SDK's script bridge (the web-view SDK is not in the tree).
package jsengine;

public interface IJSEngine {
}
