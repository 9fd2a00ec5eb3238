/*
 * Shows one issued payment card, received as JSON in the "issuing_obj" intent extra, with its
 * three latest transactions. It lets the user reveal the card's details, flip the card to show a
 * balance, block or unblock it, report it lost or stolen, and edit its spending limits. initViews
 * parses the card once into issuingCardListModel, which the dialogs and most requests then read.
 * selectedCard is pointed at that object by initViews and the manage-card dialogs, so state
 * changes show through both fields. Each server action shows progressDialog, sends an
 * AndroidNetworking request and, in the callback, dismisses it and updates views, treating HTTP
 * 401 or 403 as an ended session. Dialogs are built in code from layout resources each time they
 * open; only txtFreezeCard and issuingSpendingLimitAdapter keep a dialog's objects in fields after
 * the method returns.
 */
package com.alrovik.partner1.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner1.adapters.CardOptionAdapter;
import com.alrovik.partner1.adapters.IssuingBankTransactionAdapter;
import com.alrovik.partner1.adapters.IssuingCardListAdapter;
import com.alrovik.partner1.adapters.IssuingSpendingLimitAdapter;
import com.alrovik.partner1.adapters.SpendingArrayAdapter;
import com.alrovik.partner.base.BaseActivity;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner1.fragments.ViewIssuingTransaction;
import com.alrovik.partner.interfaces.MoneyTextWatcher1;
import com.alrovik.partner.models.ApiError;
import com.alrovik.partner1.models.CardOptionModel;
import com.alrovik.partner1.models.CaxTonGetPinModel;
import com.alrovik.partner1.models.CaxTonSpendingModel;
import com.alrovik.partner1.models.FundingInstModel;
import com.alrovik.partner1.models.IssuingAuthorizationModel;
import com.alrovik.partner1.models.IssuingCardListModel;
import com.alrovik.partner1.models.IssuingSpendingLimitModel;
import com.alrovik.partner1.models.IssuingTransactionResponseModel;
import com.alrovik.partner.models.MerchantBusinesses;
import com.alrovik.partner1.models.SpendingLimitResponseModel;
import com.alrovik.partner1.models.WalletListModel;
import com.alrovik.partner.network.ApiEndPoints;
import com.alrovik.partner.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

/**
 * Relies on BaseActivity for the setXML and initViews hooks, the myApp reference and the shared
 * progressDialog. findViewById calls in initViews only find views if setXML has already set
 * R.layout.activity_card_detail as the content.
 */
public class IssuingCardListActivity extends BaseActivity {


    /**
     * Holds a one-item list containing issuingCardListModel. blockCard asks it to redraw a row
     * after a block toggle that started from that list.
     */
    private IssuingCardListAdapter issuingCardListAdapter;
    /**
     * Starts empty and is filled by fetchIssuingCardTransactionList with the three-item preview
     * page.
     */
    private IssuingBankTransactionAdapter issuingBankTransactionAdapter;

    /**
     * The view that getBalance scales horizontally to flip between the card face and the balance
     * face.
     */
    ConstraintLayout card_balance;
    /**
     * rv_card_list shows the single card, rv_transaction_list the transaction preview, and
     * rvOptionsCard the grid of card actions.
     */
    RecyclerView rv_card_list, rv_transaction_list, rvOptionsCard;
    /**
     * Receives the same balance text as txtAvaialbleBalanceValue when getBalance succeeds.
     */
    TextView txt_available_balance_value;
    TextView txtViewAll, tvNoteBank;
    /**
     * Shown in place of the transaction list when the preview page is empty or the request fails.
     */
    TextView txt_no_card;

    private RelativeLayout llFromDate, llToDate;
    private TextView tvFromDate, tvToDate, tvGetPin, tvBlock, tvActiveInActive, tvCardName, tvCardNumber, tvCardExpiry;
    private ImageView ivBack;
    /**
     * Interval id taken from the spending-limit spinner, one of the ids built in spendingLimitUI.
     * It stays an empty string until the spinner reports a selection.
     */
    String selectedInterval = "";

    /**
     * The two faces of the card view. The flip in getBalance and the view-balance option always
     * change them as a pair, one VISIBLE and the other GONE.
     */
    FrameLayout frameCard, frameViewBalance;
    /**
     * The balance label on the balance face; it gets the same text as txt_available_balance_value.
     */
    TextView txtAvaialbleBalanceValue;
    /**
     * Points at the label in the most recent manage-card dialog. It is null until that dialog has
     * opened once, which is why blockCard checks it before writing the new state.
     */
    TextView txtFreezeCard;
    /**
     * Adapter of the spending-limit dialog, replaced each time spendingLimitUI opens.
     */
    IssuingSpendingLimitAdapter issuingSpendingLimitAdapter;

    /**
     * fromCalendar and toCalendar hold the selected date range and also give the initial dates and
     * the bounds of the two date pickers. toCalendar starts at the current time.
     */
    private final Calendar fromCalendar = Calendar.getInstance();
    private final Calendar toCalendar = Calendar.getInstance();
    /**
     * Row of rv_card_list to redraw after blockCard succeeds, or -1 when the block request did not
     * start from that list and no row needs a refresh.
     */
    private int blockUnBlockPosition = -1;
    /**
     * These starting values are overwritten by updateViews during initViews, so the range on
     * screen starts 60 days before toCalendar.
     */
    private String fromDate = "2019-06-01";
    private String toDate = "2020-12-31";
    private String wallet_id = "";
    private String searchText = "";
    /**
     * Card that the block, unblock and cancel flows act on. blockCard flips its card_state after a
     * successful request.
     */
    private IssuingCardListModel selectedCard;
    /**
     * The card parsed from the intent extra. Nearly every request and dialog in this class reads
     * its id, card_id, type or number from here.
     */
    private IssuingCardListModel issuingCardListModel;
    /**
     * Read once, when the activity object is constructed, so myApp must already be set at that
     * point. It supplies the business id for the balance and transaction requests and the account
     * id for the PIN page.
     */
    protected MerchantBusinesses merchantBusiness = myApp.getMyPreferences().getMerchantBusinesses();
    private CardOptionAdapter cardOptionAdapter;

