/*
 * Callback interface that receives the list of contents held before a change.
 */
package app.addfile;

import java.util.List;

public interface ContentsListener {
  void onContentsChanged(List contentsBefore);
}
