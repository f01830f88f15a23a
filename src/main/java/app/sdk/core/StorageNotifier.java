/*
 * Adapts TaskDispatcher calls to its StorageBase's broadcast methods: single-key calls forward to
 * notifyListeners with code 1 for insert, 2 for update and 3 for delete, and map calls to
 * notifyMapListeners with 4 for insertAll, 5 for updateAll and 6 for deleteAll, so this object
 * serves as the notifier StorageBase writes through.
 */
package app.sdk.core;

import java.util.Map;

import download2.DownloadInfo;

public class StorageNotifier
  implements TaskDispatcher
{
  public final StorageBase storage;

  public StorageNotifier(StorageBase paramStorageBase)
  {
    this.storage = paramStorageBase;
  }

  @Override
  public void insert(String paramString, DownloadInfo paramDownloadInfo)
  {
    this.storage.notifyListeners(paramString, paramDownloadInfo, 1);
  }

  @Override
  public void updateAll(Map paramMap)
  {
    this.storage.notifyMapListeners(paramMap, 5);
  }

  @Override
  public void update(String paramString, DownloadInfo paramDownloadInfo)
  {
    this.storage.notifyListeners(paramString, paramDownloadInfo, 2);
  }

  @Override
  public void deleteAll(Map paramMap)
  {
    this.storage.notifyMapListeners(paramMap, 6);
  }

  @Override
  public void insertAll(Map paramMap)
  {
    this.storage.notifyMapListeners(paramMap, 4);
  }

  @Override
  public void delete(String paramString, DownloadInfo paramDownloadInfo)
  {
    this.storage.notifyListeners(paramString, paramDownloadInfo, 3);
  }
}
