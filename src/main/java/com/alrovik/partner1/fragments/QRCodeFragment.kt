/*
 * Lets a merchant enter an amount, asks the payment_message endpoint for a payment link, and draws
 * the returned link as a QR code image. initView binds the views, picks a Stripe key pair and
 * wires the send button. That button checks the amount and runs generatePaymentLink on a
 * background thread, which posts the generateParam body. On success the returned link goes to
 * generateQr and the list is reloaded by getRecentPaymentLinks. The paymentLinks list is shared
 * with the adapter, and tapping a row redraws that link's QR. Network callbacks touch views only
 * through runOnUiThread, and only after checking that activity is not null.
 */
package com.alrovik.partner1.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.androidnetworking.interfaces.ParsedRequestListener
import com.google.android.material.button.MaterialButton
import com.alrovik.partner.R
import com.alrovik.partner1.adapters.TransactionsAndStatementsAdapter
import com.alrovik.partner.base.BaseFragment
import com.alrovik.partner.common.CommonFunctions
import com.alrovik.partner.common.Validators
import com.alrovik.partner.interfaces.MoneyTextWatcher
import com.alrovik.partner.models.PaymentLink
import com.alrovik.partner.network.ApiEndPoints
import com.alrovik.partner1.qrcode_generator.QRGEncoder
import com.alrovik.partner.utils.Constants
import java.util.Calendar
import org.json.JSONObject

class QRCodeFragment : BaseFragment() {

    private lateinit var llMainLayout: ConstraintLayout
    private lateinit var imgQrCode: ImageView
    private lateinit var txtAmountDisplay: TextView
    private lateinit var llGenerateQRCode: LinearLayout
    private lateinit var etAmount: EditText
    private lateinit var btnSend: MaterialButton
    private lateinit var btnCancel: MaterialButton
    private lateinit var constQrCode: ConstraintLayout

    /**
     * Both key fields are set by whichever branch initView takes, and generateParam reads them
     * with !!, so initView must run before any request is built.
     */
    var stripe_private_key: String? = null
    var stripe_public_key: String? = null
    var stripe_mode: String? = null
    var descriptor: String? = null
    var description: String? = null

    /**
     * Replaced on every generateQr call. Only the latest link's encoder is kept.
     */
    private var qrgEncoder: QRGEncoder? = null

    private lateinit var rvPaymentLinks: RecyclerView
    private lateinit var svQRCode: NestedScrollView

