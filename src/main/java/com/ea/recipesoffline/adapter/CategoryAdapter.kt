/*
 * Binds a fixed list of categories to rows that show the category's own image resource and title.
 * The hosting screen registers one listener through setOnItemClick, and a tapped row passes its
 * category and adapter position to that listener.
 */
package com.ea.recipesoffline.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ea.recipesoffline.R
import com.ea.recipesoffline.model.Category

class CategoryAdapter(private val list: List<Category>) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {

    /**
     * This stays null until setOnItemClick is called, so taps on rows do nothing until then. The
     * listener is read at tap time, not bind time, so a listener set after rows are shown still
     * takes effect.
     */
    private var onItemClick: ((Category, Int) -> Unit)? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val textViewTitle: TextView = view.findViewById(R.id.textViewTitle)
    }

    fun setOnItemClick(listener: (Category, Int) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = list[position]
        holder.imageView.setImageResource(category.image)
        holder.textViewTitle.text = category.title
        holder.itemView.setOnClickListener { onItemClick?.invoke(category, position) }
    }

    override fun getItemCount() = list.size
}
