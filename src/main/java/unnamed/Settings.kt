package unnamed

import android.content.SharedPreferences

/** The app's preferences (remote service settings and the encrypted API key). */
class Settings(@JvmField val preferences: SharedPreferences) {
    fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }
}
