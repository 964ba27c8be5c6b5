/*
 * View helpers: a popup menu whose clicks go to a handler, and a typed inflate that attaches the
 * new view to its parent.
 */
package storage.transfer

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import kotlin.reflect.KFunction1

private fun invokeMenuItemHandler(handler: KFunction1<MenuItem, Boolean>, item: MenuItem): Boolean =
    handler.invoke(item)

fun View.showPopupMenu(menuId: Int, handler: KFunction1<MenuItem, Boolean>) = PopupMenu(context, this).let { popup ->
    popup.menuInflater.inflate(menuId, popup.menu)
    popup.setOnMenuItemClickListener {
        invokeMenuItemHandler(
            handler,
            it
        )
    }

    popup.show()
}


/**
 * Inflates unattached so the callback runs before addView; the cast throws ClassCastException when
 * the root isn't T.
 */
inline fun <reified T : View> LayoutInflater.inflate(
    layoutId: Int,
    parent: ViewGroup,
    function: ((T) -> Unit)? = null
) = (inflate(layoutId, parent, false) as T).apply {
    function?.invoke(this)
    parent.addView(this)
}
