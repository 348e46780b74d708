/*
 * Keeps one object in `value`, with an Int `kind` fixed by the constructor, and exposes it through
 * many callback, factory and Flow interfaces. Each constructor picks the kind and builds or stores
 * the object that its methods later cast `value` back to. Some methods branch on `kind` (`b`, `l`,
 * `s`, `collect`, `toString`); the rest assume one stored type, so calling a method whose type
 * does not match `value` throws ClassCastException. Hover scheduling in `g` and cancellation in
 * `j` share the popup's Handler, using the menu as the message token.
 */
package app.core

import I.I0_2
import I.I_2
import I.K0_2
import I.y_2

import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.K_2
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.O0_2
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.h0_2
import androidx.appcompat.widget.u1
import androidx.appcompat.widget.y1
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.profileinstaller.ProfileInstallReceiver

import com.google.android.material.bottomsheet.BottomSheetBehavior

import i.D
import i.w_2

import java.io.Serializable
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import kotlin.coroutines.coroutineContext

/**
 * Holds a single [value] whose meaning depends on [kind]; every interface
 * method casts [value] to the type that its kind stores.
 */
class MultiHolder :
    I.e_2,
    I.g_2,
    ViewModelProvider.Factory,
    Y.e_2,
    w_2,
    i.i_2,
    h0_2,
    y_2,
    androidx.emoji2.text.j_2,
    com.google.android.material.button.a_2,
    E.c_2,
    O0_2,
    Flow<Any?>,
    kotlinx.coroutines.flow.e_2 {

    /**
     * Set once per constructor and never changed; methods such as `b`, `l`, `s`, `collect` and
     * `toString` use it to decide how to cast `value`.
     */
    @JvmField
    val kind: Int

    /**
     * Mutable and untyped; its runtime type must match what the methods called on this holder cast
     * it to.
     */
    @JvmField
    var value: Any? = null

    constructor() {
        kind = 0
    }

    /**
     * Kind 3 keeps the result of `I.d_2.e` built from the clip and its source value rather than
     * the ClipData itself.
     */
    constructor(data: ClipData, source: Int) {
        kind = 3
        value = I.d_2.e(data, source)
    }

    /**
     * Kind 16 keeps only the application context, so the holder does not retain the Context passed
     * in; every other kind builds a size-limited `F0.p_2`.
     */
    constructor(context: Context, kind: Int) {
        this.kind = kind
        when (kind) {
            16 -> value = context.applicationContext
            else -> {
                // Example: a memory class of 256 gives 256 * 1048576 / 7 = 38347922 bytes; the
                // multiply is done in Long, so a memory class of 2048 (2^31 bytes) does not
                // overflow before the division and the toInt.
                val activityManager = context.getSystemService("activity") as ActivityManager
                // Use a seventh of the app's memory class (large heap if requested) for the cache
                val maxSize = ((if ((context.applicationInfo.flags and 0x100000) != 0)
                    activityManager.largeMemoryClass else activityManager.memoryClass) * 1048576L / 7L).toInt()
                value = F0.p_2(maxSize)
            }
        }
    }

    constructor(contentUri: Uri?, description: ClipDescription?, linkUri: Uri?) {
        kind = 5
        // On API 25 and up the values go to the `L.g_2` constructor; below that they are copied
        // into the fields of a plain `L.h_2`.
        if (Build.VERSION.SDK_INT >= 25) {
            value = L.g_2(contentUri, description, linkUri)
        } else {
            val info = L.h_2()
            info.b = contentUri
            info.d = description
            info.c = linkUri
            value = info
        }
    }

    constructor(contentInfo: ContentInfo) {
        kind = 4
        value = contentInfo
    }

    constructor(editText: EditText?) {
        kind = 7
        // Fails fast on a null view before it is wrapped, so a later cast of `value` never meets a
        // wrapper around null.
        Checks.checkNotNull(editText, "editText cannot be null")
        value = F.c_2(editText)
    }

    constructor(textView: TextView?) {
        kind = 8
        Checks.checkNotNull(textView, "textView cannot be null")
        value = R.h_2(textView)
    }

    /**
     * Generic form: the caller must pair `kind` with a `value` of the type that the methods it
     * will call expect.
     */
    constructor(value: Any?, kind: Int) {
        this.kind = kind
        this.value = value
    }

    /**
     * Kind 9 stores the initializer array read by `create`.
     */
    constructor(initializers: Array<W.e_2>) {
        kind = 9
        value = initializers
    }

    private fun ignoreMenu(menu: i.k_2) {
    }

    /**
     * For a `D` menu, `c(false)` is called on `menu.z.k()` before the presenter's callback is
     * told; with no callback set, only that step runs.
     */
    override fun a(menu: i.k_2, allMenusAreClosing: Boolean) {
        if (menu is D) {
            menu.z.k().c(false)
        }
        val callback: w_2? = (value as androidx.appcompat.widget.m_2).f
        callback?.a(menu, allMenusAreClosing)
    }

    /**
     * Only kind 13 forwards to the ActionMenuView's callback; every other kind ignores the call.
     */
    override fun b(menu: i.k_2) {
        when (kind) {
            13 -> {
                val callback = (value as ActionMenuView).w
                callback?.b(menu)
            }
            else -> {
            }
        }
    }

    /**
     * The built ContentInfo is wrapped in a new kind 4 holder, so `d`, `h`, `k`, `r` and
     * `toString` work on the result.
     */
    override fun build(): I.h_2 {
        return I.h_2(MultiHolder((value as ContentInfo.Builder).build()))
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: W.c_2): T {
        val initializers = value as Array<W.e_2>
        // A matching initializer whose function returns something other than a ViewModel yields
        // null through `as?`, which also ends in the exception below.
        var viewModel: T? = null
        // The last initializer registered for the class wins
        for (initializer in initializers) {
            if (initializer.a == modelClass) {
                viewModel = (initializer.b.invoke(extras) as? ViewModel) as T?
            }
        }
        if (viewModel == null) {
            throw IllegalArgumentException("No initializer set for given class " + modelClass.name)
        }
        return viewModel
    }

    override fun d(): ClipData {
        return (value as ContentInfo).clip
    }

    override fun e(menu: i.k_2): Boolean {
        val presenter = value as androidx.appcompat.widget.m_2
        // The presenter's own menu `d` is rejected with false before anything is recorded.
        if (menu === presenter.d) {
            return false
        }
        // The value from the submenu is stored on the presenter before the callback runs, so the
        // callback sees it; with no callback the result is false.
        presenter.z = (menu as D).A_3.a
        val callback: w_2? = presenter.f
        return callback?.e(menu) ?: false
    }

    /**
     * Codes 6, 7 and 8 are logged as errors with `data` as the Throwable; any other listed code is
     * a debug message, and an unlisted code such as 9 logs an empty string. In every case the code
     * is set as the receiver's result.
     */
    override fun f(code: Int, data: Serializable?) {
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
        } else {
            Log.e("ProfileInstaller", message, data as Throwable?)
        }
        (value as ProfileInstallReceiver).setResultCode(code)
    }

    override fun g(menu: i.k_2, item: i.m_2) {
        val popup = value as i.e_2
        val handler: Handler = popup.h
        // All pending hover actions are dropped first, so even an unknown menu leaves none queued.
        handler.removeCallbacksAndMessages(null)
        val infos: ArrayList<*> = popup.j
        val size = infos.size
        var index = 0
        // Linear search for the entry whose menu is this one; not found sets index to -1.
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (menu === (infos[index] as i.d_2).b) {
                break
            }
            index++
        }
        if (index == -1) {
            return
        }
        // Moves to the following entry. Example: with three entries and the menu at 1, next is
        // entry 2; with the menu at 2, index becomes 3 and next is null.
        index++
        val next = if (index < infos.size) infos[index] as i.d_2 else null
        val runnable = i.c_2(this, next, item, menu)
        // Delay the hover action so quick pointer movements don't trigger it
        val time = SystemClock.uptimeMillis() + 200L
        // The menu is the token, which lets `j` cancel exactly this menu's pending action.
        popup.h.postAtTime(runnable, menu, time)
    }

    override fun h(): Int {
        return (value as ContentInfo).flags
    }

    override fun i() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Removes only messages posted with this menu as token by `g`, leaving other menus' actions
     * queued.
     */
    override fun j(menu: i.k_2, item: i.m_2) {
        (value as i.e_2).h.removeCallbacksAndMessages(menu)
    }

    override fun k(): ContentInfo {
        return value as ContentInfo
    }

    override fun l(view: View, insets: K0_2): K0_2 {
        when (kind) {
            15 -> {
                val layout = value as CoordinatorLayout
                // Runs only when the insets differ from the ones stored in `o`, so a repeated
                // dispatch of equal insets causes no redraw or layout.
                if (!H.b_2.a(layout.o, insets)) {
                    layout.o = insets
                    val insetValue = insets.d()
                    val hasInsets = insetValue > 0
                    layout.p = hasInsets
                    // Drawing is skipped only when there are no positive insets and no background
                    // to draw.
                    layout.setWillNotDraw(!hasInsets && layout.background == null)
                    val impl: I0_2 = insets.a
                    if (!impl.m()) {
                        val childCount = layout.childCount
                        var index = 0
                        while (index < childCount) {
                            val child = layout.getChildAt(index)
                            if (I_2.b(child)
                                && (child.layoutParams as androidx.coordinatorlayout.widget.d_2).a != null
                                && impl.m()
                            ) {
                                break
                            }
                            index++
                        }
                    }
                    // Re-layout follows any change of insets so children are measured against the
                    // new values.
                    layout.requestLayout()
                }
                return insets
            }
            else -> {
                val dialog = value as com.google.android.material.bottomsheet.h_2
                // The callback from an earlier dispatch is removed first, so the behavior's list
                // does not collect one callback per insets change.
                val previous = dialog.n
                if (previous != null) {
                    dialog.g.X.remove(previous)
                }
                // A new callback built from `dialog.j` and the current insets is applied to the
                // window before being registered.
                val edgeCallback = com.google.android.material.bottomsheet.g_2(dialog.j, insets)
                dialog.n = edgeCallback
                edgeCallback.e(dialog.window)
                val behavior: BottomSheetBehavior<*> = dialog.g
                val current = dialog.n
                val list = behavior.X
                // Added only if absent, so a repeated callback object is not registered twice.
                if (!list.contains(current)) {
                    list.add(current)
                }
                return insets
            }
        }
    }

    override fun m(code: Int) {
    }

    override fun n(extras: Bundle?) {
        I.d_2.k(value as ContentInfo.Builder, extras)
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (kind) {
            // Kind 28 wraps another Flow and simply delegates collection to it.
            28 -> (value as Flow<Any?>).collect(collector)
            else -> {
                // Run the block against a collector bound to the collecting coroutine's context
                val safeCollector = d1.g_2(collector, coroutineContext)
                try {
                    (value as suspend FlowCollector<Any?>.() -> Unit).invoke(safeCollector)
                } finally {
                    // Runs even when the block throws or is cancelled, so the collector is
                    // released on every exit path.
                    safeCollector.releaseIntercepted()
                }
            }
        }
    }

    override fun p(code: Int) {
    }

    override fun q(uri: Uri?) {
        I.d_2.j(value as ContentInfo.Builder, uri)
    }

    override fun r(): Int {
        return (value as ContentInfo).source
    }

    /**
     * Kind 13 tries the toolbar's `H.a(item)` first and only falls back to its `J` listener when
     * that returns false; no listener means not handled.
     */
    override fun s(menu: i.k_2, item: MenuItem): Boolean {
        return when (kind) {
            13 -> {
                val listener = (value as ActionMenuView).B
                var handled = false
                if (listener != null) {
                    val toolbar: Toolbar = (listener as u1).b
                    val consumed: Boolean
                    // A consumed item ends here, so the fallback listener is never called for it.
                    if (toolbar.H.a(item)) {
                        consumed = true
                    } else {
                        val toolbarListener: y1? = toolbar.J
                        consumed = if (toolbarListener != null)
                            (toolbarListener as K_2).b.b.onMenuItemSelected(0, item) else false
                    }
                    if (consumed) {
                        handled = true
                    }
                }
                handled
            }
            else -> {
                val navigationView = value as com.google.android.material.navigation.l
                val listener = navigationView.f
                // The other branch returns true only when a listener exists and its `a(item)`
                // returns false.
                listener != null && !listener.a(item)
            }
        }
    }

    override fun t() {
        (value as d0.q_2).cancel()
    }

    override fun toString(): String {
        return when (kind) {
            4 -> "ContentInfoCompat{" + (value as ContentInfo) + "}"
            else -> super.toString()
        }
    }

    override fun u(callback: R.g_2) {
        val threadFactory = androidx.emoji2.text.a_2("EmojiCompatInitializer")
        // At most one worker thread, with an unbounded queue; an idle thread ends after 15
        // seconds.
        val executor = ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, LinkedBlockingDeque<Runnable>(), threadFactory)
        // With no core threads kept, the worker ends after its idle time, so the executor holds no
        // thread once the task finishes.
        executor.allowCoreThreadTimeOut(true)
        executor.execute(androidx.emoji2.text.l(this, callback, executor))
    }

    override fun v(flags: Int) {
        I.d_2.i(value as ContentInfo.Builder, flags)
    }

    /**
     * Example: at current scale `d()` 3 with maximum `f` 3, a scale of 1.2 is ignored while 0.8 is
     * applied.
     */
    fun zoomAt(scale: Float, focusX: Float, focusY: Float) {
        val attacher = value as j0.o_2
        // Only zoom in while below the maximum scale; zooming out is always allowed
        if (attacher.d() < attacher.f || scale < 1.0f) {
            // Scales the matrix about the focus point, then `a()` is called on the same object to
            // apply it.
            attacher.n.postScale(scale, scale, focusX, focusY)
            attacher.a()
        }
    }
}
