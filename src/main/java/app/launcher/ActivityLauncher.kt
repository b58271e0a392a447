/*
 * Dialog that inflates the help layout in onCreate, puts the app font on the title, and closes
 * itself when the back view is tapped. Both lookups are null-safe, so a layout missing either id
 * just skips that step.
 */
package app.launcher

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import app.Ids
import app.LayoutIds
import fonts.AppFonts

// Help dialog: the help text and a back button that closes it.
class ActivityLauncher(context: Context, theme: Int) : AppCompatDialog(context, theme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.helpDialog)
        findViewById<TextView>(Ids.title)?.typeface = AppFonts.typeface
        findViewById<View>(Ids.back)?.setOnClickListener { dismiss() }
    }
}
