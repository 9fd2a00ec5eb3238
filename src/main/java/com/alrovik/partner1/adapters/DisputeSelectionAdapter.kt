/*
 * Shows a list of dispute options as rows with a title, a subtitle and a radio icon that reflects
 * each model's isSelected flag. A row tap hands the model and its position to the onItemClicked
 * callback. The adapter never changes isSelected itself, so the icon only changes after the
 * callback's owner updates the models and the rows are bound again.
 */
package com.alrovik.partner1.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrovik.partner.R
import com.alrovik.partner1.models.DisputeSelectionModel

class DisputeSelectionAdapter(
    context: Context?,
    val disputeHeaderList: List<DisputeSelectionModel?>,
    private var onItemClicked: (DisputeSelectionModel, Int) -> Unit
) :
    RecyclerView.Adapter<DisputeSelectionAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater

    // inflates the row layout
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // Passing false for attachToRoot leaves adding the row to the RecyclerView, which places
        // it itself.
        val view: View = mInflater.inflate(R.layout.raw_dispute_counter_info_list, viewGroup, false)
        return ViewHolder(view)
    }

    // binds the data to the view and textview in each row
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Every entry must be non-null, because the !! reads below throw a NullPointerException
        // for a null item.
        val disputeSelection = disputeHeaderList[position]
        // The listener captures the position at bind time and passes that index, with its model,
        // to the callback.
        holder.itemView.rootView.setOnClickListener {
            this.onItemClicked(
                this.disputeHeaderList[position]!!,
                position
            )
        }
        // A model with isSelected true gets the filled radio drawable, and any other model gets
        // the empty one.
        if (disputeHeaderList[position]!!.isSelected) {
            holder.imgSelect.setImageResource(R.drawable.ic_round_radio_selected_color_primary)
        } else {
            holder.imgSelect.setImageResource(R.drawable.ic_round_radio)
        }
        Log.e("titletitle", "title " + disputeHeaderList[position]!!.title)

        holder.txtTitle.text = disputeSelection!!.title
        holder.txtSubInfo.text = disputeSelection!!.subtTitle

    }

    // total number of rows
    override fun getItemCount(): Int {
        // Null entries count as rows here, so they still reach onBindViewHolder.
        return disputeHeaderList.size
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var imgSelect: ImageView = itemView.findViewById(R.id.img_select)
        var txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        var txtSubInfo: TextView = itemView.findViewById(R.id.txtSubInfo)


        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
        }
    }

    // inflater for the row layouts
    init {
        mInflater = LayoutInflater.from(context)
    }
}
