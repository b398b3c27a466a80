/*
 * Shows saved comparative views in a RecyclerView, one card per view with its title. Clicks on a
 * card, its edit button or its delete button go to the AdapterListener passed in. Each card has a
 * menu button that toggles the edit and delete buttons: tapping it shows them and swaps in a new
 * click listener that hides them, and that listener in turn puts the show step back. Assigning
 * listComparativeView redraws the whole list.
 */
package com.ixvavio.farmaciasapp.comparativeview.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixvavio.farmaciasapp.comparativeview.R
import com.ixvavio.farmaciasapp.core.ui.Label
import com.ixvavio.farmaciasapp.io.model.ComparativeView

class ListComparativeViewAdapter(private val listener: ListComparativeViewAdapter.AdapterListener) : RecyclerView.Adapter<ListComparativeViewAdapter.ViewHolder>() {

    /**
     * Null means no data yet, and getItemCount then reports zero rows. Any assignment rebinds
     * every row, even when the same list is assigned again.
     */
    var listComparativeView : List<ComparativeView>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    interface AdapterListener{
        fun onClickList(comparativeView: ComparativeView)
        fun onEditList(comparativeView: ComparativeView)
        fun deleteList(comparativeView: ComparativeView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_comparative_view, parent, false)
        return ViewHolder(parent.context,itemView )
    }

    override fun getItemCount(): Int {
        return listComparativeView?.size ?:0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull makes a position past the end of the list bind nothing instead of throwing.
        listComparativeView?.getOrNull(position)?.let {
            holder.bind(it)
        }
    }

    /**
     * The parent's context is kept only to load the toggle drawables.
     */
    inner class ViewHolder(private val context: Context, view: View): RecyclerView.ViewHolder(view) {

        fun bind(comparativeView: ComparativeView) {
            with(itemView){
                findViewById<Label>(R.id.labelNameItemList).text = comparativeView.title
                // Every bind starts the toggle again at its show step, with the buttons hidden and
                // the closed icon.
                findViewById<ImageView>(R.id.buttonMinimizeCard).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_ellipsize))
                findViewById<ImageView>(R.id.buttonEditListComparativeView).visibility = View.GONE
                findViewById<ImageView>(R.id.buttonDeleteListComparativeView).visibility = View.GONE
                // Installs the show step so the first tap on the menu button opens the buttons. It
                // comes after the reset above so the view and its listener start in the same
                // state.
                showEditOrDeleteListener()
                // All listeners are set again on each bind, so a recycled row reports the item it
                // now shows and not one from an earlier bind.
                setOnClickListener { listener.onClickList(comparativeView) }
                findViewById<ImageView>(R.id.buttonEditListComparativeView).setOnClickListener { listener.onEditList(comparativeView) }
                findViewById<ImageView>(R.id.buttonDeleteListComparativeView).setOnClickListener { listener.deleteList(comparativeView) }
            }
        }

        /**
         * Each tap replaces the button's own listener, so taps alternate: the first shows the
         * buttons with ic_more, the next hides them with ic_ellipsize, and so on.
         */
        private fun showEditOrDeleteListener(){
            with(itemView) {
                findViewById<ImageView>(R.id.buttonMinimizeCard).setOnClickListener {
                    findViewById<ImageView>(R.id.buttonMinimizeCard).setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.ic_more)
                    )
                    findViewById<ImageView>(R.id.buttonEditListComparativeView).visibility =
                        View.VISIBLE
                    findViewById<ImageView>(R.id.buttonDeleteListComparativeView).visibility =
                        View.VISIBLE
                    hideEditOrDeleteListener()
                }
            }
        }

        /**
         * Mirror of the show step. Its tap restores the closed look that bind sets and hands the
         * button back to the show step.
         */
        private fun hideEditOrDeleteListener(){
            with(itemView) {
                findViewById<ImageView>(R.id.buttonMinimizeCard).setOnClickListener {
                    findViewById<ImageView>(R.id.buttonMinimizeCard).setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.ic_ellipsize)
                    )
                    findViewById<ImageView>(R.id.buttonEditListComparativeView).visibility =
                        View.GONE
                    findViewById<ImageView>(R.id.buttonDeleteListComparativeView).visibility =
                        View.GONE
                    showEditOrDeleteListener()
                }
            }
        }
    }

}