    @Override
    protected void setXML() {
        super.setXML();
        setContentView(R.layout.activity_card_detail);
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvActiveInActive = findViewById(R.id.tvActiveInActive);
        tvBlock = findViewById(R.id.tvBlock1);
        tvCardExpiry = findViewById(R.id.tvCardExpiry);
        tvGetPin = findViewById(R.id.tvGetPin);
        tvCardName = findViewById(R.id.tvCardName);
        tvCardNumber = findViewById(R.id.tvCardNumber);

        frameCard = findViewById(R.id.frameCard);
        frameViewBalance = findViewById(R.id.frameViewBalance);

        // This extra is required: without it Gson returns null, and the field reads that follow in
        // this method throw.
        issuingCardListModel = new Gson().fromJson(getIntent().getStringExtra("issuing_obj"), IssuingCardListModel.class);
        // Both fields point to the one parsed object, so state changes made through
        // selectedCard also show in issuingCardListModel
        selectedCard = issuingCardListModel;

        // Started before the views its callback uses are looked up and before its adapter exists.
        // This works because AndroidNetworking delivers the result on the main thread, which
        // cannot happen until initViews has returned.
        fetchIssuingCardTransactionList();
        rv_card_list = findViewById(R.id.rv_card_list);
        card_balance = findViewById(R.id.card_balance);
        rv_transaction_list = findViewById(R.id.rv_transaction_list);
        rvOptionsCard = findViewById(R.id.rvOptionsCard);
        tvNoteBank = findViewById(R.id.tvNoteBank);

        txt_available_balance_value = findViewById(R.id.txt_available_balance_value);
        txtAvaialbleBalanceValue = findViewById(R.id.txtAvaialbleBalanceValue);
        txtViewAll = findViewById(R.id.txtViewAll);
        txt_no_card = findViewById(R.id.txt_no_card);
        llToDate = findViewById(R.id.llToDate);
        llFromDate = findViewById(R.id.llFromDate);
        tvToDate = findViewById(R.id.tvToDate);
        tvFromDate = findViewById(R.id.tvFromDate);
        ivBack = findViewById(R.id.ivBack);
        // initAdapter must run after rv_card_list and rv_transaction_list are found, and
        // updateViews after tvFromDate and tvToDate are found, because both write to those views.
        initAdapter();
        updateViews();
        setListsner();
        wallet_id = getIntent().getStringExtra("wallet_id");
        // Opens the funding instructions for this card, the same request the ATM-limit row of the
        // manage-card dialog sends.
        tvNoteBank.setOnClickListener(view -> {
            fetchFundingInstruction(issuingCardListModel.id);
        });
        tvCardName.setText(issuingCardListModel.issuingCardHolderModel.name);
        // The prefix masks the number; card_number is shown exactly as stored on the model.
        tvCardNumber.setText("XXXX-" + issuingCardListModel.card_number);
        // Month and year are joined as they come from the model, with no zero padding added here.
        tvCardExpiry.setText(issuingCardListModel.exp_month + "/" + issuingCardListModel.exp_year);

        initCardOptionAdapter();
    }

    /**
     * Builds the action grid for the card. Each option's name string is also the key the click
     * switch below matches, so a renamed option must change in both places. The drawable id of
     * each option is the image the adapter shows.
     */
    private void initCardOptionAdapter() {
        ArrayList<CardOptionModel> cardOptionModels = new ArrayList<>();
        CardOptionModel cardOptionModel = new CardOptionModel();
        // Only physical cards offer the PIN option
        if (issuingCardListModel.type.equalsIgnoreCase("physical")) {
            // Four columns fit the four options of a physical card in one row. Other card types
            // get three columns for the three options added below.
            rvOptionsCard.setLayoutManager(new GridLayoutManager(this, 4));
            cardOptionModel.name = "ic_view_pin";
            cardOptionModel.imgId = R.drawable.ic_view_pin;
            cardOptionModels.add(cardOptionModel);
        } else {
            rvOptionsCard.setLayoutManager(new GridLayoutManager(this, 3));
        }

        cardOptionModel = new CardOptionModel();
        cardOptionModel.name = "ic_card_detail";
        cardOptionModel.imgId = R.drawable.ic_card_detail;
        cardOptionModels.add(cardOptionModel);

        cardOptionModel = new CardOptionModel();
        cardOptionModel.name = "ic_manage_card";
        cardOptionModel.imgId = R.drawable.ic_manage_card;
        cardOptionModels.add(cardOptionModel);

        cardOptionModel = new CardOptionModel();
        cardOptionModel.name = "ic_view_balance";
        cardOptionModel.imgId = R.drawable.ic_view_balance;
        cardOptionModels.add(cardOptionModel);

        cardOptionAdapter = new CardOptionAdapter(cardOptionModels,
                (position, data, clickedViewName) -> {
                    // The adapter passes the tapped item as an Object, so it is cast back before
                    // its name is read.
                    CardOptionModel clickedOption = ((CardOptionModel) data);
                    switch (clickedOption.name) {
                        case "ic_view_pin":
                            // The PIN is shown in a web page: WebViewActivityCommon loads the URL
                            // given in the "url" extra.
                            Intent intent = new Intent(this, WebViewActivityCommon.class);
                            // The query carries the card's card_id and the business's s_account_id
                            // and ends with a trailing "&".
                            String url = ApiEndPoints.ISSUING_PIN +
                                    "?card_id=" + issuingCardListModel.card_id + "&account_id=" + merchantBusiness.s_account_id + "&";

                            intent.putExtra("url", url);
                            startActivity(intent);
                            break;
                        case "ic_card_detail":
                            getRevealCvvAndNumber(issuingCardListModel, false);
                            break;
                        case "ic_manage_card":
                            manageCardUI();
                            break;
                        case "ic_view_balance":
                            // When the card face is showing, getBalance fetches the balance and
                            // then animates the flip. When the balance face is showing, the card
                            // face is restored at once, with no request and no animation.
                            if (frameCard.getVisibility() == View.VISIBLE) {
                                getBalance(issuingCardListModel);
                            } else {
                                frameCard.setVisibility(View.VISIBLE);
                                frameViewBalance.setVisibility(View.GONE);
                            }
                            break;

                    }

                });
        rvOptionsCard.setAdapter(cardOptionAdapter);
    }

    /**
     * Builds the full-screen manage-card dialog. Its rows open the spending limits, open the
     * funding instructions, report the card lost or stolen, or toggle the block state.
     * selectedCard is reset to the shown card first so that blockCard flips the state of this
     * card.
     */
    private void manageCardUI() {
        selectedCard = issuingCardListModel;
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_manage_card);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        TextView tvCardNumber = dialog.findViewById(R.id.tvCardNumber);
        TextView rdWalletName = dialog.findViewById(R.id.rdWalletName);
        // Kept in a field, not a local, so that blockCard can update the label after a toggle
        // started from this dialog.
        txtFreezeCard = dialog.findViewById(R.id.txtFreezeCard);
        ConstraintLayout constATMLimit = dialog.findViewById(R.id.constATMLimit);
        ConstraintLayout constReportLostCard = dialog.findViewById(R.id.constReportLostCard);
        ConstraintLayout constFreezeCard = dialog.findViewById(R.id.constFreezeCard);
        ConstraintLayout constSpendingLimit = dialog.findViewById(R.id.constSpendingLimit);

        constSpendingLimit.setOnClickListener(view -> {
            spendingLimitUI();
        });
        tvCardNumber.setText("XXXX-" + selectedCard.card_number);
        // Only "Active" and "Inactive" change the label; any other card_state leaves the text set
        // in the layout.
        if (selectedCard.card_state.equalsIgnoreCase("Active")) {
            txtFreezeCard.setText(CommonFunctions.capitalize(selectedCard.card_state));
        } else if (selectedCard.card_state.equalsIgnoreCase("Inactive")) {
            txtFreezeCard.setText("Inactive");
        }

        rdWalletName.setText(selectedCard.issuingCardHolderModel.name);
        ProgressBar bar = dialog.findViewById(R.id.progress_image);
        ImageView img_close = dialog.findViewById(R.id.img_close);
        img_close.setOnClickListener(view -> {
            dialog.dismiss();
        });

        constATMLimit.setOnClickListener(view -> {
            fetchFundingInstruction(issuingCardListModel.id);
        });

        constReportLostCard.setOnClickListener(view -> {
            selectedCard = issuingCardListModel;
            // This row cancels the card: the dialog lets the user choose lost or stolen, and
            // freezeCard then sends the cancellation.
            activeInActiveConfirmationDialog(selectedCard.id);
        });

