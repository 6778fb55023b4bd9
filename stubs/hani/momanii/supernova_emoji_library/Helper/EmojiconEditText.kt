// Stand-in for the emoji library's EmojiconEditText: a plain EditText, as emoji are ordinary text.
package hani.momanii.supernova_emoji_library.Helper

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

class EmojiconEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs)
