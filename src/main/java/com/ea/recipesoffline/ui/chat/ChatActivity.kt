/*
 * Shows a chat screen backed by the "messages" node of the Firebase Realtime Database. onCreate
 * wires the views, resolves the signed-in user (finishing if there is none) and calls
 * checkMessages, which reads the last messageCountInOneQuery × page messages in one read and
 * replaces the list. Scrolling up calls loadMore, which bumps page and repeats that read with a
 * larger window. After the first read, getMessages attaches a live listener on the newest child;
 * isFirstOpening makes it skip the message the read already delivered. sendMessage writes new
 * messages, and onDestroy detaches the live listener.
 */
package com.ea.recipesoffline.ui.chat

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ea.recipesoffline.R
import com.ea.recipesoffline.adapter.MessageAdapter
import com.ea.recipesoffline.api.NetworkManager
import com.ea.recipesoffline.api.NetworkStateReceiverListener
import com.ea.recipesoffline.helper.Helper
import com.ea.recipesoffline.helper.PaginationScrollListener
import com.ea.recipesoffline.model.Message
import com.ea.recipesoffline.ui.base.BaseActivity
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import hani.momanii.supernova_emoji_library.Actions.EmojIconActions
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText
import java.util.Date

class ChatActivity : BaseActivity(), NetworkStateReceiverListener {

    private lateinit var progressBar: ProgressBar
    private lateinit var recyclerView: RecyclerView
    private lateinit var emojiconEditText: EmojiconEditText
    private lateinit var sendLinearLayout: LinearLayout
    private lateinit var emojiImageView: ImageView
    private lateinit var viewManager: LinearLayoutManager
    private lateinit var databaseReference: DatabaseReference
    private lateinit var emojIconActions: EmojIconActions
    private lateinit var messageAdapter: MessageAdapter
    private lateinit var messageList: MutableList<Message>
    private lateinit var user: FirebaseUser
    /**
     * Nullable because the live listener is attached only when getMessages finds a connection, so
     * onDestroy removes it only if it exists.
     */
    private var childEventListener: ChildEventListener? = null

    private var displayName: String = ""
    /**
     * Stays true until the live listener's first onChildAdded. That first callback replays the
     * current last message, which checkMessages already added, so it is skipped to avoid a
     * duplicate.
     */
    private var isFirstOpening = true
    private var isLoading: Boolean = false
    /**
     * Number of windows loaded so far. The read limit is messageCountInOneQuery × page, e.g. page
     * 3 reads the last 60 messages.
     */
    private var page: Int = 1

    private val messageCountInOneQuery = 20

