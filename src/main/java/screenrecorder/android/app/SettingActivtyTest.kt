package screenrecorder.android.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import screenrecorder.android.app.preferences.SettingsFragment

/**
 * The settings screen.
 */
class SettingActivtyTest : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
        }
    }
}
