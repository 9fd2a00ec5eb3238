/*
 * Feeds a RecyclerView of keypad-like amount keys from a list of AppIntroModel items, where each
 * item appears as a digit card, a double-zero key or a delete key depending on its flags.
 * onCreateViewHolder picks a row layout by screenHeight, and onBindViewHolder shows one of the
 * three containers and wires all three to the same onItemClicked callback. That callback gets the
 * item and its position, so the caller tells keys apart by the item's flags.
 */
package com.alrovik.partner1.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.alrovik.partner.R
import com.alrovik.partner1.models.AppIntroModel

/**
 * screenHeight defaults to 0, which selects the medium layout. The click lambdas read
 * onItemClicked when tapped, so assigning a new callback also changes what taps on already bound
 * rows do.
 */
class AmountSelectionAdapter(
    context: Context?, val amountSelectionList: List<AppIntroModel>,
    var screenHeight: Int=0, var onItemClicked: (AppIntroModel, Int) -> Unit
) : RecyclerView.Adapter<AmountSelectionAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater

    // inflates the row layout, a smaller one on shorter screens
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // A height of 2100 or less, such as 1920, inflates raw_amount_selection_medium, while 2400
        // inflates raw_amount_selection. Both layouts must contain the five ids the ViewHolder
        // looks up.
        val view: View = mInflater.inflate(
            if (screenHeight <= 2100) R.layout.raw_amount_selection_medium
            else R.layout.raw_amount_selection, viewGroup, false
        )
        return ViewHolder(view)
    }

    // binds the data to the view and textview in each row
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // isDoubleZero is checked first, so an item with both flags set shows as the double-zero
        // key. Every branch sets all three visibilities because a recycled holder keeps whatever
        // the previous item left.
        if (amountSelectionList[position].isDoubleZero) {
            holder.constDouble00.visibility = View.VISIBLE
            holder.constDelete.visibility = View.GONE
            holder.cardNumber.visibility = View.GONE
            holder.txtDoubleZero.text = "00"
        } else {
            if (amountSelectionList[position].isDelete) {
                holder.constDouble00.visibility = View.GONE
                holder.constDelete.visibility = View.VISIBLE
                holder.cardNumber.visibility = View.GONE
            } else {
                holder.txtCard.text = amountSelectionList[position].number.toString()
                holder.constDouble00.visibility = View.GONE
                holder.constDelete.visibility = View.GONE
                holder.cardNumber.visibility = View.VISIBLE
            }
        }
        // Listeners are set again on every bind, so each reports the item at the position this
        // holder was last bound to.
        holder.cardNumber.setOnClickListener {
            this.onItemClicked(
                amountSelectionList[position],
                position
            )
        }
        holder.constDouble00.setOnClickListener {
            this.onItemClicked(
                amountSelectionList[position],
                position
            )
        }
        holder.constDelete.setOnClickListener {
            this.onItemClicked(
                amountSelectionList[position],
                position
            )
        }
    }

    // total number of rows
    override fun getItemCount(): Int {
        return amountSelectionList.size
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var constDouble00: ConstraintLayout = itemView.findViewById(R.id.const_double_00)
        var constDelete: ConstraintLayout = itemView.findViewById(R.id.const_delete)
        var cardNumber: CardView = itemView.findViewById(R.id.card_number)
        var txtDoubleZero: TextView = itemView.findViewById(R.id.txt_double_zero)
        var txtCard: TextView = itemView.findViewById(R.id.txt_card)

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
