/*
 * Small Kotlin extensions for views, text fields, lists and unit conversion, with JvmName wrappers
 * so Java code can call some of them as plain static methods.
 */
package com.ms.engage.utils

import android.content.Context
import android.content.res.Resources
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.model.ClearAfter
import com.ms.engage.widget.recycler.EmptyRecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Conversions between dp and px using the system display density
val Int.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Both conversions truncate toward zero: at density 2.0, 10.px is 20 and 25.dp is 12.
 */
val Int.dp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Java calls this top-level function as KUtilityKt.showView(view); hideView, pxOf and dpOf are
 * reached the same way.
 */
@JvmName("showView")
fun show(view: View) = view.show()

@JvmName("hideView")
fun hide(view: View) = view.hide()

@JvmName("pxOf")
fun getPx(value: Int): Int = value.px

@JvmName("dpOf")
fun getDp(value: Int): Int = value.dp

fun View.isShowing():Boolean{
    return visibility == View.VISIBLE
}
/**
 * GONE removes the view from layout, unlike invisible, which keeps its space.
 */
fun View.hide() {
    visibility = View.GONE
}

fun View.isHide():Boolean{
    return visibility == View.GONE
}

fun View.invisible(){
    visibility = View.INVISIBLE
}

fun View.hideKeyboard() {
    val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

// Passes the new text to action, skipping non-empty changes that come within debounceTime ms of the last one
fun EditText.clickWithDebounce(debounceTime: Long = 300, action: (String) -> Unit) {
    // lastClickTime belongs to this watcher, so each field debounces on its own; it starts at 0,
    // so the first change passes.
    this.addTextChangedListener(object : TextWatcher {
        private var lastClickTime: Long = 0

        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Empty text is never skipped, so clearing the field always reaches action.
                if (SystemClock.elapsedRealtime() - lastClickTime < debounceTime && !s.isNullOrEmpty()) return

                // action runs in a coroutine on the main thread, dispatched after this callback
                // returns rather than inside it.
                CoroutineScope(Dispatchers.Main).launch {
                    action(s.toString())
                }
                // The time is stamped only when a change is delivered, so steady typing yields
                // about one call per debounceTime window.
                lastClickTime = SystemClock.elapsedRealtime()

        }
    })

    val onKeyboardUpDown: AppCompatEditText.(() -> Unit, () -> Unit) -> Unit = { upFunction, downFunction ->
        viewTreeObserver.addOnGlobalLayoutListener(
            KeyboardVisibilityListener(this, upFunction, downFunction)
        )
    }
 }

fun EmptyRecyclerView.isLastVisible(): Boolean {
    // Throws if the layout manager is not a LinearLayoutManager or the adapter is null.
    val layoutManager: LinearLayoutManager = layoutManager as LinearLayoutManager
    val pos: Int = layoutManager.findLastCompletelyVisibleItemPosition()
    // With no items, the position is NO_POSITION (-1) and numItems - 1 is also -1, so an empty
    // list counts as showing its last item.
    val numItems: Int = adapter!!.itemCount
    // Positions run from 0 to itemCount - 1, so this is true when the last item is completely
    // visible.
    return pos >= numItems - 1
}

/**
 * Returns a new list sorted by position; the sort is stable, so equal positions keep their input
 * order, and the argument is left unchanged.
 */
fun sortClearAfter(clearAfters: ArrayList<ClearAfter>): ArrayList<ClearAfter> {
    return ArrayList(clearAfters.sortedWith(compareBy { it.position }))
}
