/*
 * Collects a dispute against one issuing card transaction and sends it as a multipart upload.
 * onCreate binds the views, then several selection lists and an evidence spinner write shared
 * fields (dispute type, product type, return status, policy compliance, evidence type) and show or
 * hide the form sections for the chosen dispute. Date rows open pickers that write yyyy-MM-dd text
 * into labels. The two upload cards launch an image picker whose result arrives in
 * onActivityResult as a File. The save button checks the active dispute type's fields in a fixed
 * order, builds a DisputeIssuingModel and hands it to disputeUploadApi, which closes the screen on
 * success.
 */
package com.alrovik.partner1.activities

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.net.toFile
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.alrovik.partner.MyApp
import com.alrovik.partner.R
import com.alrovik.partner1.adapters.DisputeSelectionAdapter
import com.alrovik.partner1.adapters.TransactionReasonAdapter
import com.alrovik.partner.common.CommonFunctions
import com.alrovik.partner.common.Validators
import com.alrovik.partner.models.ApiError
import com.alrovik.partner1.models.DisputeIssuingModel
import com.alrovik.partner1.models.DisputeSelectionModel
import com.alrovik.partner1.models.IssuingAuthorizationModel
import com.alrovik.partner1.models.TransactionReasonModel
import com.alrovik.partner.network.ApiEndPoints
import com.alrovik.partner.utils.Constants
import com.alrovik.partner.utils.ToastUtils
import org.json.JSONObject
import java.io.File
import java.util.ArrayList
import java.util.Calendar

/**
 * Expects two intent extras: "cardId" and "issuing_authorization_model", the second a JSON string
 * that Gson turns into an IssuingAuthorizationModel. Most state lives in fields that the click
 * callbacks write and the save handler reads, so the save handler only sees what the selections
 * and pickers have stored by the time it runs.
 */
class DisputeIssuing : AppCompatActivity() {

    private lateinit var tvDate: TextView
    private lateinit var etDescription: EditText
    private lateinit var txtSave: TextView
    /**
     * One Calendar shared by every date picker. The received-date and return-date rows reset it to
     * now before opening, but the other rows reuse it, so their pickers open on whatever day was
     * last set by any picker.
     */
    private var calendar: Calendar = Calendar.getInstance()
    var toYear = 0
    var toDay = 0
    var fromDay = 0
    var toMonth = 0
    var fromMonth = 0
    var fromYear: Int = 0
    /**
     * Built in initViews, shown at the start of disputeUploadApi and dismissed in both the success
     * and the error callback.
     */
    protected var progressDialog: AlertDialog? = null
    /**
     * Parsed from the intent extra in initViews. Every save branch reads transaction.txn_id from
     * it with !!, so a null model or id throws when a dispute is saved.
     */
    private var issuingAuthorizationModel: IssuingAuthorizationModel? = null
    private lateinit var etExplanation: EditText
    private lateinit var etCancellation: EditText
    private lateinit var etReturnDescription: EditText
    private lateinit var etProductDescription: EditText
    private lateinit var etTransactionId: EditText
    private lateinit var etOthersDescription: EditText
    private lateinit var cardUploadFile: CardView
    private lateinit var cardUploadFileDuplicateCharge: CardView
    private lateinit var tvFileName: TextView
    private lateinit var tvUploadFileDuplicateCharge: TextView
    private lateinit var constDuplicateCharge: ConstraintLayout
    private lateinit var constNotReceived: ConstraintLayout
    private lateinit var constNotAsDescribed: ConstraintLayout
    private lateinit var constPreviousCancelled: ConstraintLayout
    private lateinit var constOthers: ConstraintLayout
    private lateinit var tvExpectedDateTitle: TextView
    private lateinit var tvAttemptedReturnDateValue: TextView
    private lateinit var tvDateNotAsDescribed: TextView
    private lateinit var tvReturnDateValue: TextView
    private lateinit var tvReturnStatus: TextView
    private lateinit var tvTransactionId: TextView
    private lateinit var tvReturnDate: TextView
    private lateinit var tvProductType: TextView
    private lateinit var tvReturnDescription: TextView
    private lateinit var tvCancellationDateValue: TextView
    private lateinit var llDate: LinearLayout
    private lateinit var llCancellationDate: LinearLayout
    private lateinit var llExpectedDate: LinearLayout
    private lateinit var llReceivedDate: LinearLayout
    private lateinit var llReturnDate: LinearLayout
    private lateinit var llAttemptedReturnDate: LinearLayout
    private lateinit var rvDisputeSelection: RecyclerView
    private lateinit var rvPolicyCompliance: RecyclerView
    private lateinit var rvPreviousCancelledReturnStatus: RecyclerView
    private lateinit var rvProductType: RecyclerView
    private lateinit var rvReturnStatus: RecyclerView
    /**
     * Assigned in the save handler right before each call to disputeUploadApi, which reads it.
     * Calling disputeUploadApi before any assignment would throw
     * UninitializedPropertyAccessException for this lateinit property.
     */
    private lateinit var disputeIssuingModel: DisputeIssuingModel
    private var cardId: String = ""
    /**
     * Starts as the key of the first row of productTypeList and changes only through the
     * product-type list callback.
     */
    private lateinit var selectedProductType: String
    /**
     * Starts as the key of the first row of prepareDisputeInfoList and is compared against the
     * string resources in the save handler to choose which fields to validate and send.
     */
    private lateinit var selectedDisputeType: String
    private lateinit var imgBack: ImageView
    private lateinit var mainNestedScrollView: NestedScrollView
    private lateinit var spinnerProofOfOriginal: Spinner
    /**
     * Picked through cardUploadFile and sent as the "additional_documentation" part. It stays null
     * until a pick succeeds and is added to the upload only when non-null.
     */
    private var additionalFile: File? = null
    /**
     * Picked through cardUploadFileDuplicateCharge and sent under a part named by
     * selectedEvidenceType. It is only set when that card was the one activated before the picker
     * opened.
     */
    private var duplicateFile: File? = null
    /**
     * Row index of the chosen dispute type. The product-type callback only relabels the return
     * fields when this is 3, the "Not as described" row.
     */
    private var mainSelectedDisputeIndex: Int = 0

