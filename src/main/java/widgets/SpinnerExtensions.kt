package widgets

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

/**
 * Calls [block] with the position of each item selected in this spinner.
 */
fun Spinner.onItemSelected(block: (position: Int) -> Unit) {
    // Assigning replaces any listener set earlier, so only the latest block runs.
    onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = block(position)

        // A cleared selection calls nothing.
        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
}
