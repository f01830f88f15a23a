/*
 * Keeps a list of favorite file entries in a private SharedPreferences file. The list sits under
 * one key as a Base64 string of a Java-serialized list. loadFavorites reads that string and parses
 * it back into a list, and clearFavorites wipes every key in the preference file.
 */
package app.collect.time

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.velvatra.common.MyApplication
import java.io.ByteArrayInputStream
import java.io.ObjectInputStream

class FavoriteFileStore {
    companion object

    fun getPreferences(): SharedPreferences {
        return MyApplication.getAppContext().getSharedPreferences("favorite_file_preference", Context.MODE_PRIVATE)
    }

    @Suppress("UNCHECKED_CAST")
    fun parseFileList(listStr: String): List<String?> {
        // Reverses the storage format: the string is Base64-decoded, and the bytes are read as one
        // serialized object that is cast to a list of strings.
        val bytes = Base64.decode(listStr.toByteArray(), Base64.DEFAULT)
        val objectInputStream = ObjectInputStream(ByteArrayInputStream(bytes))
        val readObject = objectInputStream.readObject() as List<String?>
        objectInputStream.close()
        return readObject
    }

    fun loadFavorites(): List<String?>? {
        val string = getPreferences().getString("favorite_files", "")
        // A missing or empty value returns null rather than an empty list, so callers must handle
        // null.
        if (string == null || string.isEmpty()) {
            return null
        }
        return parseFileList(string)
    }

    fun clearFavorites() {
        val edit = getPreferences().edit()
        edit.clear()
        edit.apply()
    }
}
