/*
 * Keeps authorization code, state and status flags for two document services, plus per-source
 * refresh times, in the "file_cloud_docs" preference store. Type codes 2052 and 2053 choose which
 * key set is read or written. Status flags are stored apart from code and state, so a caller sets
 * them separately after saving.
 */
package app.pelnoto

import com.velvatra.common.utils.PreferenceUtils

object DocsAuthPrefs {

  @JvmStatic
  fun getAuthValue(key: String): String {
    // Returns "" both when the key is absent and when the store yields null.
    return PreferenceUtils.getString("file_cloud_docs", key, "") ?: ""
  }

  @JvmStatic
  fun putValue(key: String, value: String) {
    PreferenceUtils.putValue("file_cloud_docs", key, value)
  }

  @JvmStatic
  fun getAuthPair(type: Int): Pair<String, String> {
    // Any type other than 2052 or 2053 gets ("", "") without touching the store.
    return when (type) {
      // Tencent Docs
      2052 -> {
        val code = getAuthValue("tencent_docs_authorization_code")
        val state = getAuthValue("tencent_docs_authorization_state")
        Pair(code, state)
      }
      // Kingsoft Docs
      2053 -> {
        val code = getAuthValue("calviro_authorization_code")
        val state = getAuthValue("calviro_authorization_state")
        Pair(code, state)
      }
      else -> Pair("", "")
    }
  }

  @JvmStatic
  fun saveCalviroAuth(code: String, state: String) {
    putValue("calviro_authorization_code", code)
    putValue("calviro_authorization_state", state)
  }

  @JvmStatic
  fun saveTencentAuth(code: String, state: String) {
    putValue("tencent_docs_authorization_code", code)
    putValue("tencent_docs_authorization_state", state)
  }

  @JvmStatic
  fun setAuthStatus(type: Int, state: Boolean) {
    // Any type except 2052, including unknown codes, updates the calviro status.
    when (type) {
      2052 -> {
        setTencentAuthStatus(state)
      }
      else -> setCalviroAuthStatus(state)
    }
  }

  @JvmStatic
  fun saveAuth(type: Int, code: String, state: String) {
    // Unknown types are ignored here, unlike setAuthStatus and isAuthorized, which fall back to
    // the calviro keys.
    when (type) {
      2052 -> saveTencentAuth(code, state)
      2053 -> saveCalviroAuth(code, state)
    }
  }

  @JvmStatic
  fun setCalviroAuthStatus(state: Boolean) {
    PreferenceUtils.putValue("file_cloud_docs", "calviro_authorization_status", state)
  }

  @JvmStatic
  fun setTencentAuthStatus(state: Boolean) {
    PreferenceUtils.putValue("file_cloud_docs", "tencent_docs_authorization_status", state)
  }

  @JvmStatic
  fun clearAll() {
    clearTencentAuth()
    clearCalviroAuth()
  }

  @JvmStatic
  fun clearCalviroAuth() {
    // Clearing blanks code and state to "" rather than removing the keys, so getAuthPair
    // afterwards returns empty strings.
    setCalviroAuthStatus(false)
    saveCalviroAuth("", "")
  }

  @JvmStatic
  fun clearTencentAuth() {
    setTencentAuthStatus(false)
    saveTencentAuth("", "")
  }

  @JvmStatic
  fun isAuthorized(type: Int): Boolean {
    return when (type) {
      2052 -> isTencentAuthorized()
      else -> {
        return isCalviroAuthorized()
      }
    }
  }

  @JvmStatic
  fun isCalviroAuthorized(): Boolean {
    return PreferenceUtils.getBoolean("file_cloud_docs", "calviro_authorization_status", false)
  }

  @JvmStatic
  fun isTencentAuthorized(): Boolean {
    return PreferenceUtils.getBoolean("file_cloud_docs", "tencent_docs_authorization_status", false)
  }

  @JvmStatic
  fun saveRefreshTime(source: String, refreshTime: Long) {
    // The key is the source plus a suffix, so source "abc" gives "abc-docs_refresh_time".
    PreferenceUtils.putValue("file_cloud_docs", "$source-docs_refresh_time", refreshTime)
  }

  @JvmStatic
  fun clearRefreshTimes() {
    removeRefreshTime("tencent")
    removeRefreshTime("kingssoft")
  }

  @JvmStatic
  fun removeRefreshTime(source: String) {
    PreferenceUtils.remove("file_cloud_docs", "$source-docs_refresh_time")
  }
}