        constFreezeCard.setOnClickListener(view -> {
            // This path has no list row, so -1 stops blockCard from redrawing an rv_card_list row.
            blockUnBlockPosition = -1;
            // Only blocking an active card asks for confirmation. Any other state goes straight to
            // blockCard, which enables a card whose state is "Inactive".
            if (selectedCard.card_state.equalsIgnoreCase("Active")) {
                blockConfirmationDialog(selectedCard.id, selectedCard.card_state,
                        selectedCard.issuingCardHolderModel.name);
            } else {
                blockCard(selectedCard.id, selectedCard.card_state);
            }
        });
        // The window fills the screen with a transparent background, so the dialog layout draws
        // its own backdrop. The same window setup is repeated in each dialog builder below.
        window.setGravity(Gravity.CENTER);
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.CENTER;
        wlp.windowAnimations = R.style.DialogAnimation;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }


    /**
     * Confirms the removal of one spending limit. The list it receives already has that limit
     * removed, and on confirm the whole remaining list is sent with isFromAdd false, so the add
     * row is left as it is.
     */
    private void spendingConfirmationDialog(Group add, EditText etAmount,
                                            IssuingSpendingLimitAdapter issuingSpendingLimitAdapter,
                                            ArrayList<IssuingSpendingLimitModel> issuingSpendingLimitModels, IssuingSpendingLimitModel issuingSpendingLimitModel) {
        AlertDialog alertDialog = new AlertDialog.Builder(IssuingCardListActivity.this).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses the layout of the logout prompt, with its animation hidden and the second info
        // line made invisible.
        View dialogView = inflater.inflate(R.layout.dialog_logout, null);

        LottieAnimationView animation_view = dialogView.findViewById(R.id.animation_view);
        animation_view.setVisibility(View.GONE);
        TextView tvInfo1 = dialogView.findViewById(R.id.tvInfo1);
        TextView tvInfo = dialogView.findViewById(R.id.tvInfo);
        tvInfo1.setVisibility(View.INVISIBLE);
        tvInfo.setText("Are you sure you want to delete?");
        TextView tvCancle = dialogView.findViewById(R.id.tvCancel);
        TextView tvConfirm = dialogView.findViewById(R.id.tvConfirm);

        tvConfirm.setOnClickListener(view -> {

            callSpendingLimit(false, add, etAmount, issuingSpendingLimitModels, issuingSpendingLimitAdapter);
            alertDialog.dismiss();

        });
        tvCancle.setOnClickListener(view -> {
                    alertDialog.dismiss();
                }
        );

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);

        alertDialog.show();

    }

    /**
     * Builds the spending-limit dialog. It lists the card's limits, and adding or deleting one
     * sends the whole new list to the server. The card's stored list is replaced only after the
     * server accepts the new one.
     */
    private void spendingLimitUI() {
        selectedCard = issuingCardListModel;
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_spending_limit);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        RecyclerView rvLimit = dialog.findViewById(R.id.rvLimit);
        Group groupAdd = dialog.findViewById(R.id.groupAdd);
        EditText etAmount = dialog.findViewById(R.id.etAmount);

        // Cards parsed without spending limits get an empty response model, so the adapter and the
        // list copies below read from an object that exists.
        if (issuingCardListModel.spendingLimitResponseModel == null) {
            issuingCardListModel.spendingLimitResponseModel = new SpendingLimitResponseModel();
        }

        issuingSpendingLimitAdapter = new IssuingSpendingLimitAdapter(issuingCardListModel.spendingLimitResponseModel.issuingSpendingLimitModels, (position, data) -> {
            // The copy keeps the stored list unchanged until callSpendingLimit succeeds. If the
            // user cancels, nothing on the card model changes.
            ArrayList<IssuingSpendingLimitModel> copyIssuingSpendingLimitModels = new ArrayList<>(issuingCardListModel.spendingLimitResponseModel.issuingSpendingLimitModels);

            // Removes by index. For example, with limits [A, B, C], deleting position 1 sends [A,
            // C].
            copyIssuingSpendingLimitModels.remove(position);
            spendingConfirmationDialog(groupAdd, etAmount, issuingSpendingLimitAdapter, copyIssuingSpendingLimitModels, ((IssuingSpendingLimitModel) data));
        });
        rvLimit.setAdapter(issuingSpendingLimitAdapter);

        MaterialButton btnConfirm = dialog.findViewById(R.id.btnConfirm);
        Spinner spinnerInterval = dialog.findViewById(R.id.spinnerBene);

        // Formats the amount as it is typed. The confirm handler strips commas from the text
        // before parsing it.
        etAmount.addTextChangedListener(new MoneyTextWatcher1(etAmount));

        FloatingActionButton float_add = dialog.findViewById(R.id.float_add);
        ImageView img_close = dialog.findViewById(R.id.img_close);

        float_add.setOnClickListener(view -> {
            groupAdd.setVisibility(View.VISIBLE);
        });

        img_close.setOnClickListener(view -> {
            dialog.dismiss();
        });

        // The spinner lists these intervals in this order. Each id is what a new limit sends as
        // its interval, and each name is what the spinner shows.
        ArrayList<CaxTonSpendingModel> list = new ArrayList<>();
        CaxTonSpendingModel caxTonSpendingModel = new CaxTonSpendingModel();
        caxTonSpendingModel.id = "all_time";
        caxTonSpendingModel.name = "All Time";
        list.add(caxTonSpendingModel);

        caxTonSpendingModel = new CaxTonSpendingModel();
        caxTonSpendingModel.id = "daily";
        caxTonSpendingModel.name = "Daily";
        list.add(caxTonSpendingModel);

        caxTonSpendingModel = new CaxTonSpendingModel();
        caxTonSpendingModel.id = "monthly";
        caxTonSpendingModel.name = "Monthly";
        list.add(caxTonSpendingModel);

        caxTonSpendingModel = new CaxTonSpendingModel();
        caxTonSpendingModel.id = "weekly";
        caxTonSpendingModel.name = "Weekly";
        list.add(caxTonSpendingModel);

        caxTonSpendingModel = new CaxTonSpendingModel();
        caxTonSpendingModel.id = "yearly";
        caxTonSpendingModel.name = "Yearly";
        list.add(caxTonSpendingModel);

        SpendingArrayAdapter spendingArrayAdapter = new SpendingArrayAdapter(this, list);
        spendingArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerInterval.setAdapter(spendingArrayAdapter);

        spinnerInterval.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The index i matches the order of list because the spinner's adapter was
                        // built from that same list.
                        selectedInterval = list.get(i).id;

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
        btnConfirm.setOnClickListener(view -> {
            // An empty field stops the request and shows an inline error on the amount box.
            if (etAmount.getText().toString().equalsIgnoreCase("")) {
                etAmount.setError("Please enter limit");
                etAmount.requestFocus();
            } else {
                // Limit is sent in minor currency units
                float finalLimit = (Float.parseFloat(etAmount.getText().toString().replace(",", "")) * 100);
                // A copy again, so a failed request leaves the stored limits as they were.
                ArrayList<IssuingSpendingLimitModel> copyList = new ArrayList<>(issuingCardListModel.spendingLimitResponseModel.issuingSpendingLimitModels);

                IssuingSpendingLimitModel issuingSpendingLimitModel = new IssuingSpendingLimitModel();
                // Worked example: typed "1,250.50" becomes 1250.50 once commas are removed,
                // 125050.0 after multiplying by 100, and is sent as "125050". Math.round removes
                // the float noise that can remain after the multiplication.
                issuingSpendingLimitModel.amount = "" + Math.round(finalLimit);
                // Sends whichever interval the spinner last reported, or an empty string if it
                // never reported one.
                issuingSpendingLimitModel.interval = selectedInterval;
                copyList.add(issuingSpendingLimitModel);

                callSpendingLimit(true, groupAdd, etAmount, copyList, issuingSpendingLimitAdapter);
            }

        });


        window.setGravity(Gravity.CENTER);
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.CENTER;
        wlp.windowAnimations = R.style.DialogAnimation;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Replaces the card's full set of spending limits on the server. The list is sent as one JSON
     * string in the "spending_limits" form field of a POST to the card's URL. On success the list
     * becomes the card model's stored list and the adapter redraws from it. isFromAdd decides
     * whether the add row is hidden afterwards.
     */
    private void callSpendingLimit(boolean isFromAdd, Group groupAdd, EditText etAmount, ArrayList<IssuingSpendingLimitModel> issuingSpendingLimitModels,
                                   IssuingSpendingLimitAdapter issuingSpendingLimitAdapter) {

        try {

            progressDialog.show();
            Log.e("datatopassinanan", "jsjs " + new Gson().toJson(issuingSpendingLimitModels));

            HashMap<String, String> params = new HashMap<>();
            // Gson writes each limit model as an object, so a single added limit gives a JSON
            // array of one object with its amount and interval.
            params.put("spending_limits", new Gson().toJson(issuingSpendingLimitModels));

            String url = ApiEndPoints.ISSUING_CARDS_LIST + "/" + issuingCardListModel.id;
            Log.e("urlurlurlurl", "urlurl " + url);

            // The response is parsed as CaxTonGetPinModel, but its content is not read; only
            // success or failure matters here.
            ANRequest request = AndroidNetworking.post(url)
            .addBodyParameter(params)
                    .build();

            ParsedRequestListener listener = new ParsedRequestListener<CaxTonGetPinModel>() {
                @Override
                public void onResponse(CaxTonGetPinModel response) {
                    try {
                        if (isFromAdd) {
                            groupAdd.setVisibility(View.GONE);
                        }

                        // Cleared on both the add and the delete path, so a half-typed amount does
                        // not survive a delete.
                        etAmount.setText("");

                        progressDialog.dismiss();
                        // The sent list becomes the stored list only here, after success, keeping
                        // the model in step with what the server accepted.
                        issuingCardListModel.spendingLimitResponseModel.issuingSpendingLimitModels = issuingSpendingLimitModels;
                        issuingSpendingLimitAdapter.notifyList(issuingSpendingLimitModels);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    try {
                        progressDialog.dismiss();
                        // 401 and 403 clear both the merchant and the user session in preferences
                        // and show "Session expired". Other codes above 200 show the server's
                        // ApiError message. Anything else, such as the 0 that AndroidNetworking
                        // reports when no response arrives, gets a generic message. The other
                        // request methods in this class handle errors in the same way.
                        if (anError.getErrorCode() == 401 || anError.getErrorCode() == 403) {

                            myApp.getMyPreferences().logoutMerchant();
                            myApp.getMyPreferences().logout();

                            ToastUtils.makeLongToast(IssuingCardListActivity.this, "Session expired");

                        } else if (anError.getErrorCode() > 200) {
                            ApiError apiError = anError.getErrorAsObject(ApiError.class);
                            Log.e("onError", "onError " + anError.getMessage());
                            ToastUtils.makeSnackToast(IssuingCardListActivity.this, apiError.getMessage());
                        } else {
                            ToastUtils.makeSnackToast(IssuingCardListActivity.this, "Something went wrong!!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            request.getAsObject(CaxTonGetPinModel.class, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the card's number, expiry and, for virtual cards, security code, each copyable by
     * tapping its row. walletListModel holds the revealed details, or is null when the reveal
     * request failed.
     */
    private void cardDetailUI(WalletListModel walletListModel) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_card_detail);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        ProgressBar bar = dialog.findViewById(R.id.progress_image);
        ImageView img_close = dialog.findViewById(R.id.img_close);
        ConstraintLayout constCardNumber = dialog.findViewById(R.id.constCardNumber);
        ConstraintLayout constExpiryDate = dialog.findViewById(R.id.constExpiryDate);
        TextView txtSecurityCodeTitle = dialog.findViewById(R.id.txtSecurityCodeTitle);
        ConstraintLayout constSecurityCode = dialog.findViewById(R.id.constSecurityCode);
        TextView tvCardNumber = dialog.findViewById(R.id.tvCardNumber);
        TextView rdWalletName = dialog.findViewById(R.id.rdWalletName);
        TextView txtSecurityCode = dialog.findViewById(R.id.txtSecurityCode);
        TextView txtCardNumber = dialog.findViewById(R.id.txtCardNumber);

        // Without revealed details only the masked number is shown
        if (walletListModel != null) {
            // With revealed details, both number labels get the full number and the security-code
            // label gets the CVV.
            tvCardNumber.setText(walletListModel.number);
            txtSecurityCode.setText(walletListModel.cvv);
            txtCardNumber.setText(walletListModel.number);
        } else {
            txtCardNumber.setText("XXXX-" + issuingCardListModel.card_number);
            tvCardNumber.setText("XXXX-" + issuingCardListModel.card_number);
        }

        // Only virtual cards show a security code; for other types the row and its title are
        // hidden.
        if (!issuingCardListModel.type.equalsIgnoreCase("virtual")) {
            constSecurityCode.setVisibility(View.GONE);
            txtSecurityCodeTitle.setVisibility(View.GONE);
        }

        rdWalletName.setText(issuingCardListModel.issuingCardHolderModel.name);
        TextView txtExpiryDate = dialog.findViewById(R.id.txtExpiryDate);
        txtExpiryDate.setText(issuingCardListModel.exp_month + "/" + issuingCardListModel.exp_year);

        // Copies the text as displayed, so after a failed reveal the masked number is what ends up
        // on the clipboard.
        constCardNumber.setOnClickListener(view -> {
            copytext(txtCardNumber.getText().toString());
        });
        constExpiryDate.setOnClickListener(view -> {
            copytext(txtExpiryDate.getText().toString());
        });
        constSecurityCode.setOnClickListener(view -> {
            copytext(txtSecurityCode.getText().toString());

        });
        img_close.setOnClickListener(view -> {
            dialog.dismiss();

        });
        window.setGravity(Gravity.CENTER);
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.CENTER;
        wlp.windowAnimations = R.style.DialogAnimation;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Puts the text on the system clipboard as a plain-text clip and confirms with a toast.
     */
    private void copytext(String shareAndCopyText) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", shareAndCopyText);
        clipboard.setPrimaryClip(clip);
        ToastUtils.makeToast(this, "Text copied to clipboard");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sets up both lists. The card list is given five callbacks that act on the tapped card: the
     * first does nothing, and the others fetch the PIN image, start a lost or stolen report,
     * toggle the block state, and open the reveal/balance chooser.
     */
    private void initAdapter() {
        ArrayList<IssuingCardListModel> issuingCardListModels = new ArrayList<>();
        // The card list only ever holds the one card from the intent, so the positions its
        // callbacks get are 0.
        issuingCardListModels.add(issuingCardListModel);

        issuingCardListAdapter = new IssuingCardListAdapter(true, issuingCardListModels,
                (position, data) -> {

                },
                (position, data) -> {

                    // Fetches the PIN image for the card's id and shows it in a dialog.
                    fetchPinImage(((IssuingCardListModel) data).id);
                },

                (position, data) -> {

                    selectedCard = (IssuingCardListModel) data;
                    activeInActiveConfirmationDialog(selectedCard.id);
                },
                (position, data) -> {

                    // The row position is saved so that blockCard can redraw that row once the new
                    // state is known.
                    blockUnBlockPosition = position;
                    selectedCard = (IssuingCardListModel) data;
                    if (selectedCard.card_state.equalsIgnoreCase("Active")) {
                        blockConfirmationDialog(selectedCard.id, selectedCard.card_state,
                                selectedCard.issuingCardHolderModel.name);
                    } else {
                        blockCard(selectedCard.id, selectedCard.card_state);
                    }


                },
                (position, data) -> {
                    showSelection(((IssuingCardListModel) data));
                }

        );
        rv_card_list.setAdapter(issuingCardListAdapter);

        // Starts empty; fetchIssuingCardTransactionList fills it once the preview page arrives.
        issuingBankTransactionAdapter = new IssuingBankTransactionAdapter(new ArrayList<IssuingAuthorizationModel>(),
                (position, data) -> {

                    // The detail sheet takes the card number and id from selectedCard
                    ViewIssuingTransaction viewIssuingTransaction = ViewIssuingTransaction.getInstance(new Gson().toJson(data),
                            selectedCard.card_number, selectedCard.card_id);
                    viewIssuingTransaction.show(getSupportFragmentManager(), "edit_description");
                    // When the detail sheet closes, the date range is reset to the 60 days ending
                    // at toCalendar; no new request is sent.
                    viewIssuingTransaction.setDialogDismissListener(o -> {
                        updateViews();
                    });
                }
        );
        rv_transaction_list.setAdapter(issuingBankTransactionAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag works one time only: it is cleared before the reload, so one request to refresh
        // gives one fetch. The null check on myApp guards the call into preferences.
        if (myApp != null && myApp.getMyPreferences().isRefreshOnResume()) {
            myApp.getMyPreferences().setRefreshOnResume(false);
            fetchIssuingCardTransactionList();
        }
    }


    /**
     * Asks whether a card was lost or stolen before it is cancelled. The warning text says that a
     * blocked card cannot be unblocked.
     */
    private void activeInActiveConfirmationDialog(String cardId) {

        AlertDialog alertDialog = new AlertDialog.Builder(IssuingCardListActivity.this).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_active_inactive, null);

        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        TextView tvInfo = dialogView.findViewById(R.id.tvInfo);
        RadioButton rdLost = dialogView.findViewById(R.id.rdLost);
        tvInfo.setText("Please note that if you block the card, you will not be able to unblock it.");
        TextView tvCancle = dialogView.findViewById(R.id.tvCancel);
        TextView tvConfirm = dialogView.findViewById(R.id.tvConfirm);

        tvConfirm.setOnClickListener(view -> {
            // A checked "lost" radio sends "lost"; any other state of the radios sends "stolen".
            freezeCard(cardId, rdLost.isChecked() ? "lost" : "stolen");
            alertDialog.dismiss();
        });
        tvCancle.setOnClickListener(view -> {
                    alertDialog.dismiss();
                }
        );

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);

        alertDialog.show();

    }


    /**
     * Shows the sort code, account number and account holder name of the first financial address
     * in the response. If the list of addresses is null or empty, the labels keep their layout
     * defaults.
     */
    private void fundingInstructionsDialog(FundingInstModel fundingInstModel) {
        AlertDialog alertDialog = new AlertDialog.Builder(IssuingCardListActivity.this).create();
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_funding_instructions, null);

        TextView txtSortCodeValue = dialogView.findViewById(R.id.txtSortCodeValue);
        TextView txtAccountNumberValue = dialogView.findViewById(R.id.txtAccountNumberValue);
        TextView txtBeneficiaryValue = dialogView.findViewById(R.id.txtBeneficiaryValue);

        // Only the first address is used, even if the server returns more than one.
        if (fundingInstModel.bank_transfer.financial_addresses != null && !fundingInstModel.bank_transfer.financial_addresses.isEmpty()) {
            txtSortCodeValue.setText(fundingInstModel.bank_transfer.financial_addresses.get(0).sort_code.sort_code);
            txtAccountNumberValue.setText(fundingInstModel.bank_transfer.financial_addresses.get(0).sort_code.account_number);
            txtBeneficiaryValue.setText(fundingInstModel.bank_transfer.financial_addresses.get(0).sort_code.account_holder_name);
        }


        TextView tvClose = dialogView.findViewById(R.id.tvClose);


        tvClose.setOnClickListener(view -> {
            alertDialog.dismiss();
        });

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);

        alertDialog.show();


    }


    /**
     * Cancels the card with the given reason. It POSTs status "canceled" and the reason as form
     * fields to the card's "/delete" URL. On success the activity finishes, and the response
     * itself is not read.
     */
    private void freezeCard(String cardId, String cardReason) {

        try {

            progressDialog.show();

            HashMap<String, String> params = new HashMap<>();
            params.put("status", "canceled");
            params.put("cancellation_reason", cardReason);

            // The URL is built from the CARD_UNBLOCK base followed by the card id and "/delete".
            String url = ApiEndPoints.CARD_UNBLOCK + cardId + "/delete";

            AndroidNetworking.post(url)
                    .addBodyParameter(params)
                    .build()
                    .getAsObject(CaxTonGetPinModel.class, new ParsedRequestListener<CaxTonGetPinModel>() {
                        @Override
                        public void onResponse(CaxTonGetPinModel response) {
                            try {
                                progressDialog.dismiss();
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            try {
                                progressDialog.dismiss();
                                if (anError.getErrorCode() == 401 || anError.getErrorCode() == 403) {

                                    myApp.getMyPreferences().logoutMerchant();
                                    myApp.getMyPreferences().logout();
                                    ToastUtils.makeLongToast(IssuingCardListActivity.this, "Session expired");

                                } else if (anError.getErrorCode() > 200) {
                                    ApiError apiError = anError.getErrorAsObject(ApiError.class);
                                    Log.e("onError", "onError " + anError.getMessage());
                                    ToastUtils.makeSnackToast(IssuingCardListActivity.this, apiError.getMessage());
                                } else {
                                    ToastUtils.makeSnackToast(IssuingCardListActivity.this, "Something went wrong!!");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before disabling an active card. The prompt names the card holder as passed in, and
     * confirming hands the same id and status to blockCard.
     */
    private void blockConfirmationDialog(String cardId, String status, String cardName) {
        AlertDialog alertDialog = new AlertDialog.Builder(IssuingCardListActivity.this).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_logout, null);

        LottieAnimationView animation_view = dialogView.findViewById(R.id.animation_view);
        animation_view.setVisibility(View.GONE);
        TextView tvInfo1 = dialogView.findViewById(R.id.tvInfo1);
        TextView tvInfo = dialogView.findViewById(R.id.tvInfo);
        tvInfo1.setVisibility(View.INVISIBLE);
        tvInfo.setText("Are you sure you want to disbled " + cardName + "?");
        TextView tvCancle = dialogView.findViewById(R.id.tvCancel);
        TextView tvConfirm = dialogView.findViewById(R.id.tvConfirm);

        tvConfirm.setOnClickListener(view -> {
            // The status passed in is the card's state when the dialog was opened, and blockCard
            // uses it to pick the disable or enable URL.
            blockCard(cardId, status);

            alertDialog.dismiss();
        });
        tvCancle.setOnClickListener(view -> {
                    alertDialog.dismiss();
                }
        );

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);

        alertDialog.show();
    }

    private void setListsner() {

        // Opens the full transaction list. The card is passed on as JSON under the same
        // "issuing_obj" key this activity reads.
        txtViewAll.setOnClickListener(view -> {
            Intent intent = new Intent(this, IssuingCardTransactionListActivity.class);
            intent.putExtra("issuing_obj", new Gson().toJson(issuingCardListModel));
            startActivity(intent);
        });

        llFromDate.setOnClickListener(view -> {

            DatePickerDialog datePickerDialog = new DatePickerDialog(IssuingCardListActivity.this,
                    (datePicker, y, m, d) -> {
                        // DatePicker months are zero-based, so 1 is added before padding. For
                        // example, month index 2 and day 5 give the text "-03-05", which makes the
                        // "yyyy-MM-dd" form.
                        fromDate = y + "-" + String.format("%02d", m + 1) + "-" + String.format("%02d", d);

                        // The calendar is updated too, so the other picker's bound and this
                        // picker's next starting date follow the choice.
                        fromCalendar.set(y, m, d);
                        tvFromDate.setText("From: " + CommonFunctions.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "dd/MM/yyyy"));
                    },
                    fromCalendar.get(Calendar.YEAR),
                    fromCalendar.get(Calendar.MONTH),
                    fromCalendar.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.show();
            // The bound is set after show(), on the picker the dialog already holds. It stops the
            // start date from being later than toCalendar.
            if (!Validators.isNullOrEmpty(toDate)) {
                datePickerDialog.getDatePicker().setMaxDate(toCalendar.getTimeInMillis());
            }
        });

        llToDate.setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(IssuingCardListActivity.this,
                    (datePicker, y, m, d) -> {
                        toDate = y + "-" + String.format("%02d", m + 1) + "-" + String.format("%02d", d);
                        toCalendar.set(y, m, d);
                        tvToDate.setText("To: " + CommonFunctions.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "dd/MM/yyyy"));
                    },
                    toCalendar.get(Calendar.YEAR),
                    toCalendar.get(Calendar.MONTH),
                    toCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
            // This is the same rule in reverse: the end date cannot come before fromCalendar.
            if (!Validators.isNullOrEmpty(fromDate)) {
                datePickerDialog.getDatePicker().setMinDate(fromCalendar.getTimeInMillis());
            }
        });
        ivBack.setOnClickListener(view -> {
            finish();
        });

    }


    /**
     * Ends the range at toCalendar and starts it 60 days before toCalendar. Both
     * dates are written as "yyyy-MM-dd" for requests and "dd/MM/yyyy" for display
     */
    private void updateViews() {
        try {
            // The start is copied from the end and then moved back. If toCalendar is the 10th of a
            // month, fromCalendar lands 60 days earlier, and Calendar.add carries the change
            // across month and year boundaries.
            fromCalendar.setTimeInMillis(toCalendar.getTimeInMillis());
            fromCalendar.add(Calendar.DATE, -60);

            // The "yyyy-MM-dd" strings are kept in fromDate and toDate, the same format the picker
            // callbacks write.
            fromDate = CommonFunctions.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "yyyy-MM-dd");
            toDate = CommonFunctions.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "yyyy-MM-dd");

            tvToDate.setText("To: " + CommonFunctions.formatMiliToDesireFormat(toCalendar.getTimeInMillis(), "dd/MM/yyyy"));
            tvFromDate.setText("From: " + CommonFunctions.formatMiliToDesireFormat(fromCalendar.getTimeInMillis(), "dd/MM/yyyy"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the bank transfer details for the card. It sends a POST with no body to the card's
     * "/funding-instruction" URL, and on success opens fundingInstructionsDialog with the parsed
     * response.
     */
    private void fetchFundingInstruction(String cardId) {
        try {
            progressDialog.show();

            String url = ApiEndPoints.ISSUING_CARDS_LIST + "/" + cardId + "/funding-instruction";
            Log.e("urlurlurlurlurl", "urlurlurl " + url);

            AndroidNetworking.post(url)
                    .build()
                    .getAsObject(FundingInstModel.class, new ParsedRequestListener<FundingInstModel>() {
                        @Override
                        public void onResponse(FundingInstModel response) {
                            try {
                                progressDialog.dismiss();
                                fundingInstructionsDialog(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            try {
                                progressDialog.dismiss();
                                if (anError.getErrorCode() == 401 || anError.getErrorCode() == 403) {

                                    myApp.getMyPreferences().logoutMerchant();
                                    myApp.getMyPreferences().logout();

                                    ToastUtils.makeLongToast(IssuingCardListActivity.this, "Session expired");

                                } else if (anError.getErrorCode() > 200) {
                                    ApiError apiError = anError.getErrorAsObject(ApiError.class);
                                    Log.e("onError", "onError " + anError.getMessage());
                                    ToastUtils.makeSnackToast(IssuingCardListActivity.this, apiError.getMessage());
                                } else {
                                    ToastUtils.makeSnackToast(IssuingCardListActivity.this, "Something went wrong!!");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables or disables the card depending on its current state. Because the response is not
     * read, the local state flip after success is the only record of the new state.
     */
    private void blockCard(String cardId, String status) {

        try {
            progressDialog.show();

            // Only a state of "Inactive", in any case, selects the enable URL under CARD_UNBLOCK.
            // "Active" or any other value selects the disable URL under CARD_BLOCK.
            String url = status.equalsIgnoreCase("Inactive") ? ApiEndPoints.CARD_UNBLOCK + cardId + "/enable" : ApiEndPoints.CARD_BLOCK + cardId + "/disable";
            Log.e("urlurlurlurlurl", "urlurlurl " + url);

            AndroidNetworking.post(url)
                    .build()
                    .getAsObject(CaxTonGetPinModel.class, new ParsedRequestListener<CaxTonGetPinModel>() {
                        @Override
                        public void onResponse(CaxTonGetPinModel response) {
                            try {
                                progressDialog.dismiss();
                                // The new state is not read from the response. A successful call
                                // is taken to mean the state toggled, so selectedCard must
                                // be the card the request was for. It points to the same object as
                                // issuingCardListModel, so the change shows through both
                                if (selectedCard.card_state.equalsIgnoreCase("Inactive")) {
                                    selectedCard.card_state = "Active";
                                } else {
                                    selectedCard.card_state = "Inactive";
                                }
                                // Updates the manage-card label when that dialog has been opened,
                                // using the same rules as manageCardUI.
                                if (txtFreezeCard != null) {
                                    if (selectedCard.card_state.equalsIgnoreCase("Active")) {
                                        txtFreezeCard.setText(CommonFunctions.capitalize(selectedCard.card_state));
                                    } else if (selectedCard.card_state.equalsIgnoreCase("Inactive")) {
                                        txtFreezeCard.setText("Inactive");
                                    }
                                }

                                // Set only by the card-list path; resetting it to -1 keeps a later
                                // toggle from the dialog from redrawing a row.
                                if (blockUnBlockPosition != -1) {
                                    issuingCardListAdapter.notifyItemChanged(blockUnBlockPosition);
                                    blockUnBlockPosition = -1;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            try {
                                progressDialog.dismiss();
                                if (anError.getErrorCode() == 401 || anError.getErrorCode() == 403) {

                                    myApp.getMyPreferences().logoutMerchant();
                                    myApp.getMyPreferences().logout();

                                    ToastUtils.makeLongToast(IssuingCardListActivity.this, "Session expired");

                                } else if (anError.getErrorCode() > 200) {
                                    ApiError apiError = anError.getErrorAsObject(ApiError.class);
                                    Log.e("onError", "onError " + anError.getMessage());
                                    ToastUtils.makeSnackToast(IssuingCardListActivity.this, apiError.getMessage());
                                } else {
                                    ToastUtils.makeSnackToast(IssuingCardListActivity.this, "Something went wrong!!");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the card's PIN as an image URL with a GET to GET_PIN followed by the card id, then
     * shows it with showPinDialog.
     */
    private void fetchPinImage(String cardId) {

        try {
            Log.e("cardIdcardIdcardId", "cardIdcardId " + cardId);
            progressDialog.show();
            String url = ApiEndPoints.GET_PIN + cardId;

            AndroidNetworking.get(url)
                    .build()
                    .getAsObject(CaxTonGetPinModel.class, new ParsedRequestListener<CaxTonGetPinModel>() {
                        @Override
                        public void onResponse(CaxTonGetPinModel response) {
                            try {
                                progressDialog.dismiss();
                                // pin_image is passed to Glide as a URL to load.
                                showPinDialog(response.pin_image);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            try {
                                progressDialog.dismiss();
                                if (anError.getErrorCode() == 401 || anError.getErrorCode() == 403) {

                                    myApp.getMyPreferences().logoutMerchant();
                                    myApp.getMyPreferences().logout();

                                    ToastUtils.makeLongToast(IssuingCardListActivity.this, "Session expired");

                                } else if (anError.getErrorCode() > 200) {
                                    ApiError apiError = anError.getErrorAsObject(ApiError.class);
                                    Log.e("onError", "onError " + anError.getMessage());
                                    ToastUtils.makeSnackToast(IssuingCardListActivity.this, apiError.getMessage());
                                } else {
                                    ToastUtils.makeSnackToast(IssuingCardListActivity.this, "Something went wrong!!");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the PIN image in a dialog that is only as tall as its content. A spinner is shown
     * until Glide finishes loading.
     */
    private void showPinDialog(String pinUrl) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_show_pin);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        ImageView img_pin = dialog.findViewById(R.id.img_pin);
        ProgressBar progress_image = dialog.findViewById(R.id.progress_image);
        progress_image.setVisibility(View.VISIBLE);

        ImageView img_close = dialog.findViewById(R.id.img_close);
        // Glide ties the load to this activity's lifecycle, so the request is dropped if the
        // activity is destroyed first.
        Glide.with(this)
                .load(pinUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progress_image.setVisibility(View.GONE);
                        // The spinner is hidden whether the load fails or succeeds. Returning
                        // false lets Glide go on to its default handling, which places the image,
                        // or the error drawable, into img_pin.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progress_image.setVisibility(View.GONE);
                        return false;
                    }
                }).into(img_pin);

        img_close.setOnClickListener(view -> {
            dialog.dismiss();
        });
        window.setGravity(Gravity.CENTER);
        // Unlike the manage-card and spending-limit dialogs, this window wraps its content height
        // rather than filling the screen.
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.CENTER;
        wlp.windowAnimations = R.style.DialogAnimation;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Loads the first page of the card's transactions, three per page, as a preview; "View all"
     * opens the full list. An empty page hides "View all" and shows the empty-state text.
     */
    private void fetchIssuingCardTransactionList() {

        try {
            progressDialog.show();
            HashMap<String, String> params = new HashMap<>();
            // The query is scoped by both the business id and the card's card_id.
            params.put("business_id", merchantBusiness.id);
            params.put("card_id", issuingCardListModel.card_id);
            params.put("page", "1");
            params.put("per_page", "3");

            AndroidNetworking.get(ApiEndPoints.ISSUING_TRANSACTIONS_LIST)
                    .addQueryParameter(params)
                    .build()
                    .getAsObject(IssuingTransactionResponseModel.class, new ParsedRequestListener<IssuingTransactionResponseModel>() {
                        @Override
                        public void onResponse(IssuingTransactionResponseModel response) {
                            try {

                                progressDialog.dismiss();
                                // The adapter is given the new page before the empty check, so an
                                // empty response also clears any rows shown before.
                                issuingBankTransactionAdapter.notifyList(response.issuingTransactionListModels);

                                if (response.issuingTransactionListModels.isEmpty()) {
                                    txtViewAll.setVisibility(View.GONE);
                                    txt_no_card.setVisibility(View.VISIBLE);
                                    rv_transaction_list.setVisibility(View.GONE);

                                } else {
                                    txtViewAll.setVisibility(View.VISIBLE);
                                    txt_no_card.setVisibility(View.GONE);
                                    rv_transaction_list.setVisibility(View.VISIBLE);

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            try {
                                // Any failure switches to the empty state before the error is
                                // handled.
                                txt_no_card.setVisibility(View.VISIBLE);
                                rv_transaction_list.setVisibility(View.GONE);
                                progressDialog.dismiss();
                                if (anError.getErrorCode() == 401 || anError.getErrorCode() == 403) {

                                    myApp.getMyPreferences().logoutMerchant();
                                    myApp.getMyPreferences().logout();

                                    ToastUtils.makeLongToast(IssuingCardListActivity.this, "Session expired");

                                } else if (anError.getErrorCode() > 200) {
                                    // Unlike the other requests, an error code above 200 is only
                                    // logged here, so the user sees just the empty state.
                                    ApiError errorAsObject = anError.getErrorAsObject(ApiError.class);
                                    Log.e("onError", "onError " + anError.getMessage());

                                } else {
                                    ToastUtils.makeSnackToast(IssuingCardListActivity.this, "Something went wrong!!");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Offers a choice between viewing the CVV, the balance and the full card number. Checking an
     * option acts at once and closes the dialog, so there is no confirm button.
     */
    private void showSelection(IssuingCardListModel issuingCardListModel) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_selection_issuing);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        ImageView img_close = dialog.findViewById(R.id.img_close);
        TextView txtTitle = dialog.findViewById(R.id.txt_title);
        RadioGroup rdBeneficiary = dialog.findViewById(R.id.rdBeneficiary);
        RadioButton rdViewCvv = dialog.findViewById(R.id.rdViewCvv);
        RadioButton rdViewFullCardNumber = dialog.findViewById(R.id.rdViewFullCardNumber);

        // For a card whose type is set and is not "virtual", only the balance option stays
        // visible. A card with no type keeps all three options.
        if (!Validators.isNullOrEmpty(issuingCardListModel.type) && !issuingCardListModel.type.equalsIgnoreCase("virtual")) {
            rdViewCvv.setVisibility(View.GONE);
            rdViewFullCardNumber.setVisibility(View.GONE);
        }
        rdBeneficiary.setOnCheckedChangeListener((radioGroup, i) -> {

            // The id is read from the group rather than from the callback's argument; both name
            // the newly checked button.
            if (radioGroup.getCheckedRadioButtonId() == R.id.rdViewCvv) {
                getRevealCvvAndNumber(issuingCardListModel, false);
                dialog.dismiss();
            } else if (radioGroup.getCheckedRadioButtonId() == R.id.rdViewCardBalance) {
                getBalance(issuingCardListModel);
                dialog.dismiss();
            } else if (radioGroup.getCheckedRadioButtonId() == R.id.rdViewFullCardNumber) {
                // Both the CVV and the full-number options use the same reveal request and differ
                // only in the flag.
                getRevealCvvAndNumber(issuingCardListModel, true);
                dialog.dismiss();
            }
        });

        img_close.setOnClickListener(view -> {
            dialog.dismiss();

        });
        window.setGravity(Gravity.CENTER);
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.CENTER;
        wlp.windowAnimations = R.style.DialogAnimation;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.show();
    }


    /**
     * Shows a title, a message and an amount in a dialog that wraps its height. Tapping the amount
     * copies it to the clipboard.
     */
    private void showDialogForBalance(String title, String message, String amount) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_view_balance_issuing);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        ImageView img_close = dialog.findViewById(R.id.img_close);
        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        TextView txt_title = dialog.findViewById(R.id.txt_title);
        TextView txtAmount = dialog.findViewById(R.id.txtAmount);
        txtMessage.setText(message);
        txt_title.setText(title);
        // Puts a copy icon at the end of the amount text to show that tapping it copies the
        // amount.
        txtAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.baseline_content_copy_24, 0);
        txtAmount.setText(amount);
        txtAmount.setOnClickListener(view -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", amount);
            clipboard.setPrimaryClip(clip);
            ToastUtils.makeToast(this, "Text copied to clipboard");
        });
        img_close.setOnClickListener(view -> {
            dialog.dismiss();

        });
        window.setGravity(Gravity.CENTER);
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.CENTER;
        wlp.windowAnimations = R.style.DialogAnimation;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.show();
    }

    /**
     * Fetches the business's issuing balance and flips the card view to the balance face. The
     * request is keyed by merchantBusiness.id.
     */
    private void getBalance(IssuingCardListModel issuingCardListModel) {

        try {
            progressDialog.show();
            Log.e("wallet_id", "wallet_id " + wallet_id);

            // The URL is BUSINESS_CARD_BALANCE followed by the business id and "/get-balance/",
            // with the trailing slash.
            String url = ApiEndPoints.BUSINESS_CARD_BALANCE + merchantBusiness.id + "/get-balance/";
            AndroidNetworking.get(url)
                    .build()
                    .getAsObject(WalletListModel.class, new ParsedRequestListener<WalletListModel>() {
                        @Override
                        public void onResponse(WalletListModel response) {
                            try {
                                progressDialog.dismiss();
                                // Flip the card view between the card face and the balance face
                                ObjectAnimator shrink = ObjectAnimator.ofFloat(card_balance, "scaleX", 1f, 0f);
                                ObjectAnimator expand = ObjectAnimator.ofFloat(card_balance, "scaleX", 0f, 1f);
                                shrink.setInterpolator(new DecelerateInterpolator());
                                expand.setInterpolator(new AccelerateDecelerateInterpolator());
                                shrink.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // The faces are swapped when the shrink ends, when the
                                        // view has zero width, so the swap itself is not seen.
                                        if (frameCard.getVisibility() == View.VISIBLE) {
                                            frameCard.setVisibility(View.GONE);
                                            frameViewBalance.setVisibility(View.VISIBLE);
                                        } else {
                                            frameCard.setVisibility(View.VISIBLE);
                                            frameViewBalance.setVisibility(View.GONE);
                                        }
                                        expand.start();
                                    }
                                });
                                // Each half takes 500 ms, so a full flip takes one second. The
                                // balance text below is set right away, before the balance face
                                // appears.
                                shrink.setDuration(500);
                                expand.setDuration(500);
                                shrink.start();

                                try {
                                    progressDialog.dismiss();
                                    // Balance arrives in minor currency units
                                    if (!Validators.isNullOrEmpty(response.issuing_balance) && Double.parseDouble(response.issuing_balance) > 0) {
                                        // Example: "12345" is divided by 100 to give 123.45, then
                                        // formatted by MyApp.df after the currency symbol. A
                                        // non-numeric value makes parseDouble throw; the catch
                                        // below handles it, so both labels keep their old text
                                        // while the flip still runs.
                                        txt_available_balance_value.setText(myApp.currencySymbol + MyApp.df.format
                                                (Float.parseFloat(response.issuing_balance) / 100.0f));
                                        txtAvaialbleBalanceValue.setText(myApp.currencySymbol + MyApp.df.format
                                                (Float.parseFloat(response.issuing_balance) / 100.0f));
                                    } else {
                                        // Zero, negative or empty values are shown as received,
                                        // with no division. For example, "0" is shown as the
                                        // currency symbol followed by 0.
                                        txt_available_balance_value.setText(myApp.currencySymbol + response.issuing_balance);
                                        txtAvaialbleBalanceValue.setText(myApp.currencySymbol + response.issuing_balance);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            try {
                                progressDialog.dismiss();
                                if (anError.getErrorCode() == 401 || anError.getErrorCode() == 403) {

                                    myApp.getMyPreferences().logoutMerchant();
                                    myApp.getMyPreferences().logout();

                                    ToastUtils.makeLongToast(IssuingCardListActivity.this, "Session expired");

                                } else if (anError.getErrorCode() > 200) {
                                    ApiError apiError = anError.getErrorAsObject(ApiError.class);
                                    Log.e("onError", "onError " + anError.getMessage());
                                    ToastUtils.makeSnackToast(IssuingCardListActivity.this, apiError.getMessage());
                                } else {
                                    ToastUtils.makeSnackToast(IssuingCardListActivity.this, "Something went wrong!!");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the card's full details with a GET to BUSINESS_CARD_BALANCE plus
     * "reveal/" and the card_id. Success opens cardDetailUI with the revealed number and CVV.
     */
    private void getRevealCvvAndNumber(IssuingCardListModel issuingCardListModel, boolean isRevelCardNumber) {
        try {
            progressDialog.show();
            Log.e("wallet_id", "wallet_id " + wallet_id);
            String url = ApiEndPoints.BUSINESS_CARD_BALANCE + "reveal/" + issuingCardListModel.card_id;
            AndroidNetworking.get(url)
                    .build()
                    .getAsObject(WalletListModel.class, new ParsedRequestListener<WalletListModel>() {
                        @Override
                        public void onResponse(WalletListModel response) {
                            try {
                                progressDialog.dismiss();
                                // The parsed WalletListModel supplies the number and cvv fields
                                // that cardDetailUI displays.
                                cardDetailUI(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            try {
                                // On failure the detail dialog still opens, with a null model so
                                // that it shows the masked number, before the error is reported.
                                cardDetailUI(null);
                                progressDialog.dismiss();
                                if (anError.getErrorCode() == 401 || anError.getErrorCode() == 403) {

                                    myApp.getMyPreferences().logoutMerchant();
                                    myApp.getMyPreferences().logout();

                                    ToastUtils.makeLongToast(IssuingCardListActivity.this, "Session expired");

                                } else if (anError.getErrorCode() > 200) {
                                    ApiError apiError = anError.getErrorAsObject(ApiError.class);
                                    Log.e("onError", "onError " + anError.getMessage());
                                    ToastUtils.makeSnackToast(IssuingCardListActivity.this, apiError.getMessage());
                                } else {
                                    ToastUtils.makeSnackToast(IssuingCardListActivity.this, "Something went wrong!!");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
