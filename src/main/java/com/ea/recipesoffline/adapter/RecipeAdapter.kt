/*
 * Lists recipes as rows of image and title, with one optional click listener set through
 * setOnItemClick that gets the tapped recipe and its position. Unlike category rows, the image
 * resource is not stored in the model but looked up at bind time from the recipe id.
 */
package com.ea.recipesoffline.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ea.recipesoffline.R
import com.ea.recipesoffline.helper.Helper
import com.ea.recipesoffline.model.Recipe

class RecipeAdapter(private val list: List<Recipe>) : RecyclerView.Adapter<RecipeAdapter.ViewHolder>() {

    private var onItemClick: ((Recipe, Int) -> Unit)? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val textViewTitle: TextView = view.findViewById(R.id.textViewTitle)
    }

    fun setOnItemClick(listener: (Recipe, Int) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recipe, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val recipe = list[position]
        // getImageFromId resolves the mipmap named after the id. Resources.getIdentifier returns 0
        // when no such image exists.
        holder.imageView.setImageResource(Helper.shared.getImageFromId(holder.itemView.context, recipe.id))
        holder.textViewTitle.text = recipe.title
        // The listener is read when the row is tapped, so one registered after the rows are bound
        // is still used.
        holder.itemView.setOnClickListener { onItemClick?.invoke(recipe, position) }
    }

    override fun getItemCount() = list.size
}
