/*
 * Subclasses supply layoutId and override the hooks instead of the lifecycle methods. onCreate
 * sets the layout and then calls onSetUp, so views exist when setup runs. onDestroy runs the
 * superclass's destroy first and onTearDown after it. The system Back press goes to onBackAction,
 * which by default finishes the activity.
 */
package app.bluetooth

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.Styles

// Root activity: shows layoutId, runs the setup/teardown hooks and sends Back to onBackAction.
abstract class BaseActivity : AppCompatActivity() {
    abstract val layoutId: Int

    /**
     * Overridable; false unless a subclass says otherwise.
     */
    open val isPaidVersion: Boolean
        get() = false

    // True when the window (from the activity theme) is full screen.
    protected val isFullScreen: Boolean
        get() = (window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0

    // Theme of the Bluetooth create/join dialogs.
    protected val bluetoothDialogTheme: Int
        get() = Styles.bluetoothDialog

    protected open fun onSetUp() {}

    protected open fun onTearDown() {}

    open fun onBackAction() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        onSetUp()
    }

    override fun onDestroy() {
        super.onDestroy()
        onTearDown()
    }

    override fun onBackPressed() {
        onBackAction()
    }
}