    /**
     * This same list instance is handed to the adapter, so clearing and refilling it and then
     * calling notifyDataSetChanged is how the recent-links list refreshes.
     */
    private val paymentLinks = ArrayList<Any>()
    private lateinit var transactionsAndStatementsAdapter: TransactionsAndStatementsAdapter
    private lateinit var lotti_qr: LottieAnimationView
    private lateinit var txt_loading_qr: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_q_r_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        // Loads today's QR payment links at once, so the list fills before any new link is made.
        getRecentPaymentLinks()
    }

    private fun initView(view: View) {
        stripe_mode = merchantBusiness.stripe_mode
        // The first pair is picked only when the merchant has a non-empty s_account_id. Otherwise
        // stripe_mode "live", in any letter case, picks the live pair, and any other value, null
        // included, falls through to the test pair.
        if (!Validators.isNullOrEmpty(merchantBusiness.s_account_id) && !Validators.isNullOrEmpty("YOUR_STRIPE_CONNECT_PUBLISHABLE_KEY")) {
            stripe_private_key = "YOUR_STRIPE_CONNECT_SECRET_KEY"
            stripe_public_key = "YOUR_STRIPE_CONNECT_PUBLISHABLE_KEY"
        } else if (stripe_mode.equals("live", ignoreCase = true)) {
            stripe_private_key = "YOUR_STRIPE_LIVE_SECRET_KEY"
            stripe_public_key = "YOUR_STRIPE_LIVE_PUBLISHABLE_KEY"
        } else {
            stripe_private_key = "YOUR_STRIPE_TEST_SECRET_KEY"
            stripe_public_key = "YOUR_STRIPE_TEST_PUBLISHABLE_KEY"
        }

        rvPaymentLinks = view.findViewById(R.id.rvPaymentLinks)
        svQRCode = view.findViewById(R.id.svQRCode)
        constQrCode = view.findViewById(R.id.constQrCode)

        llMainLayout = view.findViewById(R.id.llMainLayout)
        lotti_qr = view.findViewById(R.id.lotti_qr)
        txt_loading_qr = view.findViewById(R.id.txt_loading_qr)
        txtAmountDisplay = view.findViewById(R.id.txtAmountDisplay)
        imgQrCode = view.findViewById(R.id.img_qr_code)
        llGenerateQRCode = view.findViewById(R.id.llGenerateQRCode)
        btnCancel = view.findViewById(R.id.btnCancel)

        // for amount input
        etAmount = view.findViewById(R.id.etAmount)
        // MoneyTextWatcher formats the typed amount, which is why every later parse strips commas
        // first.
        etAmount.addTextChangedListener(MoneyTextWatcher(etAmount))
        btnSend = view.findViewById(R.id.btnSend)

        btnCancel.setOnClickListener {
            CommonFunctions.hideKeyboard(activity, etAmount)
            requireActivity().onBackPressed()
        }

        // Send Button action
        btnSend.setOnClickListener {
            // The click handler rejects an empty field or a value that parses to zero, such as
            // "0.00". The stricter 0.30 minimum is checked later in generatePaymentLink.
            if (Validators.isNullOrEmpty(etAmount.text.toString())) {
                (etAmount).error = "Please enter amount"
                etAmount.requestFocus()
            } else if ((etAmount).text.toString().replace(",", "").toFloat() == 0f) {
                (etAmount).error = "Amount should be greater than zero"
                etAmount.requestFocus()
            } else {
                // The network request is started off the main thread, so generatePaymentLink wraps
                // each view change in runOnUiThread.
                Thread { generatePaymentLink() }.start()
            }
        }

        rvPaymentLinks.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Tapping a recent link shows its stored amount, redraws the QR from its link and scrolls
        // back to the top where the image sits.
        transactionsAndStatementsAdapter = TransactionsAndStatementsAdapter(true, activity, paymentLinks)
        { _, data ->
            txtAmountDisplay.text =
                myApp.currencySymbol + (data as PaymentLink).amount
            generateQr(data.link)
            svQRCode.smoothScrollTo(0, 0)
        }
        rvPaymentLinks.adapter = transactionsAndStatementsAdapter

        // A total passed in the arguments fills the field, and the simulated click then generates
        // a link without user input.
        if (arguments != null && requireArguments().getString(Constants.TOTAL_AMOUNT_FOR_ARGUMENT) != null) {
            etAmount.setText(requireArguments().getString(Constants.TOTAL_AMOUNT_FOR_ARGUMENT))
            btnSend.performClick()
        }
    }

    private fun generateParam(): HashMap<String, String> {
        // Commas are stripped before parsing, so "1,250.50" becomes 1250.5 and is sent as the
        // string "1250.5".
        val totalAmount = etAmount.text.toString().replace(",", "").toDouble()
        var id = ""

        val param = HashMap<String, String>()
        param["phone"] = ""
        // Each !! here throws if that value is null, so the keys, business name, id, statement
        // fields and FCM token must all be set before a link is requested.
        param["secretkey"] = stripe_private_key!!
        param["publishkey"] = stripe_public_key!!
        param["amount"] = totalAmount.toString()
        param["name"] = merchantBusiness.name!!
        param["business_id"] = merchantBusiness.id!!
        param["order_id"] = id
        // Marks the link as a QR link. getRecentPaymentLinks filters with the same flag.
        param["qr"] = "1"
        param["device_id"] = myApp.myPreferences.userFCMToken!!
        param["description"] = merchantBusiness.statement_description!!
        param["descriptor"] = merchantBusiness.statement_descriptor!!
        return param
    }

    /**
     * Payment Link
     */

    private fun generatePaymentLink() {
        // A non-numeric amount throws NumberFormatException in the parse below. It is caught at
        // the end and only logged, and no request is sent.
        try {
            val totalAmount: Float = etAmount.text.toString().replace(",", "")
                .toFloat()
            // The boundary itself is rejected: 0.30 fails and 0.31 proceeds.
            if (totalAmount <= 0.30f) {
                CommonFunctions.showSnackBar(activity, llMainLayout, "Amount should be greater than 0.30")
                return
            }
            // Hides any earlier QR and shows the progress dialog while the request runs.
            if (activity != null) requireActivity().runOnUiThread {
                imgQrCode.visibility = View.GONE
                constQrCode.visibility = View.GONE
                progressDialog.show()
            }
            AndroidNetworking.post(ApiEndPoints.payment_message)
                .addBodyParameter(generateParam())
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        if (activity != null) requireActivity().runOnUiThread {
                            progressDialog.dismiss()
                            // The amount is read from the field before the next line clears it.
                            // Swapping these two lines would show only the currency symbol.
                            txtAmountDisplay.text =
                                myApp.currencySymbol + etAmount.text
                            etAmount.setText(null)
                            CommonFunctions.hideKeyboard(activity, etAmount)
                            try {
                                CommonFunctions.showSnackBar(activity, llMainLayout, "QR CODE generated successfully.")
                                // getString throws if the response has no payment_link. The catch
                                // then logs it, and the list reload on the next line is skipped.
                                generateQr(response.getString("payment_link"))
                                getRecentPaymentLinks()
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    // On failure the dialog is dismissed, the error is only logged, and the screen
                    // keeps its hidden QR state.
                    override fun onError(anError: ANError) {
                        if (activity != null) requireActivity().runOnUiThread {
                            progressDialog.dismiss()
                        }
                        anError.printStackTrace()
                    }
                })
        } catch (e: java.lang.NumberFormatException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the encoder from the link text, reveals the QR container and hides the loading
     * animation and its label before setting the bitmap.
     */
    private fun generateQr(payment_link: String) {
        qrgEncoder = QRGEncoder(
            payment_link, null,
            "TEXT_TYPE",
            300
        )
       imgQrCode.visibility = View.VISIBLE
        constQrCode.visibility = View.VISIBLE
        lotti_qr.visibility = View.GONE
        txt_loading_qr.visibility = View.GONE
        imgQrCode.setImageBitmap(qrgEncoder!!.getBitmap(0))
    }

    private fun getRecentPaymentLinks() {
        try {
            // from_date and to_date are both set to the current day, so only links from today are
            // requested. With nopaginate they come back in a single list.
            val now = Calendar.getInstance()
            val params = HashMap<String, String>()
            params["business_id"] = merchantBusiness.id!!
            params["nopaginate"] = "1"
            params["qr"] = "1"
            params["to_date"] = CommonFunctions.formatMiliToDesireFormat(now.timeInMillis, "yyyy-MM-dd")
                .replace("/", "-")
            params["from_date"] = CommonFunctions.formatMiliToDesireFormat(now.timeInMillis, "yyyy-MM-dd")
                .replace("/", "-")
            AndroidNetworking.get(ApiEndPoints.payment_message)
                .addQueryParameter(params)
                .build()
                .getAsObjectList(PaymentLink::class.java, object : ParsedRequestListener<List<PaymentLink>> {
                    override fun onResponse(response: List<PaymentLink>) {
                        if (activity != null) requireActivity().runOnUiThread {
                        }
                        try {
                            // The response replaces the list rather than being appended to it, so
                            // repeated reloads after each generation never duplicate rows.
                            paymentLinks.clear()
                            paymentLinks.addAll(response)
                            transactionsAndStatementsAdapter.notifyDataSetChanged()
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onError(anError: ANError) {
                        try {
                            // Dismissing here also closes the dialog when this reload follows a
                            // generation. The error itself is only logged.
                            if (activity != null) requireActivity().runOnUiThread { progressDialog.dismiss() }
                            anError.printStackTrace()
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

}