    override fun getContentView(): Int {
        return R.layout.activity_chat
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setScreenTitle(R.string.menu_chat)

        progressBar = findViewById(R.id.progressBar)
        recyclerView = findViewById(R.id.recyclerView)
        emojiImageView = findViewById(R.id.emojiImageView)
        emojiconEditText = findViewById(R.id.emojiconEditText)
        sendLinearLayout = findViewById(R.id.sendLinearLayout)

        viewManager = LinearLayoutManager(applicationContext)
        messageList = arrayListOf()
        messageAdapter = MessageAdapter(messageList)

        recyclerView.setHasFixedSize(true)
        recyclerView.setLayoutManager(viewManager)
        recyclerView.setAdapter(messageAdapter)

        // The listener is given the activity's isLoading flag, page and window size. loadMoreItems
        // sets the flag before loading, and checkMessages clears it when the read ends.
        recyclerView.addOnScrollListener(object : PaginationScrollListener(viewManager) {
            override val isLoading: Boolean
                get() = this@ChatActivity.isLoading

            override fun sizeInOneQuery() = messageCountInOneQuery

            override fun page() = page

            override fun loadMoreItems() {
                this@ChatActivity.isLoading = true
                this@ChatActivity.loadMore()
            }
        })

        // Scroll to the last message whenever the list gets shorter,
        // e.g. while the keyboard is opening
        var recyclerViewInitialHeight = 0
        // Heights of 0 are ignored before the first layout. The first real layout compares against
        // 0, gives a negative difference and does not scroll. A later shrink such as 1600 to 900
        // gives 700 > 0 and jumps to the last message.
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (recyclerView.height == 0) {
                    return
                }
                if ((recyclerViewInitialHeight - recyclerView.height) > 0) {
                    recyclerView.scrollToPosition(messageList.size - 1)
                }
                recyclerViewInitialHeight = recyclerView.height
            }
        })

        // Emojicon init
        emojIconActions = EmojIconActions(applicationContext, findViewById(android.R.id.content), emojiImageView, emojiconEditText)
        emojIconActions.ShowEmojicon()

        databaseReference = Firebase.database.getReference("messages")

        // With no signed-in user the activity finishes and onCreate returns early, so user stays
        // uninitialized and no query, click handler or live listener is set up.
        user = if (FirebaseAuth.getInstance().currentUser != null) {
            FirebaseAuth.getInstance().currentUser!!
        } else {
            finish()
            return
        }

        // Falls back from display name to email, then to the visitor string, so every sent message
        // carries a non-empty name.
        displayName = when {
            !this.user.displayName.isNullOrEmpty() -> this.user.displayName!!
            !this.user.email.isNullOrEmpty() -> this.user.email!!
            else -> resources.getString(R.string.visitor)
        }

        sendLinearLayout.setOnClickListener {
            // Empty input is ignored, so blank messages are never pushed.
            if (emojiconEditText.text.toString().isNotEmpty()) {
                sendMessage()
            }
        }

        checkMessages()
    }

    private fun checkMessages() {
        // Each call rereads the whole window from the end instead of fetching only older items, so
        // page 2 reloads all 40 messages.
        databaseReference
                .limitToLast(messageCountInOneQuery * page)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        progressBar.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE

                        // Clearing first keeps the list equal to the snapshot. Children that do
                        // not map to Message are skipped.
                        messageList.clear()
                        for (message in dataSnapshot.children) {
                            val msg = message.getValue(Message::class.java)
                            if (msg != null){
                                messageList.add(msg)
                            }
                        }
                        messageAdapter.notifyDataSetChanged()

                        // The flag is reset here so the scroll listener can request the next page.
                        isLoading = false

                        if (dataSnapshot.exists()){
                            // The live listener is attached only after the first successful read.
                            // Later page loads find isFirstOpening false and do not attach another
                            // one.
                            if (isFirstOpening){
                                getMessages()
                            }

                            // Keeps the view near the point the user scrolled from. With page 2,
                            // 40 messages and 5 child views, the position is 40 − 20 + 5 − 1 = 24.
                            recyclerView.scrollToPosition(messageList.size - messageCountInOneQuery * (page - 1) + viewManager.childCount - 1)
                        } else if (isFirstOpening) {
                            // With no messages there is no existing last one for the first
                            // callback to skip.
                            isFirstOpening = false
                            getMessages()
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {
                        // Failed to read value
                        Log.w("TAG*****", "Failed to read value.", error.toException())
                        // Clearing the flag on failure lets the scroll listener try loading again.
                        progressBar.visibility = View.GONE
                        isLoading = false
                    }
                })
    }

    private fun getMessages() {

        // The listener is attached only if the device is connected at this moment.
        // networkConnectivityChanged only logs and does not attach it later.
        if (NetworkManager(applicationContext).isConnected()) {

            // limitToLast(1) first reports the current last child, then reports each child added
            // after it.
            childEventListener = databaseReference.limitToLast(1).addChildEventListener(object : ChildEventListener {

                override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                    val msg = snapshot.getValue(Message::class.java)
                    if (msg != null && !isFirstOpening) {
                        messageList.add(msg)
                        messageAdapter.notifyDataSetChanged()

                        recyclerView.scrollToPosition(messageList.size - 1)

                    }

                    // Cleared after the first callback whether or not it was used, so every later
                    // addition is appended.
                    isFirstOpening = false
                }

                override fun onCancelled(error: DatabaseError) {
                }

                override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
                }

                override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                }

                override fun onChildRemoved(snapshot: DataSnapshot) {
                }

            })
        }
    }

    private fun sendMessage() {
        // push creates a new unique key on the client. The message is stored under that key by
        // child(it), which is the same location as ref.
        val ref = databaseReference.push()
        ref.key?.also {
            val message = Message(emojiconEditText.text.toString(), Date().toString(),
                    user.uid, displayName, user.photoUrl?.toString())
            // setValue is asynchronous and its result is not observed. The new message reaches the
            // list through the live listener's onChildAdded.
            databaseReference.child(it).setValue(message)
            emojiconEditText.setText(null)
        }
    }

    private fun loadMore() {
        // The next checkMessages reads one more window of messageCountInOneQuery.
        this.page += 1
        checkMessages()
    }

    override fun onDestroy() {
        // Detaching stops callbacks from reaching this activity's views after it is destroyed.
        childEventListener?.let { databaseReference.removeEventListener(it) }
        super.onDestroy()
    }

    private fun signOut() {
        // Signs out of both Firebase Auth and FirebaseUI, then closes the screen.
        FirebaseAuth.getInstance().signOut()
        AuthUI.getInstance().signOut(applicationContext)
        finish()
    }

    // Network
    override fun networkConnectivityChanged() {
        val isConnected = NetworkManager(applicationContext).isConnected()
        Log.i("*******----", "isConnected $isConnected")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.chat, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Hides the keyboard before any menu action. Every item other than signOut, including the
        // home button, acts as back.
        Helper.shared.hideKeyboard(applicationContext, window.decorView)

        when (item.itemId) {
            R.id.signOut -> signOut()
            else -> super.onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }
}
