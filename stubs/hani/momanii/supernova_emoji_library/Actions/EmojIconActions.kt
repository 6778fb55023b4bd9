// Stand-in for the emoji library's EmojIconActions: the emoji button opens a small picker that types emoji at the cursor.
package hani.momanii.supernova_emoji_library.Actions

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText

class EmojIconActions(context: Context, rootView: View, private val emojiButton: ImageView, private val editText: EmojiconEditText) {

    fun ShowEmojicon() {
        emojiButton.setOnClickListener {
            val row = LinearLayout(it.context)
            // Six fixed emoji, unlike the library's full categorised picker.
            for (emoji in listOf("😀", "😂", "😍", "👍", "🙏", "❤️")) {
                val textView = TextView(it.context)
                textView.text = emoji
                textView.textSize = 28f
                textView.setPadding(16, 16, 16, 16)
                textView.setOnClickListener {
                    val start = editText.selectionStart.coerceAtLeast(0)
                    val end = editText.selectionEnd.coerceAtLeast(0)
                    editText.text.replace(minOf(start, end), maxOf(start, end), emoji)
                }
                row.addView(textView)
            }
            AlertDialog.Builder(it.context).setView(row).show()
        }
    }
}
