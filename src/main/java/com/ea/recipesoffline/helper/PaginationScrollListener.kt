/*
 * Asks a subclass to load more items when a linear list shows its first item. The subclass
 * supplies the page size, current page, loading flag and load action.
 */
package com.ea.recipesoffline.helper

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class PaginationScrollListener(var layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val totalItemCount = layoutManager.itemCount
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()

        // Load more once the list is scrolled to the top and every loaded page is full
        if (!isLoading &&
            firstVisibleItem == 0 && totalItemCount >= (sizeInOneQuery()) * page()
        ) {
            // With sizeInOneQuery 20 and page 2, this runs only once at least 40 items exist.
            // isLoading stops repeated calls during later scroll events.
            loadMoreItems()
        }
    }

    abstract fun loadMoreItems()
    abstract fun sizeInOneQuery(): Int
    abstract fun page(): Int
    abstract val isLoading: Boolean
}
