/*
 * Wraps a parent TaskStorage so that each value written is first combined with the stored one by
 * the subclass's merge, then written to the parent, then broadcast to weakly held listeners.
 * Writes go through storeValue or putAll to the parent and then to notifier, a StorageNotifier
 * that calls back into notifyListeners or notifyMapListeners with an event code; those walk the
 * listener map under its lock, prune entries whose listener has been collected and dispatch by
 * code. Reads pass each parent value through merge with a null first argument, so callers see
 * merge's result rather than the parent's object.
 */
package app.sdk.core;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import download2.DownloadInfo;
import logging.DebugLog;

public abstract class StorageBase
  implements TaskStorage
{
  /**
   * Codes 1 to 3 are single-key events handled by notifyListeners and 4 to 6 whole-map events
   * handled by notifyMapListeners; StorageNotifier passes the same numbers as literals.
   */
  public final int changeType = 2;
  public final int deleteType = 3;
  public final int insertType = 1;
  /**
   * Built in the field initializer with this instance, so notifications route back into this
   * object's listener map.
   */
  public TaskDispatcher notifier = new StorageNotifier(this);
  /**
   * Must be supplied through the constructor, since every read and write method here dereferences
   * it.
   */
  public TaskStorage parent = null;
  // listener hash code -> weak reference to the listener
  public Map listeners = new ConcurrentHashMap();
  public final int mapChangeType = 5;
  public final int mapDeleteType = 6;
  public final int mapInsertType = 4;

  public StorageBase(TaskStorage paramTaskStorage)
  {
    this.parent = paramTaskStorage;
  }

  // Returns { values to store in the parent, values to hand to listeners }
  public final Map[] mergeAll(Map paramMap1, Map paramMap2)
  {
    Map[] arrayOfMap = new Map[] { new HashMap(), new HashMap() };
    if ((paramMap1 == null) || (paramMap1.isEmpty()))
      return arrayOfMap;
    Iterator localIterator = paramMap1.keySet().iterator();
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      DownloadInfo localDownloadInfo1 = (DownloadInfo)paramMap2.get(str);
      DownloadInfo localDownloadInfo2 = (DownloadInfo)paramMap1.get(str);
      // Both result maps hold the same keys: the parent gets merge(existing, incoming) and
      // listeners get merge(null, incoming), so listeners see the incoming value without the
      // stored one folded in; keys with a null incoming value are left out of both.
      if (localDownloadInfo2 != null)
      {
        arrayOfMap[0].put(str, merge(localDownloadInfo1, localDownloadInfo2));
        arrayOfMap[1].put(str, merge(null, localDownloadInfo2));
      }
    }
    return arrayOfMap;
  }

  public final Map convertAll(Map paramMap)
  {
    HashMap localHashMap = new HashMap();
    if ((paramMap == null) || (paramMap.isEmpty()))
      return localHashMap;
    Iterator localIterator = paramMap.keySet().iterator();
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      DownloadInfo localDownloadInfo = (DownloadInfo)paramMap.get(str);
      // Null values are dropped, so the result can hold fewer keys than the parent map.
      if (localDownloadInfo != null)
        localHashMap.put(str, merge(null, localDownloadInfo));
    }
    return localHashMap;
  }

  // Builds the value to use from the existing one (may be null) and the given one
  public abstract DownloadInfo merge(DownloadInfo paramDownloadInfo1, DownloadInfo paramDownloadInfo2);

  @Override
  public void insert(String paramString, DownloadInfo paramDownloadInfo)
  {
    storeValue(paramString, paramDownloadInfo);
  }

  public void addListener(TaskDispatcher paramTaskDispatcher)
  {
    // Holds the same lock as the dispatch methods, so registration cannot interleave with a
    // dispatch pass from another thread.
    synchronized (this.listeners)
    {
      // Listeners are keyed by hashCode, so a second listener with the same hash is ignored while
      // the first is still reachable; it only replaces an entry whose referent has been collected.
      int i = paramTaskDispatcher.hashCode();
      if (!this.listeners.containsKey(Integer.valueOf(i)))
      {
        DebugLog.log("oaps_sdk_storage", "register: listener: " + paramTaskDispatcher.toString());
        this.listeners.put(Integer.valueOf(i), new WeakReference(paramTaskDispatcher));
      }
      else
      {
        WeakReference localWeakReference = (WeakReference)this.listeners.get(Integer.valueOf(i));
        if ((localWeakReference == null) || (localWeakReference.get() == null))
        {
          DebugLog.log("oaps_sdk_storage", "weak register: listener: " + paramTaskDispatcher.toString());
          this.listeners.put(Integer.valueOf(i), new WeakReference(paramTaskDispatcher));
        }
      }
    }
  }

  @Override
  public Map getAll()
  {
    return convertAll(this.parent.getAll());
  }

  @Override
  public void putAll(Map paramMap)
  {
    if ((paramMap == null) || (paramMap.isEmpty()))
      return;
    Map[] arrayOfMap = mergeAll(paramMap, this.parent.getAll());
    Map localMap1 = arrayOfMap[0];
    Map localMap2 = arrayOfMap[1];
    // The parent is written before listeners hear of it, and every key is reported as a change
    // with code 5, even keys the parent did not hold before.
    this.parent.putAll(localMap1);
    this.notifier.updateAll(localMap2);
  }

  @Override
  public void update(String paramString, DownloadInfo paramDownloadInfo)
  {
    storeValue(paramString, paramDownloadInfo);
  }

  @Override
  public DownloadInfo get(String paramString)
  {
    DownloadInfo localDownloadInfo = this.parent.get(paramString);
    if (localDownloadInfo != null)
      return merge(null, localDownloadInfo);
    return null;
  }

  public void notifyListeners(String paramString, Object paramObject, int paramInt)
  {
    synchronized (this.listeners)
    {
      // A null value returns before pruning, so collected listeners are only removed on a
      // notification that carries a value.
      if (paramObject == null)
        return;
      Iterator localIterator = this.listeners.entrySet().iterator();
      while (localIterator.hasNext())
      {
        Reference localReference = (WeakReference)((Map.Entry)localIterator.next()).getValue();
        TaskDispatcher localTaskDispatcher = localReference == null ? null : (TaskDispatcher)localReference.get();
        if (localTaskDispatcher == null)
        {
          if (DebugLog.isEnabled())
            DebugLog.log("oaps_sdk_storage", "weak remove listener: null\ntype: " + paramInt + " key: " + paramString + " value: " + paramObject.toString());
          // Removal goes through the iterator because the map is being walked; entries holding a
          // null reference are pruned the same way.
          localIterator.remove();
        }
        else
          switch (paramInt)
          {
          // A code outside 1 to 3 matches no case, so such a call only prunes collected listeners.
          case 1:
            if (DebugLog.isEnabled())
              DebugLog.log("oaps_sdk_storage", "listener: " + localTaskDispatcher.toString() + "\n insert: " + " key: " + paramString + " value: " + paramObject.toString());
            localTaskDispatcher.insert(paramString, (DownloadInfo)paramObject);
            break;
          case 2:
            if (DebugLog.isEnabled())
              DebugLog.log("oaps_sdk_storage", "listener: " + localTaskDispatcher.toString() + "\n change: " + " key: " + paramString + " value: " + paramObject.toString());
            localTaskDispatcher.update(paramString, (DownloadInfo)paramObject);
            break;
          case 3:
            if (DebugLog.isEnabled())
              DebugLog.log("oaps_sdk_storage", "listener: " + localTaskDispatcher.toString() + "\n delete: " + " key: " + paramString + " value: " + paramObject.toString());
            localTaskDispatcher.delete(paramString, (DownloadInfo)paramObject);
          }
      }
    }
  }

  public void notifyMapListeners(Map paramMap, int paramInt)
  {
    synchronized (this.listeners)
    {
      if (paramMap == null)
        return;
      Iterator localIterator = this.listeners.entrySet().iterator();
      while (localIterator.hasNext())
      {
        Reference localReference = (WeakReference)((Map.Entry)localIterator.next()).getValue();
        TaskDispatcher localTaskDispatcher = localReference == null ? null : (TaskDispatcher)localReference.get();
        if (localTaskDispatcher == null)
        {
          if (DebugLog.isEnabled())
          {
            // Unlike the single-key path, map events log only the map's size, never its contents.
            String str = "weak remove listener: null\n" + "map type: " + paramInt + " map delete: key: " + paramMap.size();
            DebugLog.log("oaps_sdk_storage", str);
          }
          localIterator.remove();
        }
        else
        {
          switch (paramInt)
          {
          case 4:
            if (DebugLog.isEnabled())
              DebugLog.log("oaps_sdk_storage", " listener: " + localTaskDispatcher.toString() + "\n map insert: key: " + paramMap.size());
            localTaskDispatcher.insertAll(paramMap);
            break;
          case 5:
            if (DebugLog.isEnabled())
              DebugLog.log("oaps_sdk_storage", " listener: " + localTaskDispatcher.toString() + "\n map change: key: " + paramMap.size());
            localTaskDispatcher.updateAll(paramMap);
            break;
          case 6:
            if (DebugLog.isEnabled())
              DebugLog.log("oaps_sdk_storage", " listener: " + localTaskDispatcher.toString() + "\n map delete: key: " + paramMap.size());
            localTaskDispatcher.deleteAll(paramMap);
          }
        }
      }
    }
  }

  public void storeValue(String paramString, DownloadInfo paramDownloadInfo)
  {
    // A null key or null value is dropped with no parent write and no notification.
    if (paramString != null)
    {
      if (paramDownloadInfo == null)
        return;
      DownloadInfo localDownloadInfo = this.parent.get(paramString);
      paramDownloadInfo = merge(localDownloadInfo, paramDownloadInfo);
      // Whether the parent already holds the key decides between update with code 2 and insert
      // with code 1; the parent receives merge(existing, incoming) while listeners get that result
      // merged again against null.
      if (localDownloadInfo != null)
      {
        this.parent.update(paramString, paramDownloadInfo);
        this.notifier.update(paramString, merge(null, paramDownloadInfo));
        return;
      }
      this.parent.insert(paramString, paramDownloadInfo);
      this.notifier.insert(paramString, merge(null, paramDownloadInfo));
      return;
    }
  }
}
