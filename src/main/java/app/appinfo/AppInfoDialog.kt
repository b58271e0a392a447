/*
 * Shows a dialog that lists apps fetched by AppInfoLoader and opens a store page when a row is
 * tapped. Each onStart begins an asynchronous load with the dialog as listener. The pre-request
 * callback shows a loading dialog. The completion, cancel and error callbacks dismiss it, then
 * either attach the list to the RecyclerView or show an error alert. The fetched list is kept in
 * appList, which the inner adapter reads for its count, binding and clicks. Each row stores its
 * adapter position as its view tag, so one click handler can find the item.
 */
package app.appinfo

import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.media.AudioManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LayoutAnimationController
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.Ids
import app.LayoutIds
import app.StringIds
import app.Styles
import app.screen.StoreUtils
import appinfo.AppInfoLoader
import appinfo.AppInfoLoader.AppInfoItem
import com.bumptech.glide.Glide
import fonts.AppFonts

class AppInfoDialog(context: Context, theme: Int) : AppCompatDialog(context, theme),
    AppInfoLoader.AppInfoLoaderListener {
    /**
     * Stays null until the loader completes; the adapter treats null as an empty list.
     */
    private var appList: ArrayList<AppInfoLoader.AppInfoItem?>? = null
    /**
     * Created lazily by showProgress and cleared by dismissProgress, so at most one loading dialog
     * is held at a time.
     */
    private var progressDialog: BackgroundAnimatedLoadingDialog? = null

    /**
     * Each row fades in over 50 ms while sliding down from one own height above over 100 ms. The
     * set's duration is its longest child, 100 ms, so a delay of 0.5 starts each row 50 ms after
     * the previous one.
     */
    private fun createListAnimation(): LayoutAnimationController {
        // True makes every child animation use the set's interpolator.
        val set = AnimationSet(true)
        var animation: Animation?
        animation = AlphaAnimation(0.0f, 1.0f)
        animation.duration = 50
        set.addAnimation(animation)
        animation = TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
        )
        animation.duration = 100
        set.addAnimation(animation)
        return LayoutAnimationController(set, 0.5f)
    }

    private fun dismissProgress() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Back button handler; it closes the whole app list dialog.
     */
    private fun dismissOnClick(dialog: AppInfoDialog, v: View?) {
        dialog.dismiss()
    }

    /**
     * The adapter is attached only after data arrives, so the layout animation runs over filled
     * rows. If the layout has no list view, nothing is shown.
     */
    private fun showAppList() {
        val list: RecyclerView? = findViewById(Ids.appList)
        if (list != null) {
            list.setLayoutManager(LinearLayoutManager(context))
            list.setHasFixedSize(true)
            list.setAdapter(AppListAdapter())
            list.setLayoutAnimation(createListAnimation())
        }
    }

    private fun showErrorDialog(id: Int) {
        // The OK button closes only this alert, so the app list dialog stays open behind it.
        val builder: AlertDialog.Builder = AlertDialog.Builder(super.getContext(), Styles.alertDialog)
        builder.setTitle(StringIds.errorTitle)
        builder.setMessage(id)
        builder.setPositiveButton(
            StringIds.ok,
            DialogInterface.OnClickListener { dialog, which ->
                dismissOnButton(
                    dialog,
                    which
                )
            })
        builder.show()
    }

    private fun dismissOnButton(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Reuses an existing loading dialog, so repeated pre-request callbacks do not stack dialogs.
     */
    private fun showProgress() {
        if (progressDialog == null) {
            val dialog: BackgroundAnimatedLoadingDialog = BackgroundAnimatedLoadingDialog(context)
            // The cancelled interface and the captured dialog are the same instance. The field is
            // not cleared here, so the next showProgress shows this same dialog again.
            dialog.setOnCancelListener(DialogInterface.OnCancelListener { cancelled -> cancelProgress(dialog, cancelled) })
            progressDialog = dialog
        }
        progressDialog?.show()
    }

    private fun cancelProgress(loadingDialog: BackgroundAnimatedLoadingDialog, dialog: DialogInterface) {
        dialog.dismiss()
        loadingDialog.dismiss()
    }

    override fun onAppInfoManagerPreRequest() {
        showProgress()
    }

    override fun onAppInfoManagerRequestCancelled() {
        dismissProgress()
    }

    /**
     * The list must be stored before showAppList, because the adapter reads appList and not a
     * parameter.
     */
    override fun onAppInfoManagerRequestCompleted(list: ArrayList<AppInfoLoader.AppInfoItem?>?) {
        appList = list
        dismissProgress()
        showAppList()
    }

    override fun onAppInfoManagerRequestError() {
        dismissProgress()
        showErrorDialog(StringIds.loadError)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.appInfoDialog)
        // While this dialog has focus, the hardware volume keys adjust the media stream.
        volumeControlStream = AudioManager.STREAM_MUSIC
        val title: TextView? = findViewById(Ids.title)
        if (title != null) {
            val typeface: Typeface? = AppFonts.typeface
            if (typeface != null) title.typeface = typeface
        }
        val back: View? = findViewById(Ids.back)
        if (back != null) {
            back.isSoundEffectsEnabled = false
            // Click sound is turned off for the back button only.
            back.setOnClickListener { v -> dismissOnClick(this@AppInfoDialog, v) }
        }
    }

    override fun onStart() {
        super.onStart()
        // A new loader is created on every start, so reopening the dialog reloads the list. All
        // results come back through the listener methods above.
        AppInfoLoader(context).loadAsync(this)
    }

    /**
     * Reads the outer appList on every call instead of keeping its own copy, so a new list takes
     * effect on the next bind or count.
     */
    private inner class AppListAdapter : RecyclerView.Adapter<AppViewHolder>(), View.OnClickListener
    {
        override fun getItemCount(): Int {
            return if (appList != null) appList!!.size else 0
        }

        // The position comes from the tag set in onBindViewHolder. A non-Int tag, or a position
        // such as 3 when there are 2 items, is ignored.
        override fun onClick(view: View) {
            val tag: Any? = view.getTag()
            val position: Int? = tag as? Int
            if (position != null) {
                if (position >= 0 && position < itemCount) {
                    if (appList != null) {
                        val item: AppInfoItem? = appList!!.get(position)
                        if (item != null) {
                            StoreUtils.goToMarket(context, item.packageName)
                        }
                    }
                }
            }
        }

        // Re-queries each package's installed version code and refreshes the whole list only if
        // any value changed. A null entry in appList throws at the !! below.
        fun updateInstalledVersion() {
            if (appList != null) {
                val count: Int = appList!!.size
                if (count > 0) {
                    val pm: PackageManager = context.getPackageManager()
                    var any: Boolean = false
                    for (i in 0 until count) {
                        val item: AppInfoItem = appList!!.get(i)!!
                        val version: Int = AppInfoLoader.getPackageVersionCode(
                            pm, item
                                .packageName
                        )
                        // Example: the stored value is 0 and the package now reports 12, so the
                        // item is updated and any becomes true.
                        if (version != item.installedVersionCode) {
                            item.installedVersionCode = version
                            any = true
                        }
                    }
                    if (any) notifyDataSetChanged()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
            val v: View = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.appInfoItem, parent, false)
            v.setOnClickListener(this)
            return AppViewHolder(v)
        }

        override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
            if (appList != null) {
                val item: AppInfoItem? = appList!!.get(position)
                if (item != null) {
                    // The tag is set on every bind, so a recycled row view points at its current
                    // position.
                    holder.itemView.tag = position
                    if (item.name != null) {
                        if (holder.textName != null) holder.textName!!.setText(item.name)
                    } else {
                        if (holder.textName != null) holder.textName!!.setText("")
                    }
                    if (item.description != null) {
                        if (holder.textDesc != null) holder.textDesc!!.setText(item.description)
                    } else {
                        if (holder.textDesc != null) holder.textDesc!!.setText("")
                    }
                    if (AppFonts.typeface != null) {
                        if (holder.textName != null) holder.textName!!.setTypeface(
                            AppFonts
                                .typeface
                        )
                        if (holder.textDesc != null) holder.textDesc!!.setTypeface(
                            AppFonts
                                .typeface
                        )
                    }
                    // The return skips resetHolder. If the item is null, or the row has no icon
                    // view, control falls through and the texts just set are cleared.
                    if (holder.imageIcon != null) {
                        Glide.with(context).load(item.iconURL)
                            .into(holder.imageIcon!!)
                        return
                    }
                }
            }
            resetHolder(holder)
        }

        private fun resetHolder(holder: AppViewHolder) {
            if (holder.textName != null) holder.textName!!.text = ""
            if (holder.textDesc != null) holder.textDesc!!.text = ""
        }
    }

    /**
     * Looks up the row's child views once per holder. Each one stays null if the inflated layout
     * lacks that id.
     */
    private class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageIcon: ImageView? = null
        var textName: TextView? = null
        var textDesc: TextView? = null

        init {
            imageIcon = itemView.findViewById(Ids.icon)
            textName = itemView.findViewById(Ids.name)
            textDesc = itemView.findViewById(Ids.description)
        }
    }
}