    /**
     * Set to the successful key in initReturnStatusAdapter. Both return-status lists write it, so
     * the value sent is whichever list was tapped last.
     */
    private var returnStatus: String = ""
    /**
     * Set to "compliant_to_policy" in initPolicyComplianceAdapter. The Previously Cancelled save
     * turns it into a boolean that is true unless the key is "no_policy".
     */
    private var policyCompliace: String = ""

    private lateinit var disputeSelectionAdapter: DisputeSelectionAdapter
    private lateinit var disputeReturnStatusAdapter: DisputeSelectionAdapter
    private lateinit var disputeReturnStatusPreviouslyCancelledAdapter: DisputeSelectionAdapter
    private lateinit var policyComplianceAdapter: DisputeSelectionAdapter
    private lateinit var disputeSelectionNotReceivedAdapter: DisputeSelectionAdapter

    /**
     * Key of the spinner row that is selected. It is used both as a model field and as the
     * multipart part name for duplicateFile.
     */
    private var selectedEvidenceType: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dispute_issuing)
        initViews()
    }


    /**
     * Reads the intent extras, sets the default selections and binds every view, then wires
     * listeners and adapters. The adapters must come after binding because prepareDisputeInfoList
     * calls showHideViewAsPerSelection, which sets visibility on the bound section layouts.
     */
    private fun initViews() {
        // Validators.isNullOrEmpty decides whether the extra is taken. Otherwise cardId is set to
        // an empty string instead of null, so the model always receives a non-null card id.
        cardId = if (!Validators.isNullOrEmpty(intent.getStringExtra("cardId"))) {
            intent.getStringExtra("cardId")!!
        } else {
            ""
        }
        // Gson returns null for a null JSON string, so a missing extra leaves the model null until
        // the first save reads it.
        issuingAuthorizationModel = Gson().fromJson(
            intent.getStringExtra("issuing_authorization_model"),
            IssuingAuthorizationModel::class.java
        )
        // The dialog is created once and reused for every upload attempt.
        progressDialog = CommonFunctions.customProgressDialog(this, "Loading...")
        // These defaults must match the keys of the first rows in productTypeList and
        // prepareDisputeInfoList, because no callback runs until the user taps a row.
        selectedProductType = getString(R.string.merchandise)
        selectedDisputeType = getString(R.string.fraudulent)
        spinnerProofOfOriginal = findViewById(R.id.spinnerProofOfOriginal)
        tvAttemptedReturnDateValue = findViewById(R.id.tvAttemptedReturnDateValue)
        llAttemptedReturnDate = findViewById(R.id.llAttemptedReturnDate)
        constDuplicateCharge = findViewById(R.id.constDuplicateCharge)
        constNotReceived = findViewById(R.id.constNotReceived)
        constPreviousCancelled = findViewById(R.id.constPreviousCancelled)
        constOthers = findViewById(R.id.constOthers)
        constNotAsDescribed = findViewById(R.id.constNotAsDescribed)
        cardUploadFile = findViewById(R.id.cardUploadFile)
        cardUploadFileDuplicateCharge = findViewById(R.id.cardUploadFileDuplicateCharge)
        tvDate = findViewById(R.id.tvDate)
        tvUploadFileDuplicateCharge = findViewById(R.id.tvUploadFileDuplicateCharge)
        txtSave = findViewById(R.id.txtSave)
        tvFileName = findViewById(R.id.tvFileName)
        tvExpectedDateTitle = findViewById(R.id.tvExpectedDateTitle)
        tvReturnStatus = findViewById(R.id.tvReturnStatus)
        tvTransactionId = findViewById(R.id.tvTransactionId)
        etTransactionId = findViewById(R.id.etTransactionId)
        tvDateNotAsDescribed = findViewById(R.id.tvDateNotAsDescribed)
        tvReturnDateValue = findViewById(R.id.tvReturnDateValue)
        tvReturnDate = findViewById(R.id.tvReturnDate)
        tvReturnDescription = findViewById(R.id.tvReturnDescription)
        etExplanation = findViewById(R.id.etExplanation)
        etCancellation = findViewById(R.id.etCancellation)
        etDescription = findViewById(R.id.etDescription)
        etReturnDescription = findViewById(R.id.etReturnDescription)
        etProductDescription = findViewById(R.id.etProductDescription)
        etOthersDescription = findViewById(R.id.etOthersDescription)
        tvProductType = findViewById(R.id.tvProductType)
        tvCancellationDateValue = findViewById(R.id.tvCancellationDateValue)
        llDate = findViewById(R.id.llDate)
        mainNestedScrollView = findViewById(R.id.mainNestedScrollView)
        llCancellationDate = findViewById(R.id.llCancellationDate)
        llExpectedDate = findViewById(R.id.llExpectedDate)
        llReceivedDate = findViewById(R.id.llReceivedDate)
        llReturnDate = findViewById(R.id.llReturnDate)
        imgBack = findViewById(R.id.img_back)
        rvPolicyCompliance = findViewById(R.id.rvPolicyCompliance)
        rvDisputeSelection = findViewById(R.id.rvDisputeSelection)
        rvProductType = findViewById(R.id.rvProductType)
        rvReturnStatus = findViewById(R.id.rvReturnStatus)
        rvPreviousCancelledReturnStatus = findViewById(R.id.rvPreviousCancelledReturnStatus)
        // Each init call below builds one list and stores its adapter in a lateinit field. That
        // field is read inside the same adapter's click callback, which only runs after the
        // assignment.
        setListener()
        initDisputeAdapter()
        initNotReceivedDisputeAdapter()
        initPolicyComplianceAdapter()
        initReturnStatusAdapter()
        initPreviouslyCancelledReturnStatusAdapter()
        proofAdapter()
    }

    /**
     * Registers the save, date, back and upload handlers. Date handlers only write label text and
     * the shared calendar; the save handler reads those labels back as strings.
     */
    private fun setListener() {


        // Chooses a validation path by comparing selectedDisputeType with string resources. The
        // final else covers the "other" key and any key that matches none of the earlier branches.
        txtSave.setOnClickListener {
            // Each branch checks fields top to bottom and stops at the first empty one: it scrolls
            // to it, shows an inline error or a toast, and focuses text fields. The model is built
            // and sent only when every check passes, so one tap reports at most one missing field.
            if (selectedDisputeType == getString(R.string.fraudulent)) {
                if (etExplanation.text.isEmpty()) {
                    mainNestedScrollView.scrollTo(0, etExplanation.y.toInt())
                    etExplanation.error = "Please enter Explanation"
                    etExplanation.requestFocus()
                } else {
                    // DisputeIssuingModel is built from positional arguments, so the slot order
                    // matters. Here only the transaction id, card id, dispute type, explanation
                    // and product type are filled.
                    disputeIssuingModel = DisputeIssuingModel(
                        issuingAuthorizationModel?.transaction?.txn_id!!,
                        cardId,
                        null,
                        null,
                        selectedDisputeType,
                        etExplanation.text.toString(),
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        selectedProductType,
                        null,
                        null,
                        null,
                        null
                    )
                    disputeUploadApi()

                }

            } else if (selectedDisputeType == getString(R.string.not_received)) {
                // For example, an empty description with a picked date stops here; filling the
                // description and tapping again moves on to the date check.
                if (etDescription.text.isEmpty()) {
                    mainNestedScrollView.scrollTo(0, etDescription.y.toInt())
                    etDescription.error = "Please enter description"
                    etDescription.requestFocus()
                } else if (tvDate.text.isEmpty()) {
                    mainNestedScrollView.scrollTo(0, llDate.y.toInt())
                    ToastUtils.makeToast(
                        this,
                        "Please enter ${getString(R.string.expected_date)}"
                    )
                } else if (etExplanation.text.isEmpty()) {
                    mainNestedScrollView.scrollTo(0, etExplanation.y.toInt())
                    etExplanation.error = "Please enter Explanation"
                    etExplanation.requestFocus()
                } else {
                    // Adds the picked expected date and the description to the fields sent in the
                    // fraudulent case.
                    disputeIssuingModel = DisputeIssuingModel(
                        issuingAuthorizationModel?.transaction?.txn_id!!,
                        cardId,
                        null,
                        null,
                        selectedDisputeType,
                        etExplanation.text.toString(),
                        tvDate.text.toString(),
                        null,
                        null,
                        null,
                        null,
                        null,
                        etDescription.text.toString(),
                        null,
                        selectedProductType,
                        null,
                        null,
                        null,
                        null
                    )
                    disputeUploadApi()

                }
            } else if (selectedDisputeType == getString(R.string.duplicate)) {
                // Example: with "Cash receipt" chosen and no file picked, the second check fails.
                // With "Issuing transaction ID" chosen, no file is needed but etTransactionId must
                // be filled before the explanation is checked.
                if (selectedEvidenceType.isEmpty()) {
                    mainNestedScrollView.scrollTo(0, spinnerProofOfOriginal.y.toInt())
                    ToastUtils.makeToast(
                        this,
                        "Please ${getString(R.string.select_evidence_type)}"
                    )
                } else if (duplicateFile == null && selectedEvidenceType != "issuing_transaction_id") {
                    mainNestedScrollView.scrollTo(0, spinnerProofOfOriginal.y.toInt())
                    ToastUtils.makeToast(
                        this,
                        "Please ${getString(R.string.select_evidence_type)} file"
                    )
                } else if (selectedEvidenceType == "issuing_transaction_id" && etTransactionId.text.isEmpty()) {
                    mainNestedScrollView.scrollTo(0, etTransactionId.y.toInt())
                    etTransactionId.error = "Please enter transaction id"
                    etTransactionId.requestFocus()
                } else if (etExplanation.text.isEmpty()) {
                    mainNestedScrollView.scrollTo(0, etExplanation.y.toInt())
                    etExplanation.error = "Please enter Explanation"
                    etExplanation.requestFocus()
                } else {
                    // Sends the evidence type key and the typed transaction id; the file itself is
                    // attached later in disputeUploadApi under that same key.
                    disputeIssuingModel = DisputeIssuingModel(
                        issuingAuthorizationModel?.transaction?.txn_id!!,
                        cardId,
                        etDescription.text.toString(),
                        null,
                        selectedDisputeType,
                        etExplanation.text.toString(),
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        etTransactionId.text.toString(),
                        null,
                        selectedEvidenceType
                    )
                    disputeUploadApi()

                }


            } else if (selectedDisputeType == getString(R.string.merchandise_not_as_described)) {


                // The product type decides the labels of the shared return fields. With
                // merchandise they mean return date and return description; with a service they
                // mean cancellation date and cancellation reason, matching the relabelling in
                // initNotReceivedDisputeAdapter.
                if (selectedProductType == getString(R.string.merchandise)) {
                    if (tvDateNotAsDescribed.text.isEmpty()) {
                        mainNestedScrollView.scrollTo(0, llReceivedDate.y.toInt())
                        ToastUtils.makeToast(
                            this,
                            "Please select ${getString(R.string.received_date)}"
                        )
                    } else if (tvReturnDateValue.text.isEmpty()) {
                        mainNestedScrollView.scrollTo(0, llReturnDate.y.toInt())
                        // The toast names the attempted return date when the chosen return status
                        // is the merchant-rejected key, matching the label set in the
                        // return-status callbacks.
                        ToastUtils.makeToast(
                            this,
                            if (returnStatus == getString(R.string.merchant_rejected)) {
                                "Please select ${getString(R.string.attempted_return_date)}"
                            } else "Please select ${getString(R.string.return_date)}"
                        )
                    } else if (etReturnDescription.text.isEmpty()) {
                        mainNestedScrollView.scrollTo(0, etReturnDescription.y.toInt())
                        etReturnDescription.error =
                            "Please enter ${getString(R.string.return_description)}"
                        etReturnDescription.requestFocus()
                    } else if (etExplanation.text.isEmpty()) {
                        mainNestedScrollView.scrollTo(0, etExplanation.y.toInt())
                        etExplanation.error = "Please enter Explanation"
                        etExplanation.requestFocus()
                    } else {
                        // Sends the return description, the return date, the received date and
                        // returnStatus.
                        disputeIssuingModel = DisputeIssuingModel(
                            issuingAuthorizationModel?.transaction?.txn_id!!,
                            cardId,
                            null,
                            etReturnDescription.text.toString(),
                            selectedDisputeType,
                            etExplanation.text.toString(),
                            null,
                            null,
                            null,
                            null,
                            tvReturnDateValue.text.toString(),
                            tvDateNotAsDescribed.text.toString(),
                            null,
                            null,
                            null,
                            returnStatus,
                            null,
                            null,
                            null

                        )

                        disputeUploadApi()
                    }


                } else {
                    // The service path validates the same three views as the merchandise path, but
                    // its messages use the cancellation wording.
                    if (tvDateNotAsDescribed.text.isEmpty()) {
                        mainNestedScrollView.scrollTo(0, llReturnDate.y.toInt())
                        ToastUtils.makeToast(
                            this,
                            "Please select ${getString(R.string.received_date)}"
                        )
                    } else if (tvReturnDateValue.text.isEmpty()) {
                        mainNestedScrollView.scrollTo(0, llReturnDate.y.toInt())
                        ToastUtils.makeToast(
                            this,
                            "Please select ${getString(R.string.cancellation_date)}"
                        )
                    } else if (etReturnDescription.text.isEmpty()) {
                        mainNestedScrollView.scrollTo(0, etReturnDescription.y.toInt())
                        etReturnDescription.error =
                            "Please enter ${getString(R.string.cancellation_reason)}"
                        etReturnDescription.requestFocus()
                    } else if (etExplanation.text.isEmpty()) {
                        mainNestedScrollView.scrollTo(0, etExplanation.y.toInt())
                        etExplanation.error = "Please enter Explanation"
                        etExplanation.requestFocus()
                    } else {
                        // Places the same views into different slots than the merchandise path:
                        // the return-date label goes in as the cancellation date and the
                        // description as the cancellation reason.
                        disputeIssuingModel = DisputeIssuingModel(
                            issuingAuthorizationModel?.transaction?.txn_id!!,
                            cardId,

                            null,
                            null,
                            selectedDisputeType,
                            etExplanation.text.toString(),
                            null,
                            tvReturnDateValue.text.toString(),
                            etReturnDescription.text.toString(),
                            null,
                            null,
                            tvDateNotAsDescribed.text.toString(),
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null
                        )

                        disputeUploadApi()
                    }
                }

            } else if (selectedDisputeType == getString(R.string.canceled)) {
                // Previously Cancelled needs a product description, three dates, a cancellation
                // reason and the explanation, checked in that order.
                if (etProductDescription.text.isEmpty()) {
                    mainNestedScrollView.scrollTo(0, etProductDescription.y.toInt())
                    etProductDescription.error =
                        "Please enter ${getString(R.string.product_description)}"
                    etProductDescription.requestFocus()
                } else if (tvExpectedDateTitle.text.isEmpty()) {
                    mainNestedScrollView.scrollTo(0, llExpectedDate.y.toInt())
                    ToastUtils.makeToast(
                        this,
                        "Please select ${getString(R.string.expected_date)}"
                    )
                } else if (tvAttemptedReturnDateValue.text.isEmpty()) {
                    mainNestedScrollView.scrollTo(0, llReturnDate.y.toInt())
                    ToastUtils.makeToast(
                        this,
                        "Please select ${getString(R.string.attempted_return_date)}"
                    )
                } else if (tvCancellationDateValue.text.isEmpty()) {
                    mainNestedScrollView.scrollTo(0, llCancellationDate.y.toInt())
                    ToastUtils.makeToast(
                        this,
                        "Please select ${getString(R.string.cancellation_date)}"
                    )
                } else if (etCancellation.text.isEmpty()) {
                    mainNestedScrollView.scrollTo(0, etCancellation.y.toInt())
                    etCancellation.error =
                        "Please enter ${getString(R.string.cancellation_reason)}"
                    etCancellation.requestFocus()
                } else if (etExplanation.text.isEmpty()) {
                    mainNestedScrollView.scrollTo(0, etExplanation.y.toInt())
                    etExplanation.error = "Please enter Explanation"
                    etExplanation.requestFocus()
                } else {
                    // The policy argument is a computed boolean. The default "compliant_to_policy"
                    // gives true, and tapping "No Policy" gives false.
                    disputeIssuingModel = DisputeIssuingModel(
                        issuingAuthorizationModel?.transaction?.txn_id!!,
                        cardId,
                        null,
                        null,
                        selectedDisputeType,
                        etExplanation.text.toString(),
                        tvExpectedDateTitle.text.toString(),
                        tvCancellationDateValue.text.toString(),
                        null,
                        null,
                        tvAttemptedReturnDateValue.text.toString(),
                        null,
                        etProductDescription.text.toString(),
                        etCancellation.text.toString(),
                        selectedProductType,
                        returnStatus,
                        null,
                        policyCompliace != "no_policy",
                        null

                    )

                    disputeUploadApi()
                }


            } else {
                // Fallback for the Other dispute type: it needs a description and an explanation.
                if (etOthersDescription.text.isEmpty()) {
                    mainNestedScrollView.scrollTo(0, etOthersDescription.y.toInt())
                    etOthersDescription.error =
                        "Please enter ${getString(R.string.product_description)}"
                    etOthersDescription.requestFocus()
                } else if (etExplanation.text.isEmpty()) {
                    mainNestedScrollView.scrollTo(0, etExplanation.y.toInt())
                    etExplanation.error = "Please enter Explanation"
                    etExplanation.requestFocus()
                } else {
                    disputeIssuingModel = DisputeIssuingModel(
                        issuingAuthorizationModel?.transaction?.txn_id!!,
                        cardId,
                        null,
                        null,
                        selectedDisputeType,
                        etExplanation.text.toString(),
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        etOthersDescription.text.toString(),
                        null,
                        selectedProductType,
                        null,
                        null,
                        null,
                        null
                    )
                    disputeUploadApi()

                }
            }
        }

        // DatePicker months are zero-based, and Calendar.set takes the same zero-based month, so
        // the picked day passes through unchanged before being formatted as yyyy-MM-dd.
        llCancellationDate.setOnClickListener {
            val dp = DatePickerDialog(
                this@DisputeIssuing, { _,
                                       year,
                                       month,
                                       day ->

                    fromDay = day
                    fromMonth = month
                    fromYear = year
                    calendar.set(year, month, day)
                    tvCancellationDateValue.text =
                        CommonFunctions.formatMiliToDesireFormat(
                            calendar.timeInMillis,
                            "yyyy-MM-dd"
                        )
                },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            // Caps the picker at the current moment, so a day after today cannot be chosen.
            dp.datePicker.maxDate = Calendar.getInstance().timeInMillis
            dp.show()
        }
        // Sets the expected date that the Previously Cancelled save sends, using the same shared
        // calendar and today cap.
        llExpectedDate.setOnClickListener {
            val dp = DatePickerDialog(
                this@DisputeIssuing, { _,
                                       year,
                                       month,
                                       day ->

                    fromDay = day
                    fromMonth = month
                    fromYear = year
                    calendar.set(year, month, day)
                    tvExpectedDateTitle.text =
                        CommonFunctions.formatMiliToDesireFormat(
                            calendar.timeInMillis,
                            "yyyy-MM-dd"
                        )
                },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            dp.datePicker.maxDate = Calendar.getInstance().timeInMillis
            dp.show()
        }
        // Fills tvDate, the expected date that the Not Received save requires.
        llDate.setOnClickListener {
            val dp = DatePickerDialog(
                this@DisputeIssuing, { _,
                                       year,
                                       month,
                                       day ->

                    fromDay = day
                    fromMonth = month
                    fromYear = year
                    calendar.set(year, month, day)
                    tvDate.text =
                        CommonFunctions.formatMiliToDesireFormat(
                            calendar.timeInMillis,
                            "yyyy-MM-dd"
                        )
                },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            dp.datePicker.maxDate = Calendar.getInstance().timeInMillis
            dp.show()
        }
        llReceivedDate.setOnClickListener {
            // Resets the shared calendar so this picker opens on today rather than on a day left
            // by another picker.
            calendar = Calendar.getInstance()
            // The received date cannot be after an already chosen return date
            var minDate: Calendar? = null
            if (tvReturnDateValue.text.isNotEmpty()) {
                minDate = Calendar.getInstance()
                minDate.time = CommonFunctions.convertStringDateToDate(
                    tvReturnDateValue.text.toString(),
                    "yyyy-MM-dd"
                )!!
            }

            val dp = DatePickerDialog(
                this@DisputeIssuing, { _,
                                       year,
                                       month,
                                       day ->


                    fromDay = day
                    fromMonth = month
                    fromYear = year
                    calendar.set(year, month, day)
                    tvDateNotAsDescribed.text =
                        CommonFunctions.formatMiliToDesireFormat(
                            calendar.timeInMillis,
                            "yyyy-MM-dd"
                        )
                },

                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            // With a return date already chosen, the upper bound becomes that date instead of
            // today. For example, if the return date is three days ago, the received-date picker
            // stops three days ago.
            if (minDate != null) {
                dp.datePicker.maxDate = minDate.timeInMillis
            } else {
                dp.datePicker.maxDate = Calendar.getInstance().timeInMillis
            }

            dp.show()
        }

        // Fills the attempted return date that the Previously Cancelled save requires.
        llAttemptedReturnDate.setOnClickListener {
            val dp = DatePickerDialog(
                this@DisputeIssuing, { _,
                                       year,
                                       month,
                                       day ->

                    fromDay = day
                    fromMonth = month
                    fromYear = year
                    calendar.set(year, month, day)
                    tvAttemptedReturnDateValue.text =
                        CommonFunctions.formatMiliToDesireFormat(
                            calendar.timeInMillis,
                            "yyyy-MM-dd"
                        )
                },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            dp.datePicker.maxDate = Calendar.getInstance().timeInMillis
            dp.show()
        }
        // The received date set in llReceivedDate's picker becomes this picker's lower bound, and
        // today stays the upper bound.
        llReturnDate.setOnClickListener {
            // The return date cannot be before an already chosen received date
            var minDate: Calendar? = null
            if (tvDateNotAsDescribed.text.isNotEmpty()) {
                minDate = Calendar.getInstance()
                minDate.time = CommonFunctions.convertStringDateToDate(
                    tvDateNotAsDescribed.text.toString(),
                    "yyyy-MM-dd"
                )!!
            }
            // Reset after minDate is read so the picker opens on today regardless of earlier
            // picks.
            calendar = Calendar.getInstance()
            val dp = DatePickerDialog(
                this@DisputeIssuing, { _,
                                       year,
                                       month,
                                       day ->

                    fromDay = day
                    fromMonth = month
                    fromYear = year
                    calendar.set(year, month, day)
                    tvReturnDateValue.text =
                        CommonFunctions.formatMiliToDesireFormat(
                            calendar.timeInMillis,
                            "yyyy-MM-dd"
                        )

                },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            if (minDate != null) {
                dp.datePicker.minDate = minDate.timeInMillis
            }
            dp.datePicker.maxDate = Calendar.getInstance().timeInMillis
            dp.show()
        }
        // Leaves without saving and discards all entered data.
        imgBack.setOnClickListener { finish() }


        // The activated flags record which card started the pick. onActivityResult reads
        // cardUploadFileDuplicateCharge.isActivated to decide which File field gets the result, so
        // both flags are set before the picker opens.
        cardUploadFileDuplicateCharge.setOnClickListener {
            try {
                cardUploadFile.isActivated = false
                cardUploadFileDuplicateCharge.isActivated = true
                pickImage()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        cardUploadFile.setOnClickListener {
            try {
                cardUploadFile.isActivated = true
                cardUploadFileDuplicateCharge.isActivated = false
                pickImage()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Opens the ImagePicker library with cropping, a 1024 KB compression target and a 1080x1080
     * result cap. The result comes back through onActivityResult under
     * Constants.CODE_IMAGE_PICKER.
     */
    private fun pickImage() {
        ImagePicker.with(this)
            .crop()
            .compress(1024)
            .maxResultSize(1080, 1080)
            .start(Constants.CODE_IMAGE_PICKER)
    }

    /**
     * Builds the six dispute-type rows. A tap records the row index and key, marks only the tapped
     * row as selected, redraws the list and swaps the visible form section.
     */
    private fun initDisputeAdapter() {
        val disputeInfoList = prepareDisputeInfoList()
        disputeSelectionAdapter =
            DisputeSelectionAdapter(this,
                disputeInfoList,
                { selection: DisputeSelectionModel, position: Int ->
                    mainSelectedDisputeIndex = position
                    selectedDisputeType = selection.key
                    // Selection is matched by title, so two rows with the same title would both be
                    // marked selected.
                    for (i in disputeSelectionAdapter.disputeHeaderList.indices) {
                        val selectedDispute =
                            (disputeSelectionAdapter.disputeHeaderList[i]) as DisputeSelectionModel
                        selectedDispute.setSelected(
                            (disputeSelectionAdapter.disputeHeaderList[i] as
                                    DisputeSelectionModel).title == selection.title
                        )
                    }
                    disputeSelectionAdapter.notifyDataSetChanged()
                    showHideViewAsPerSelection(position)
                })
        rvDisputeSelection.adapter = disputeSelectionAdapter
    }

    /**
     * Hides every section and shows the product-type list first, then reveals what the given index
     * needs. Because of this reset, switching types never leaves two sections visible at once.
     */
    private fun showHideViewAsPerSelection(position: Int) {
        constDuplicateCharge.visibility = View.GONE
        constNotReceived.visibility = View.GONE
        constNotAsDescribed.visibility = View.GONE
        constOthers.visibility = View.GONE
        constPreviousCancelled.visibility = View.GONE
        rvProductType.visibility = View.VISIBLE
        tvProductType.visibility = View.VISIBLE
        // Indexes follow the row order of prepareDisputeInfoList: 0 Fraudulent, 1 Not Received, 2
        // Duplicate Charge, 3 Not As Described, 4 Previously Cancelled, and any other index shows
        // the Other section.
        when (position) {
            0 -> {
                //Fraudulent

                rvProductType.visibility = View.GONE
                tvProductType.visibility = View.GONE
            }
            1 -> {
                //Not Received
                constNotReceived.visibility = View.VISIBLE

            }
            2 -> {
                //Duplicate Charge
                constDuplicateCharge.visibility = View.VISIBLE
                rvProductType.visibility = View.GONE
                tvProductType.visibility = View.GONE

            }
            3 -> {
                //Not As Described
                constNotAsDescribed.visibility = View.VISIBLE
            }
            4 -> {
                //Previously cancelled
                constPreviousCancelled.visibility = View.VISIBLE
            }
            else -> {
                //Other
                constOthers.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The compliance default is written before the adapter exists, so a save without a tap still
     * sends true for the policy flag.
     */
    private fun initPolicyComplianceAdapter() {
        val disputeInfoList = policyComplianceList()
        policyCompliace = "compliant_to_policy"
        policyComplianceAdapter =
            DisputeSelectionAdapter(this,
                disputeInfoList,
                { selection: DisputeSelectionModel, position: Int ->
                    policyCompliace = selection.key
                    for (i in policyComplianceAdapter.disputeHeaderList.indices) {
                        val selectedDispute =
                            (policyComplianceAdapter.disputeHeaderList[i]) as DisputeSelectionModel
                        selectedDispute.setSelected(
                            (policyComplianceAdapter.disputeHeaderList[i] as
                                    DisputeSelectionModel).title == selection.title
                        )
                    }
                    policyComplianceAdapter.notifyDataSetChanged()

                })
        rvPolicyCompliance.adapter = policyComplianceAdapter
    }

    /**
     * One product-type list is shared by every dispute section. A tap stores its key, and only
     * while Not As Described is chosen does it relabel the return fields for merchandise (row 0)
     * or a service.
     */
    private fun initNotReceivedDisputeAdapter() {
        val disputeInfoList = productTypeList()
        disputeSelectionNotReceivedAdapter =
            DisputeSelectionAdapter(this,
                disputeInfoList,
                { selection: DisputeSelectionModel, position: Int ->
                    selectedProductType = selection.key
                    for (i in disputeSelectionNotReceivedAdapter.disputeHeaderList.indices) {
                        val selectedDispute =
                            (disputeSelectionNotReceivedAdapter.disputeHeaderList[i]) as DisputeSelectionModel
                        selectedDispute.setSelected(
                            (disputeSelectionNotReceivedAdapter.disputeHeaderList[i] as
                                    DisputeSelectionModel).title == selection.title
                        )
                    }
                    disputeSelectionNotReceivedAdapter.notifyDataSetChanged()
                    // Relabelling happens only on a tap. Switching to Not As Described after
                    // picking a service keeps the labels from the last relabel.
                    if (mainSelectedDisputeIndex == 3) {
                        if (position == 0) {
                            tvReturnStatus.visibility = View.VISIBLE
                            rvReturnStatus.visibility = View.VISIBLE
                            tvReturnDate.text = getString(R.string.return_date)
                            tvReturnDescription.text =
                                getString(R.string.return_description)
                            etReturnDescription.hint = getString(R.string.return_description)
                        } else {
                            tvReturnStatus.visibility = View.GONE
                            rvReturnStatus.visibility = View.GONE
                            tvReturnDate.text = getString(R.string.cancellation_date)
                            tvReturnDescription.text =
                                getString(R.string.cancellation_reason)
                            etReturnDescription.hint = getString(R.string.cancellation_reason)
                        }
                    }
                })
        rvProductType.adapter = disputeSelectionNotReceivedAdapter
    }


    /**
     * Return status starts at the successful key, and a tap stores the tapped row's key.
     */
    private fun initReturnStatusAdapter() {
        returnStatus = getString(R.string.successful)
        val disputeInfoList = productReturnStatusList()
        disputeReturnStatusAdapter =
            DisputeSelectionAdapter(this,
                disputeInfoList,
                { selection: DisputeSelectionModel, position: Int ->
                    returnStatus = selection.key
                    // Row 0 is "Returned", which shows a return-date label; the other row is
                    // "Rejected", which shows the attempted-return-date label.
                    if (position == 0) {
                        tvReturnDate.text = getString(R.string.return_date)
                    } else {
                        tvReturnDate.text = getString(R.string.attempted_return_date)
                    }
                    for (i in disputeReturnStatusAdapter.disputeHeaderList.indices) {
                        val selectedDispute =
                            (disputeReturnStatusAdapter.disputeHeaderList[i]) as DisputeSelectionModel
                        selectedDispute.setSelected(
                            (disputeReturnStatusAdapter.disputeHeaderList[i] as
                                    DisputeSelectionModel).title == selection.title
                        )
                    }

                    disputeReturnStatusAdapter.notifyDataSetChanged()

                })
        rvReturnStatus.adapter = disputeReturnStatusAdapter
    }



    /**
     * Picking a row here sets returnStatus, the return-date label and the highlight.
     */
    private fun initPreviouslyCancelledReturnStatusAdapter() {
        // Builds its own copy of the return-status rows, so highlighting here does not change the
        // other list. Both lists still write the same returnStatus and tvReturnDate.
        val disputeInfoList = productReturnStatusList()
        disputeReturnStatusPreviouslyCancelledAdapter =
            DisputeSelectionAdapter(this,
                disputeInfoList,
                { selection: DisputeSelectionModel, position: Int ->
                    returnStatus = selection.key
                    if (position == 0) {
                        tvReturnDate.text = getString(R.string.return_date)
                    } else {
                        tvReturnDate.text = getString(R.string.attempted_return_date)
                    }
                    for (i in disputeReturnStatusPreviouslyCancelledAdapter.disputeHeaderList.indices) {
                        val selectedDispute =
                            (disputeReturnStatusPreviouslyCancelledAdapter.disputeHeaderList[i]) as DisputeSelectionModel
                        selectedDispute.setSelected(
                            (disputeReturnStatusPreviouslyCancelledAdapter.disputeHeaderList[i] as
                                    DisputeSelectionModel).title == selection.title
                        )
                    }
                    disputeReturnStatusPreviouslyCancelledAdapter.notifyDataSetChanged()

                })
        rvPreviousCancelledReturnStatus.adapter = disputeReturnStatusPreviouslyCancelledAdapter
    }

    /**
     * Fills the evidence spinner from proofOfOriginal and shows or hides the file-upload card or
     * the transaction-id input depending on the chosen row.
     */
    private fun proofAdapter() {
        val list: ArrayList<TransactionReasonModel> = proofOfOriginal()
        val adapter = TransactionReasonAdapter(this, list)
        adapter.setDropDownViewResource(R.layout.spinner_item)
        spinnerProofOfOriginal.onItemSelectedListener =
            (object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?, position: Int, id: Long
                ) {
                    // The list order fixes the positions: 0 is the prompt row, 3 is "Issuing
                    // transaction ID", and 1, 2 and 4 are document types that need a file.
                    selectedEvidenceType = list[position].id
                    if (position == 0) {
                        cardUploadFileDuplicateCharge.visibility = View.GONE
                    } else if (position == 3) {
                        cardUploadFileDuplicateCharge.visibility = View.GONE
                        tvUploadFileDuplicateCharge.visibility = View.GONE
                        etTransactionId.visibility = View.VISIBLE
                        tvTransactionId.visibility = View.VISIBLE
                    } else {
                        tvTransactionId.visibility = View.GONE
                        etTransactionId.visibility = View.GONE
                        tvUploadFileDuplicateCharge.visibility = View.VISIBLE
                        cardUploadFileDuplicateCharge.visibility = View.VISIBLE
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            })
        // The adapter is assigned after the listener, so the listener is already in place when the
        // spinner reports its first selection.
        spinnerProofOfOriginal.adapter = adapter
    }


    /**
     * Shows the progress dialog and posts disputeIssuingModel as multipart parameters to
     * ApiEndPoints.ISSUING_LOAD, with any picked files as extra parts. Success sets a refresh flag
     * and closes the screen; failure dismisses the dialog and shows a snackbar.
     */
    private fun disputeUploadApi() {
        try {

            progressDialog?.show()

            // Logs the endpoint and the full model as JSON at error level.
            Log.e("disputeIssuingModel", "path is ${ApiEndPoints.ISSUING_LOAD} disputeIssuingModel " + Gson().toJson(disputeIssuingModel))
            AndroidNetworking.upload(ApiEndPoints.ISSUING_LOAD)
                .addMultipartParameter(disputeIssuingModel)
                .also { request ->
                    additionalFile?.let {
                        // The additional document always uses the fixed part name
                        // "additional_documentation".
                        request.addMultipartFile(
                            "additional_documentation",
                            it
                        )
                    }
                    // The part name is the evidence type key, for example "cash_receipt". A file
                    // picked before the spinner moved to "Issuing transaction ID" stays in
                    // duplicateFile and is still attached.
                    duplicateFile?.let {
                        request.addMultipartFile(
                            selectedEvidenceType,
                            it
                        )
                    }
                }
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    // Any response the library delivers here counts as success. The flag set below
                    // lets another screen refresh when it resumes.
                    override fun onResponse(response: JSONObject) {
                        try {
                            progressDialog?.dismiss()
                            Log.e("anErroranError", "response $response")
                            ToastUtils.makeToast(
                                this@DisputeIssuing,
                                "Dispute created successfully"
                            )
                            MyApp.getInstance().myPreferences.setRefreshOnResume(true)
                            finish()
                        } catch (e: JsonSyntaxException) {
                            e.printStackTrace()
                        }
                    }

                    // Only status 400 is read as an ApiError so its message can be shown. Every
                    // other failure code shows a generic snackbar over the scroll view.
                    override fun onError(anError: ANError) {
                        try {
                            anError.printStackTrace()
                            Log.e("anErroranError", "anError ${anError.errorBody}")
                            progressDialog?.dismiss()
                            val errorCode: Int = anError.errorCode
                            if (errorCode == 400) {
                                val error: ApiError =
                                    anError.getErrorAsObject(
                                        ApiError::class.java
                                    )

                                CommonFunctions.showSnackBar(
                                    this@DisputeIssuing,
                                    mainNestedScrollView,
                                    error.message
                                )
                            } else {
                                CommonFunctions.showSnackBar(
                                    this@DisputeIssuing,
                                    mainNestedScrollView, "Unknown Error"
                                )
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }

                })

        } catch (e: Exception) {
            e.printStackTrace()

        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Only a successful pick with data is taken; a failed one keeps the earlier file.
            // toFile() only accepts a file-scheme URI and throws IllegalArgumentException for any
            // other scheme, which the catch below absorbs.
            if (requestCode == Constants.CODE_IMAGE_PICKER && resultCode == RESULT_OK && data != null) {
                // Routes the picked file by which card was activated in its click handler. When
                // neither card set the duplicate flag, the file goes to the additional-document
                // slot.
                if (!cardUploadFileDuplicateCharge.isActivated) {
                    tvFileName.text = data.data?.toFile()?.name
                    additionalFile = data.data?.toFile()
                } else {
                    tvUploadFileDuplicateCharge.text = data.data?.toFile()?.name
                    duplicateFile = data.data?.toFile()
                }
                Log.e("Fileselected", "jsjss " + data.data?.toFile()?.name)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Row order defines the indexes used by showHideViewAsPerSelection and the
     * mainSelectedDisputeIndex == 3 check, so inserting or reordering rows shifts which section
     * each row opens. The keys are the string resources that the save handler compares against.
     */
    private fun prepareDisputeInfoList(): ArrayList<DisputeSelectionModel> {
        val disputeList = ArrayList<DisputeSelectionModel>()
        disputeList.add(
            DisputeSelectionModel(
                "Fraudulent",
                "Cardholder did not make this purchase. Please cancel and replace the card if you think it has been compromised.",
                getString(R.string.fraudulent),
                true
            )
        )

        disputeList.add(
            DisputeSelectionModel(
                "Not Received",
                "Goods were never received, were delivered to the wrong location, or a service was never rendered.",
                getString(R.string.not_received)
            )
        )

        disputeList.add(
            DisputeSelectionModel(
                "Duplicate Charge",
                "More than one charge was made for this purchase.",
                getString(R.string.duplicate)
            )
        )

        disputeList.add(
            DisputeSelectionModel(
                "Not as described",
                "The goods or services were not to the expected standard or were different than advertised.",

                getString(R.string.merchandise_not_as_described)
            )
        )
        disputeList.add(
            DisputeSelectionModel(
                "Previously Cancelled",
                "The goods or services were appropriately cancelled, but charges remain.",
                getString(R.string.canceled)
            )
        )
        disputeList.add(
            DisputeSelectionModel(
                "Other",
                "The dispute is not captured by any of the other categories. Examples: merchandise received was counterfeit or the incorrect amount was charged",
                getString(R.string.other)
            )
        )
        // Side effect: sets the initial visibility to the Fraudulent layout, matching the default
        // selectedDisputeType set in initViews.
        showHideViewAsPerSelection(0)
        return disputeList
    }

    /**
     * Row 0 must stay "Returned", because both return-status callbacks pick the label by position
     * 0.
     */
    private fun productReturnStatusList(): ArrayList<DisputeSelectionModel> {
        val disputeList = ArrayList<DisputeSelectionModel>()
        disputeList.add(
            DisputeSelectionModel(
                "Returned",
                "The merchant received the return.",
                getString(R.string.successful),
                true
            )
        )

        disputeList.add(
            DisputeSelectionModel(
                "Rejected",
                "The merchant acknowledged, but did not accept the return.",
                getString(R.string.merchant_rejected)
            )
        )

        return disputeList
    }

    /**
     * Row 0 must stay merchandise, because the product-type callback treats position 0 as
     * merchandise and its key is the default selectedProductType.
     */
    private fun productTypeList(): ArrayList<DisputeSelectionModel> {
        val disputeList = ArrayList<DisputeSelectionModel>()
        disputeList.add(
            DisputeSelectionModel(
                "Merchandise",
                "Anything that was delivered or shipped to yourself or the cardholder. For example: electronics, office supplies.",
                getString(R.string.merchandise),
                true
            )
        )

        disputeList.add(
            DisputeSelectionModel(
                "Offline Services",
                "Labour and assistance provided on-location or remotely, digital products or events purchases. For example: flights, conferences, consulting fees, etc.",
                getString(R.string.service)
            )
        )

        return disputeList
    }

    /**
     * Keys here are literal strings; the save handler compares against "no_policy" directly.
     */
    private fun policyComplianceList(): ArrayList<DisputeSelectionModel> {
        val disputeList = ArrayList<DisputeSelectionModel>()
        disputeList.add(
            DisputeSelectionModel(
                "Compliant to policy",
                "Cancellation complied with merchant's policy",
                "compliant_to_policy",
                true
            )
        )

        disputeList.add(
            DisputeSelectionModel(
                "No Policy",
                "Merchant did not provide cancellation policy for purchase",
                "no_policy"
            )
        )

        return disputeList
    }


    /**
     * Ids double as evidence keys and multipart part names. Position 3 must stay
     * "issuing_transaction_id", because the spinner listener swaps in the transaction-id input by
     * position while the save checks compare against this id.
     */
    private fun proofOfOriginal(): ArrayList<TransactionReasonModel> {
        val list: ArrayList<TransactionReasonModel> = ArrayList()
        list.add(
            TransactionReasonModel(
                "",
                getString(R.string.select_evidence_type)
            )
        )
        list.add(
            TransactionReasonModel(
                "cash_receipt",
                "Cash receipt"
            )
        )
        list.add(
            TransactionReasonModel(
                "check_image",
                "Check image"
            )
        )
        list.add(
            TransactionReasonModel(
                "issuing_transaction_id",
                "Issuing transaction ID"
            )
        )
        list.add(
            TransactionReasonModel(
                "card_statement",
                "Card statement"
            )
        )
        return list
    }

}
