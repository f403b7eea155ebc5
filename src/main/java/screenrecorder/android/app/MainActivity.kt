package screenrecorder.android.app

import androidx.appcompat.app.AppCompatActivity

/**
 * The launcher: hosts the home screen as the start of its navigation graph.
 */
class MainActivity : AppCompatActivity(R.layout.activity_main)
