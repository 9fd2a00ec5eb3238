/*
 * Shows the amount passed in this fragment's arguments and a list of the payment methods the
 * current merchant may use. onViewCreated binds the views, fills the amount and builds the list. A
 * tap on a row is matched by its title and opens the matching payment screen through
 * changeFragment. That screen takes the place of the nav host content and receives this fragment's
 * arguments plus a tap-to-pay flag.
 */
package com.alrovik.partner1.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alrovik.partner.R
import com.alrovik.partner.fragments.CardReaderPaymentFragment
import com.alrovik.partner.fragments.MotoPaymentFragment
import com.alrovik.partner.fragments.PaymentLinkFragment
import com.alrovik.partner1.adapters.PaymentTypeSelectionAdapter
import com.alrovik.partner.base.BaseFragment
import com.alrovik.partner1.models.AppIntroModel
import com.alrovik.partner.utils.Constants

class PaymentTypeSelection : BaseFragment() {
    var edtAmount: EditText? = null
    var rvSelection: RecyclerView? = null
    var totalAmount: String = ""
    var imgClose: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_payment_type_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        edtAmount = view.findViewById(R.id.edt_amount)
        imgClose = view.findViewById(R.id.imgClose)
        rvSelection = view.findViewById(R.id.rvSelection)

        if (arguments != null) {
            // A missing key yields an empty string, so the field then shows only the currency
            // symbol.
            totalAmount = requireArguments().getString(Constants.TOTAL_AMOUNT_FOR_ARGUMENT, "")
            edtAmount!!.setText(myApp.currencySymbol + totalAmount)
        }
        imgClose!!.setOnClickListener { requireActivity().onBackPressed() }
        setPaymentSelectionAdapter()
    }

    private fun setPaymentSelectionAdapter() {
        val paymentTypeSelection = java.util.ArrayList<AppIntroModel>()
        // With no logged-in merchant the list stays empty and the adapter is given zero rows.
        if (loggedInMerchant != null) {

            val merchantRole = myApp.myPreferences.merchantRole
            // Role 2 needs the admin payworks permission and role 1 the supervisor one, while role
            // 0 always qualifies. Any other role value gets no card reader rows; for example, role
            // 1 without supervisor payworks sees only Pay by link, Moto and possibly QR.
            val isAddCardReader = (merchantRole==2
                    && merchantBusiness.admin_permissions.payworks)
                    || (merchantRole==1
                    && merchantBusiness.supervisor_permissions.payworks)
                    || (merchantRole==0)

            if (isAddCardReader) {
                paymentTypeSelection.add(AppIntroModel(title = getString(R.string.card_reader)))
                // Tap to pay is only offered when card reader entries are allowed and the device
                // registration flags it.
                if (myApp.myPreferences.deviceRegistration.is_tap_to_pay)
                    paymentTypeSelection.add(AppIntroModel(title = getString(R.string.tap_to_pay)))

            }
            paymentTypeSelection.add(AppIntroModel(title = "Pay by link"))
            paymentTypeSelection.add(AppIntroModel(title = "Moto"))
            if (merchantBusiness.qr_permission) {
                paymentTypeSelection.add(AppIntroModel(title = "QR"))
            }
        }
        // Rows are dispatched by comparing titles with the strings used above, so a title changed
        // on one side only falls through to the QR branch.
        val paymentTypeSelectionAdapter = PaymentTypeSelectionAdapter(requireContext(), paymentTypeSelection) { paymentType, position ->
                if (paymentType.title == getString(R.string.card_reader)) {
                    changeFragment(CardReaderPaymentFragment.getInstance(), false)
                } else if (paymentType.title==getString(R.string.tap_to_pay)){
                    // Tap to pay opens the same card reader screen and differs only by the flag
                    // being true.
                    changeFragment( CardReaderPaymentFragment.getInstance(),true)
                } else if (paymentType.title == "Pay by link") {
                    changeFragment(PaymentLinkFragment.getInstance(), false)
                } else if (paymentType.title == "Moto") {
                    changeFragment(MotoPaymentFragment.getInstance(), false)
                } else {
                    changeFragment(QRCodeFragment(), false)
                }
            }
        rvSelection!!.adapter = paymentTypeSelectionAdapter
    }

    private fun changeFragment(fragment: Fragment, isTap2Pay: Boolean = false) {
        val fragmentManager = requireActivity().supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // The bundle written here is this fragment's own arguments object, so the flag also lands
        // in it; when arguments is null the new fragment gets no bundle and no flag.
        val bundle = arguments
        if (bundle != null) {
            bundle.putBoolean(Constants.IS_TAP2_PAY,isTap2Pay)
        }
        fragment.arguments = bundle
        fragmentTransaction.replace(R.id.nav_host_fragment, fragment)
        // Adding to the back stack lets back navigation return to this selection screen.
        fragmentTransaction.addToBackStack("can_go_back")
        fragmentTransaction.commit()
    }
}
