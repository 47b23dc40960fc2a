package unnamed

import androidx.appcompat.app.AppCompatActivity

/** The app's screens' base. */
open class BaseActivity : AppCompatActivity()
