/*
 * Keeps two first-run flags, one for launch and one for the API, in a private shared preferences
 * file that init opens once along with a single reusable editor.
 */
package ga.eblood.bloodinemergency.Helper

import android.content.Context
import android.content.SharedPreferences

class PrefManager(internal var _context: Context) {

    // shared pref mode
    internal var PRIVATE_MODE = Context.MODE_PRIVATE

    internal var pref: SharedPreferences
    internal var editor: SharedPreferences.Editor

    /**
     * Defaults to true when the key has never been written, so a fresh install counts as a first
     * launch.
     */
    val isFirstTimeLaunch: Boolean
        get() = pref.getBoolean(IS_FIRST_TIME_LAUNCH, true)

    val isFirstTimeApi: Boolean
        get() = pref.getBoolean(IS_FIRST_TIME_API, true)

    fun setFirstTimeLaunch(isFirstTime: Boolean) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime)
        // commit writes synchronously, so the flag is saved before this call returns.
        editor.commit()
    }

    fun setFirstTimeApi(isFirstTime: Boolean) {
        editor.putBoolean(IS_FIRST_TIME_API, isFirstTime)
        editor.commit()
    }

    init {
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        editor = pref.edit()
    }

    companion object {

        // Shared preferences file name and keys
        private var PREF_NAME = "Eblood-welcome"
        private var IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch"
        private var IS_FIRST_TIME_API = "IsFirstTimeApi"
    }
}
