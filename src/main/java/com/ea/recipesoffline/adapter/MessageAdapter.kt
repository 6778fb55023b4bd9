/*
 * Shows chat messages as rows of sender name, text, time and an optional circular profile photo
 * loaded with Picasso. The adapter reads its list by position on each bind and does not copy it,
 * so any change to the backing list is seen on the next bind.
 */
package com.ea.recipesoffline.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ea.recipesoffline.R
import com.ea.recipesoffline.helper.CircleTransform
import com.ea.recipesoffline.model.Message
import com.squareup.picasso.Picasso

class MessageAdapter(private val list: List<Message>) : RecyclerView.Adapter<MessageAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageViewProfile: ImageView = view.findViewById(R.id.imageViewProfile)
        val textViewName: TextView = view.findViewById(R.id.textViewName)
        val textViewMessage: TextView = view.findViewById(R.id.textViewMessage)
        val textViewTime: TextView = view.findViewById(R.id.textViewTime)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val message = list[position]
        holder.textViewName.text = message.username
        holder.textViewMessage.text = message.message
        holder.textViewTime.text = message.time
        // Recycled rows may hold another user's photo, so a row without one hides the view.
        val photo = message.userProfilePhoto
        // isNullOrEmpty treats a missing photo field and an empty one alike, so neither starts an
        // image load.
        if (photo.isNullOrEmpty()) {
            holder.imageViewProfile.visibility = View.GONE
        } else {
            holder.imageViewProfile.visibility = View.VISIBLE
            // CircleTransform crops the loaded bitmap to a circle before Picasso sets it. Picasso
            // also cancels any earlier request aimed at the same recycled ImageView, so a slow
            // load cannot land on the wrong row.
            Picasso.get().load(photo).transform(CircleTransform()).into(holder.imageViewProfile)
        }
    }

    override fun getItemCount() = list.size
}
