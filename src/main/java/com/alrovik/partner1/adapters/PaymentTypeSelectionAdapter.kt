/*
 * Lists payment types in a RecyclerView as single text rows, showing each AppIntroModel's title. A
 * tap passes that item and its position to onItemClicked. No selection state is kept here, so what
 * a tap does is left entirely to the callback.
 */
package com.alrovik.partner1.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alrovik.partner.R
import com.alrovik.partner1.models.AppIntroModel

class PaymentTypeSelectionAdapter(
    context: Context?, val paymentTypeSelection: List<AppIntroModel?>,
    var onItemClicked: (AppIntroModel, Int) -> Unit
) : RecyclerView.Adapter<PaymentTypeSelectionAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater

    // inflates the row layout
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View = mInflater.inflate(R.layout.raw_payment_type_selection, viewGroup, false)
        return ViewHolder(view)
    }

    // binds the data to the view and textview in each row
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null entry throws here at bind time, since the list type allows nulls but each row
        // needs a title.
        holder.txtType.text = paymentTypeSelection[position]!!.title
        // Set on itemView.rootView on every bind. The lambda reads onItemClicked only when tapped,
        // so assigning a new callback affects rows already on screen.
        holder.itemView.rootView.setOnClickListener {
            this.onItemClicked(
                paymentTypeSelection[position]!!,
                position
            )
        }

    }

    // total number of rows
    override fun getItemCount(): Int {
        return paymentTypeSelection.size
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var txtType: TextView = itemView.findViewById(R.id.txtType)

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
