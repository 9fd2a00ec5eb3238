/*
 * Shows a bottom sheet with the details of one issuing authorization and lets the user copy its id
 * or open a dispute. getInstance packs the model's JSON, the card number and the card id into the
 * arguments. The manageIntents override reads them back from intentExtrasData and rebuilds the
 * model with Gson. Then onViewCreated calls initView, initView calls setData, and setData calls
 * setListener. setData reads issuingAuthorizationModel directly, so manageIntents must have found
 * the "issuing_authorization_model" key before the view is created.
 */
package com.alrovik.partner1.fragments;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.alrovik.partner.R;
import com.alrovik.partner1.activities.DisputeIssuing;
import com.alrovik.partner.base.BaseBottomSheet;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.interfaces.DialogDismissListener;
import com.alrovik.partner1.models.IssuingAuthorizationModel;
import com.alrovik.partner.utils.ToastUtils;

@SuppressLint("SetTextI18n")
public class ViewIssuingTransaction extends BaseBottomSheet {
    private CardView cardDispute;
    private ImageView imgClose;
    private DialogDismissListener dialogDismissListener;
    TextView txtTransactionIdValue, txtLast4Value,txtDateValue,txtStatusValue,txtDescriptionValue;
    /**
     * card_number is displayed in the last-4 field and, together with cardId, forwarded unchanged
     * to the dispute screen.
     */
    String card_number,cardId;
    /**
     * Rebuilt from JSON in manageIntents; a null transaction inside it decides both the id source
     * and whether disputes are offered.
     */
    private IssuingAuthorizationModel issuingAuthorizationModel;

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_transaction, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        cardDispute=view.findViewById(R.id.cardDispute);
        imgClose=view.findViewById(R.id.img_close);
        txtTransactionIdValue=view.findViewById(R.id.txtTransactionIdValue);
        txtLast4Value=view.findViewById(R.id.txtLast4Value);
        txtDateValue=view.findViewById(R.id.txtDateValue);
        txtStatusValue=view.findViewById(R.id.txtStatusValue);
        txtDescriptionValue=view.findViewById(R.id.txtDescriptionValue);
        setData();
    }

    private void setData() {
        // Uses the nested transaction's txn_id when a transaction is attached, and otherwise the
        // authorization's own txn_id.
        if(issuingAuthorizationModel.transaction!=null){
            txtTransactionIdValue.setText(issuingAuthorizationModel.transaction.txn_id);
        }else {
            txtTransactionIdValue.setText(issuingAuthorizationModel.txn_id);
        }
        // Puts the copy icon at the end (right) of the id text as a hint that tapping it copies.
        txtTransactionIdValue.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.baseline_content_copy_24,0);

        txtTransactionIdValue.setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies whatever the id view currently shows, so it always matches the id chosen
            // above.
            ClipData clip = ClipData.newPlainText("label", txtTransactionIdValue.getText());
            clipboard.setPrimaryClip(clip);
            ToastUtils.makeToast(requireContext(), "Text copied to clipboard");
        });
        txtLast4Value.setText(card_number);
        txtStatusValue.setText(issuingAuthorizationModel.status);
        txtDescriptionValue.setText(issuingAuthorizationModel.merchant_name);
        // created is appended with "000" as text before parsing, which multiplies it by 1000, so
        // seconds become milliseconds: 1234 becomes 1234000. A null created gives "null000", and
        // Long.parseLong throws NumberFormatException.
        txtDateValue.setText(CommonFunctions.formatMiliToDesireFormat(Long.parseLong(issuingAuthorizationModel.created+"000"),"dd MMM, hh:mm a"));
        setListener();
    }

    private void setListener() {
        imgClose.setOnClickListener(view -> dismiss());
        // Without a linked transaction the dispute card is hidden. Its click listener is still set
        // below, but a GONE view receives no taps.
        if(issuingAuthorizationModel.transaction==null){
            cardDispute.setVisibility(View.GONE);
        }
        cardDispute.setOnClickListener(view -> {

            // The sheet closes before DisputeIssuing starts, so it is not left open behind the new
            // screen.
            dismiss();
            Intent disputeIntent = new Intent(requireActivity(),DisputeIssuing.class);
            disputeIntent.putExtra("cardId",cardId);
            disputeIntent.putExtra("card_number",card_number);
            // The model is serialized to JSON again so DisputeIssuing receives it under the same
            // key names this sheet reads.
            disputeIntent.putExtra("issuing_authorization_model",new Gson().toJson(issuingAuthorizationModel));
            startActivity(disputeIntent);
        });
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
        // All three values are read only when the model key is present; otherwise the fields stay
        // null. When the key is present but the card extras are missing, String.valueOf turns a
        // null extra into the text "null".
        if(intentExtrasData.containsKey("issuing_authorization_model")){
            card_number= String.valueOf(intentExtrasData.get("card_number"));
            cardId= String.valueOf(intentExtrasData.get("cardId"));
            issuingAuthorizationModel=new Gson().fromJson(String.valueOf(intentExtrasData.get("issuing_authorization_model")),IssuingAuthorizationModel.class);
        }
    }

    /**
     * authorizationJson must be the Gson JSON of an IssuingAuthorizationModel. It is stored under the
     * key that manageIntents parses back into the model.
     */
    public static ViewIssuingTransaction getInstance(String authorizationJson,String card_number,String cardId) {
        ViewIssuingTransaction viewIssuingTransaction = new ViewIssuingTransaction();
        // These three keys must stay identical to the ones manageIntents reads, or the sheet opens
        // with null fields.
        Bundle b = new Bundle();
        b.putString("card_number", card_number);
        b.putString("issuing_authorization_model", authorizationJson);
        b.putString("cardId", cardId);
        viewIssuingTransaction.setArguments(b);
        return viewIssuingTransaction;
    }



}
