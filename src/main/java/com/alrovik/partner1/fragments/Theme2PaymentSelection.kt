/*
 * Collects a payment amount through an on-screen keypad and forwards it to the payment type
 * screen. Each keypad press rewrites the amount field's text, which fires the field's text
 * watchers; the second watcher reformats the value into totalAmount and puts it on the submit
 * button. On submit, the typed value is checked against two lower limits before totalAmount is
 * sent on as a fragment argument.
 */
package com.alrovik.partner1.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.alrovik.partner.MyApp
import com.alrovik.partner.R
import com.alrovik.partner.activities.HomeActivity
import com.alrovik.partner1.adapters.AmountSelectionAdapter
import com.alrovik.partner.base.BaseFragment
import com.alrovik.partner.interfaces.MoneyTextWatcher1
import com.alrovik.partner1.models.AppIntroModel
import com.alrovik.partner.utils.Constants
import com.alrovik.partner.utils.ToastUtils

class Theme2PaymentSelection(): BaseFragment() {

    /**
     * Set only in afterTextChanged, from MyApp.df applied to the field's text; changeFragment
     * sends this field, not the submit handler's local of the same name.
     */
    var totalAmount = ""
    var edtAmount: EditText? = null
    var btnSubmit: MaterialButton? = null
    var rvAmountSelection: RecyclerView? = null
    private lateinit var amountSelectionAdapter: AmountSelectionAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_theme2_payment_selection,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        edtAmount = view.findViewById(R.id.edt_amount)
        // Registered before the watcher below, so it sees each edit first.
        edtAmount!!.addTextChangedListener(MoneyTextWatcher1(edtAmount))
        rvAmountSelection = view.findViewById(R.id.rv_amount_selection)
        btnSubmit = view.findViewById(R.id.btnSubmit)

        setAmountSelectionAdapter()

        edtAmount!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // Not needed
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Not needed
            }

            override fun afterTextChanged(s: Editable?) {

                totalAmount = MyApp.df.format(edtAmount!!.text.toString().toFloat())
                // With currency symbol "£" and a formatted amount "12.50", the button reads
                // "Charge £12.50".
                btnSubmit!!.setText("Charge" + " " + MyApp.getInstance().currencySymbol+totalAmount)
            }
        })

        btnSubmit!!.setOnClickListener {
            if(isEmpty()){
                ToastUtils.makeToast(requireContext(), "Amount should be greater than zero")
            }else{
                // Commas are stripped before parsing, so "1,250.00" is read as 1250.0.
                var totalAmount = edtAmount!!.text.toString().replace(",", "").toFloat()

                // Exactly 0.30 is rejected as well; only amounts above it reach the next screen.
                if(totalAmount <= 0.30f){
                    ToastUtils.makeToast(requireContext(), "Amount should be greater than 0.30")
                }else{
                    changeFragment(PaymentTypeSelection())
                }

            }
        }

    }

    private fun changeFragment(fragment: Fragment) {
        val fragmentManager = requireActivity().supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        val bundle = Bundle()
        // The amount passes as a string under Constants.TOTAL_AMOUNT_FOR_ARGUMENT, in the form
        // MyApp.df produced.
        bundle.putString(Constants.TOTAL_AMOUNT_FOR_ARGUMENT, totalAmount)
        fragment.arguments = bundle
        transaction.replace(
            R.id.nav_host_fragment,
            fragment,
            "payment_type_selection"
        )
        // Adding to the back stack lets the back button return to this amount screen.
        transaction.addToBackStack("payment_type_selection")
        transaction.commit()
    }


    /**
     * True for an empty field or any value at or below zero once commas are removed.
     */
    private fun isEmpty() =
        edtAmount!!.text.toString().equals("", true) || edtAmount!!.text.toString().replace(",", "").toFloat() <= 0


    private fun setAmountSelectionAdapter() {

        val amountSelectionList = ArrayList<AppIntroModel>()
        // Builds a 12-key pad in grid order: 1 to 9, then delete, 0 and double zero.
        for(i in 0..8){
            amountSelectionList.add(AppIntroModel(number = i+1))
        }
        amountSelectionList.add(AppIntroModel(isDelete = true))
        amountSelectionList.add(AppIntroModel(number = 0))
        amountSelectionList.add(AppIntroModel(isDoubleZero = true))


        // The callback edits the field's text directly, so every press runs through both text
        // watchers.
        amountSelectionAdapter = AmountSelectionAdapter(requireContext(), amountSelectionList, (requireActivity()as HomeActivity).heightOfTheScreen) { key, position ->
            try {
                if(key.isDoubleZero){
                    edtAmount!!.setText(edtAmount!!.text.toString() + "00")
                }else if(key.isDelete){
                    // Delete works on digits only: "12.34" becomes "1234", then loses its last
                    // digit to give "123".
                    var cleanString = edtAmount!!.text.toString().replace("[£,.]".toRegex(), "")
                    var onlyDigits = cleanString.replace("\\D".toRegex(), "")
                    var cleanIntString = if (cleanString != "") cleanString.dropLast(1) else ""

                    edtAmount!!.setText(cleanIntString)
                }else{
                    edtAmount!!.setText(edtAmount!!.text.toString().replace(",", "") + key.number)
                }
                // Only the most recently pressed key stays marked as selected; the whole list is
                // redrawn to show it.
                for (i in 0 until amountSelectionAdapter.amountSelectionList.size) {
                    amountSelectionAdapter.amountSelectionList[i].isSelected = false
                }
                key.isSelected = true
                amountSelectionAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        rvAmountSelection!!.adapter = amountSelectionAdapter
    }

}
