/*
 * Runs a chat between the logged-in restaurant and one customer about an order. It loads the
 * conversation from the orders_help endpoint, groups the messages under date headers in a
 * RecyclerView, and then polls for newer messages every 5 seconds. Text, a picked image or a
 * recorded audio clip is sent to the same endpoint as a multipart upload, and the reply is parsed
 * into a Message and appended. allMessages is the master list, and setupAdapter rebuilds feed from
 * it for the ChatAdapter. onResume starts a full load whose success starts polling, and onStop
 * ends polling and any active recording.
 */
package com.alrovik.partner1.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.devlomi.record_view.OnBasketAnimationEnd;
import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner1.adapters.ChatAdapter;
import com.alrovik.partner.base.BaseFragment;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.StickHeaderItemDecoration;
import com.alrovik.partner.common.Validators;
import com.alrovik.partner.models.Dategroup;
import com.alrovik.partner.models.Message;
import com.alrovik.partner.network.ApiEndPoints;
import com.alrovik.partner.utils.Constants;
import com.alrovik.partner.utils.LogUtils;
import com.alrovik.partner.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class RestaurantChatWindowFragment extends BaseFragment {

    /**
     * Filled from the fragment arguments by manageIntents, and keys missing from the bundle leave
     * a field null. customer_id is sent both as customer_id and as user_id in both the load and
     * the send requests.
     */
    private String customer_id, customer_name, customer_phone, intentOrderId, intentCustomerImage;
    private RecyclerView rvMessages;
    private EditText etMessage;
    private ImageView ivCamera, ivSend, ivBack, ivCall, ivRecord, ivRecordingStatus;
    private TextView tvTitle, tvRecordingTime;
    /**
     * Holds Dategroup headers and Message items in display order. It is handed to ChatAdapter at
     * construction, and setupAdapter refills this same list in place before calling
     * notifyDataSetChanged.
     */
    private ArrayList<Object> feed = new ArrayList<>();
    /**
     * Every message loaded or sent while the fragment is shown. A full load clears it, while polls
     * and successful sends append to it.
     */
    private ArrayList<Message> allMessages = new ArrayList<>();
    /**
     * Holds only the most recent server response until it is appended to allMessages.
     */
    private ArrayList<Message> latestMessages = new ArrayList<>();
    private ChatAdapter chatAdapter;
    private LinearLayoutManager linearLayoutManager;

    private RecordButton recordButton;
    private RecordView recordView;
    private LinearLayout llInputMain, llRecordingView;
    private Chronometer chronometer;

    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, and
     * pollRunnable is posted on it.
     */
    Handler handler = new Handler();
    Runnable pollRunnable = new Runnable() {
        public void run() {
            // Walks the whole feed and keeps the id of the last Message whose id is non-zero,
            // skipping headers, so it ends on the newest item in display order. With no such
            // message lastMsgId stays null and the poll is sent without last_id.
            String lastMsgId = null;
            for (Object obj : feed) {
                if (obj instanceof Message) {
                    if (((Message) obj).id != 0) {
                        lastMsgId = String.valueOf(((Message) obj).id);
                    }
                }
            }
            // The true flag marks a poll: allMessages is not cleared, the response is appended,
            // and no second polling chain is started.
            getAllMessages(lastMsgId, true);
            // Reschedules itself after each run whether or not the request succeeds. The chain
            // ends only through removeCallbacks in setAutoFetch or onStop.
            handler.postDelayed(this, 5000);
        }
    };

    /**
     * Packs the four values into the argument bundle under the same keys manageIntents reads back.
     */
    public static RestaurantChatWindowFragment getInstance(String order_id, String customer_id, String customer_name, String customer_logo) {
        RestaurantChatWindowFragment restaurantChatWindowFragment = new RestaurantChatWindowFragment();

        Bundle bundle = new Bundle();
        bundle.putString("order_id", order_id);
        bundle.putString("customer_id", customer_id);
        bundle.putString("customer_name", customer_name);
        bundle.putString("customer_logo", customer_logo);

        restaurantChatWindowFragment.setArguments(bundle);

        return restaurantChatWindowFragment;
    }

    /**
     * The fragment gets no arguments, so the null check in manageIntents skips reading and the
     * customer fields stay null.
     */
    public static RestaurantChatWindowFragment getInstance() {
        return new RestaurantChatWindowFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_restaurant_chat_window, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setListeners dereferences the views found in initViews, so those views must already be
        // bound when this runs.
        setListeners();
    }

    @Override
    protected void manageIntents() {
        super.manageIntents();
        try {
            if (getArguments() != null) {
                customer_id = getArguments().getString("customer_id");
                customer_name = getArguments().getString("customer_name");
                customer_phone = getArguments().getString("customer_phone");
                intentOrderId = getArguments().getString("order_id");
                intentCustomerImage = getArguments().getString("customer_logo");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        try {
            rvMessages = view.findViewById(R.id.rvMessages);
            etMessage = view.findViewById(R.id.etMessage);
            ivCamera = view.findViewById(R.id.ivCamera);
            ivSend = view.findViewById(R.id.ivSend);
            ivRecord = view.findViewById(R.id.ivRecord);
            ivBack = view.findViewById(R.id.ivBack);
            ivCall = view.findViewById(R.id.ivCall);
            tvTitle = view.findViewById(R.id.tvTitle);
            recordButton = view.findViewById(R.id.record_button);
            recordView = view.findViewById(R.id.record_view);

            ImageView basketImage = recordView.findViewById(com.devlomi.record_view.R.id.basket_img);
            basketImage.setColorFilter(Color.WHITE);
            llInputMain = view.findViewById(R.id.llInputMain);
            llRecordingView = view.findViewById(R.id.llRecordingView);
            tvRecordingTime = view.findViewById(R.id.tvRecordingTime);
            ivRecordingStatus = view.findViewById(R.id.ivRecordingStatus);
            chronometer = view.findViewById(R.id.chronometer);
            // The item click callback does nothing. intentCustomerImage is read here, so
            // manageIntents must have run before initViews for the customer image to reach the
            // adapter.
            chatAdapter = new ChatAdapter(feed, (adapterPosition, data) -> {
            }, intentCustomerImage);
            linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            rvMessages.setLayoutManager(linearLayoutManager);
            rvMessages.setAdapter(chatAdapter);
            rvMessages.addItemDecoration(new StickHeaderItemDecoration(chatAdapter));
            // Send starts dimmed to 40% and disabled. The TextWatcher in setListeners enables it
            // once the field holds non-blank text.
            ivSend.setAlpha((float) 0.4);
            ivSend.setEnabled(false);

            // The call button is shown only when a phone number is present.
            if (!Validators.isNullOrEmpty(customer_phone)) {
                ivCall.setVisibility(View.VISIBLE);
            } else {
                ivCall.setVisibility(View.GONE);
            }
            tvTitle.setText(customer_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        try {
            // Started once; the animation repeats forever, so the indicator keeps blinking
            // whenever llRecordingView is made visible.
            blinkRecording();
            ivSend.setOnClickListener(view -> {
                // Blank or whitespace-only input is ignored. The trimmed text is sent as type 0,
                // and the field is cleared at once, before the upload completes.
                if ((!Validators.isNullOrEmpty(etMessage.getText().toString())) && etMessage.getText().toString().trim().length() > 0) {
                    sendMessage(etMessage.getText().toString().trim(), null, "0");
                    etMessage.setText("");
                    CommonFunctions.hideKeyboard(getActivity(), etMessage);
                }
            });

            ivCamera.setOnClickListener(view -> pickImage());

            ivBack.setOnClickListener(view -> getActivity().onBackPressed());

            ivCall.setOnClickListener(view -> {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call, so no call permission is needed.
                intent.setData(Uri.parse("tel: " + customer_phone));
                startActivity(intent);
            });

            // Links the library's RecordButton to its RecordView so that pressing the button
            // drives the listener below.
            recordButton.setRecordView(recordView);

            recordView.setOnRecordListener(new OnRecordListener() {
                @Override
                public void onStart() {
                    // The text input row is hidden while the RecordView shows its own recording
                    // UI.
                    startRecording();
                    llInputMain.setVisibility(View.INVISIBLE);
                    LogUtils.e("RecordView:::", "onStart");
                }

                @Override
                public void onCancel() {
                    cancelRecording();
                    LogUtils.e("RecordView:::", "onCancel");
                }

                @Override
                public void onFinish(long recordTime, boolean limitReached) {
                    // Stops the recorder and uploads the clip as type 2. recordTime and
                    // limitReached are only logged.
                    stopRecording();

                    llInputMain.setVisibility(View.VISIBLE);
                    LogUtils.e("RecordView:::", "onFinish");

                    LogUtils.e("RecordTime:::", String.valueOf(recordTime));
                }

                @Override
                public void onLessThanSecond() {
                    // A hold shorter than a second is discarded: cancelRecording deletes the
                    // partial file instead of sending it.
                    llInputMain.setVisibility(View.VISIBLE);
                    cancelRecording();
                    LogUtils.e("RecordView:::", "onLessThanSecond");
                }

                @Override
                public void onLock() {
                }

            });

            recordView.setOnBasketAnimationEndListener(new OnBasketAnimationEnd() {
                @Override
                public void onAnimationEnd() {
                    LogUtils.e("RecordView", "Basket Animation Finished");
                    // The input row is restored here for the cancel path, because onCancel itself
                    // does not make it visible again.
                    llInputMain.setVisibility(View.VISIBLE);
                }
            });

            ivRecord.setOnClickListener(view -> {
            });

            // Hold to record, release to send
            ivRecord.setOnTouchListener((view, motionEvent) -> {
                // ACTION_DOWN starts the recorder and the on-screen timer, and ACTION_UP stops
                // both and sends. Returning true for ACTION_DOWN consumes it, so the rest of the
                // gesture keeps coming to this listener.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecording();
                        startRecordingTimer();
                        break;
                    case MotionEvent.ACTION_UP:
                        stopRecordingTimer();
                        // mediaRecorder stays null when permission was missing at ACTION_DOWN, so
                        // in that case there is nothing to stop or send.
                        if (mediaRecorder != null) {
                            stopRecording();
                        }
                        return false;
                }
                return true;
            });
            etMessage.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only a value that is non-blank after trimming makes send fully opaque and
                    // enabled. Example: "  " keeps it at 0.4 alpha and disabled.
                    if (etMessage.getText().toString().trim().length() == 0) {
                        ivSend.setAlpha((float) 0.4);
                        ivSend.setEnabled(false);
                    } else {
                        ivSend.setAlpha((float) 1);
                        ivSend.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            // Keep the last message visible when the keyboard opens
            rvMessages.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                // A smaller bottom than before means the list got shorter, as when the keyboard
                // opens. The 100 ms delay lets the new layout settle before scrolling to the last
                // item.
                if (bottom < oldBottom) {
                    rvMessages.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rvMessages.scrollToPosition(rvMessages.getAdapter().getItemCount() - 1);
                        }
                    }, 100);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no recorder is active. Otherwise it stops, releases and clears the
     * recorder, then deletes audioFile so the take is never uploaded.
     */
    private void cancelRecording() {
        try {
            if (mediaRecorder != null) {
                try {
                    // stop throws when nothing was recorded or prepare failed; the take is
                    // discarded all the same.
                    try {
                        mediaRecorder.stop();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    mediaRecorder.release();
                    mediaRecorder = null;
                    // startRecording assigns audioFile before it creates the recorder, so
                    // audioFile is set whenever mediaRecorder is non-null here.
                    if (audioFile.exists()) {
                        audioFile.delete();
                    }
                    LogUtils.e("Recoding Cancelled");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the input row for the recording row. Setting the chronometer base to the current
     * elapsed time makes it count up from 00:00.
     */
    private void startRecordingTimer() {
        try {
            llInputMain.setVisibility(View.GONE);
            llRecordingView.setVisibility(View.VISIBLE);
            tvRecordingTime.setText("Recording ");
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses startRecordingTimer. The next press sets a fresh base, so each recording's count
     * starts again from zero.
     */
    private void stopRecordingTimer() {
        try {
            llInputMain.setVisibility(View.VISIBLE);
            llRecordingView.setVisibility(View.GONE);
            chronometer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void blinkRecording() {
        try {
            // Fades alpha from 1 to 0 over 500 ms and back again (REVERSE), so one full blink
            // takes 1 second and repeats forever.
            Animation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(500);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            ivRecordingStatus.startAnimation(alphaAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startRecording() {
        try {
            random = new Random();
            // Without both storage and microphone permission nothing is recorded. The request is
            // made instead, and the user must press again after granting.
            if (checkPermission()) {
                // Path to save audio file
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                File rootDirectory = new File(path + "/AlroVik/Chat/Audio/");
                String fileName = CommonFunctions.getCurrentTimeFormatted("yyyy-MM-dd HH:mm:ss") + " Recording.mp3";

                if (!rootDirectory.exists()) {
                    rootDirectory.mkdirs();
                }
                audioFile = new File(rootDirectory, fileName);
                // The recorder is configured in the order MediaRecorder requires: audio source,
                // then output format, then encoder and output file, then prepare and start.
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setOutputFile(audioFile);
                try {
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }
            } else {
                requestPermission();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void stopRecording() {
        try {
            // Stop and release come before the upload, so the recorder has finished writing
            // audioFile. If mediaRecorder is null or stop throws, the exception is caught and
            // nothing is sent; finally releases and clears the recorder either way.
            mediaRecorder.stop();
            mediaRecorder.release();
            // sendMessage deletes audioFile only after the server's reply parses into a Message,
            // so a failed upload leaves the recording on disk.
            sendMessage(null, audioFile, "2");
            // cancelRecording and the ACTION_UP branch test it for null to know whether a
            // recording is active.
            mediaRecorder = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    /**
     * A full load (autoRefresh false) replaces allMessages and then starts polling. A poll (true)
     * passes the newest shown id as last_id and appends whatever comes back. nopaginate is fixed
     * at 1 for both.
     */
    private void getAllMessages(String lastMsgId, boolean autoRefresh) {
        try {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("customer_id", customer_id);
            // loggedInRestaurant must be set before the first load. If it is null, the exception
            // is caught by the outer catch and no request is sent.
            hashMap.put("restaurant_id", loggedInRestaurant.id);
            hashMap.put("user_id", customer_id);
            hashMap.put("nopaginate", "1");
            if (lastMsgId != null) {
                hashMap.put("last_id", lastMsgId);
            }
            // The flag is set before the request is built and cleared in both callbacks.
            isRequestOnGoing = true;
            AndroidNetworking
                    .get(ApiEndPoints.orders_help)
                    .addQueryParameter(hashMap)
                    .build()
                    .getAsObjectList(Message.class, new ParsedRequestListener<List<Message>>() {
                        @Override
                        public void onResponse(List<Message> response) {
                            isRequestOnGoing = false;
                            LogUtils.e("Auto Refresh? " + autoRefresh);
                            try {
                                // feed is cleared here and refilled from allMessages by
                                // setupAdapter a few lines down.
                                feed.clear();
                                if (!autoRefresh) {
                                    allMessages.clear();
                                    LogUtils.e("Cleared");
                                }
                                // A poll appends the response to the messages already held, while
                                // a full load appends it to the emptied list. Example: with 10
                                // messages held, a poll that returns 2 leaves 12.
                                latestMessages.clear();
                                latestMessages.addAll(response);
                                allMessages.addAll(latestMessages);
                                // An empty poll response still rebuilds the feed, but it skips the
                                // scroll below.
                                boolean newMessage = !response.isEmpty();
                                setupAdapter();
                                if (!autoRefresh) {
                                    LogUtils.e("Feed " + feed.size());
                                    // Full loads jump to index feed.size() - 1, a count that
                                    // includes the date headers.
                                    rvMessages.scrollToPosition(feed.size() - 1);
                                } else {
                                    if (newMessage) {
                                        // Polls scroll only when the last item is not fully
                                        // visible. Example: in a feed of 20 items with item 19
                                        // fully visible, 19 + 1 == 20, so the list stays put.
                                        if ((linearLayoutManager.findLastCompletelyVisibleItemPosition() + 1) != feed.size()) {
                                            rvMessages.scrollToPosition(feed.size() - 1);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!autoRefresh) {
                                // Only a successful full load starts a polling chain; a failed
                                // full load starts none.
                                setAutoFetch();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            isRequestOnGoing = false;
                            anError.printStackTrace();
                            // The no-internet handling runs only for full loads. A failing poll
                            // stays quiet and is tried again 5 s later by the chain.
                            if (!autoRefresh && !CommonFunctions.isConnected(getActivity())) {
                                myApp.noInternet(getActivity());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean isRequestOnGoing;

    // Rebuilds the feed as date headers, each followed by that day's messages
    private void setupAdapter() {
        try {
            feed.clear();
            ArrayList<String> dates = new ArrayList<>();
            // The first pass collects the distinct day labels in the order they first appear in
            // allMessages. Example: messages from Mon, Tue, Mon give the labels [Mon, Tue].
            for (Message message : allMessages) {
                String messageDate = CommonFunctions.formatUnknownDateTime(message.created, MyApp.PHP_DATE_TIME_FORMAT_ZULU, "EEE dd MMM, yyyy");
                if (!dates.contains(messageDate)) {
                    dates.add(messageDate);
                    LogUtils.e(messageDate);
                }
            }
            // For each label it adds a header and then the matching messages in list order.
            // Example: Mon, Tue, Mon messages give [Mon header, msg1, msg3, Tue header, msg2].
            // Each message is formatted again once per label.
            for (String date : dates) {
                feed.add(new Dategroup(date));
                for (Message message : allMessages) {
                    String messageDate = CommonFunctions.formatUnknownDateTime(message.created, MyApp.PHP_DATE_TIME_FORMAT_ZULU, "EEE dd MMM, yyyy");
                    if (messageDate.equals(date)) {
                        feed.add(message);
                    }
                }
            }
            chatAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // type: "0" text, "1" image, "2" audio
    private void sendMessage(String message, File file, String type) {
        try {
            // Only audio sends show the progress dialog. runOnUiThread makes the show run on the
            // main thread.
            if (type.equals("2") && getActivity() != null) {
                getActivity().runOnUiThread(() -> progressDialog.show());
            }
            HashMap<String, String> params = new HashMap<>();
            // Only text messages carry their text. Attachment types send an empty message, and the
            // file goes under attach.
            if (type.equalsIgnoreCase("0")) {
                params.put("message", message);
            } else {
                params.put("message", "");
            }
            params.put("customer_id", customer_id);
            params.put("user_id", customer_id);
            params.put("order_id", intentOrderId);
            params.put("restaurant_id", loggedInRestaurant.id);
            params.put("is_attach", type);
            params.put("admin", "1");
            params.put("status", "1");

            ANRequest.MultiPartBuilder request = AndroidNetworking
                    .upload(ApiEndPoints.orders_help)
                    .addMultipartParameter(params);
            if (!type.equalsIgnoreCase("0"))
                request
                        .addMultipartFile("attach", file);

            request.build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The JSON reply is parsed as a single Message and appended, then
                                // the feed is rebuilt and scrolled to the end. A
                                // JsonSyntaxException skips the append and the file deletion.
                                Message sentMessage = new Gson().fromJson(response.toString(), Message.class);
                                allMessages.add(sentMessage);
                                setupAdapter();
                                rvMessages.scrollToPosition(feed.size() - 1);
                                // After a successful send the local file is deleted. That is the
                                // recording for audio, and the file the picker returned for
                                // images.
                                if (file != null) {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                                if (getActivity() != null && progressDialog != null) {
                                    getActivity().runOnUiThread(() -> progressDialog.dismiss());
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            try {
                                anError.printStackTrace();
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> progressDialog.dismiss());
                                }
                                if (!CommonFunctions.isConnected(getActivity())) {
                                    myApp.noInternet(getActivity());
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
     * Non-null from startRecording until it is stopped, cancelled or released in stopRecording's
     * finally.
     */
    MediaRecorder mediaRecorder;
    Random random;
    public static String multiMediaPath;
    /**
     * The request code that onRequestPermissionsResult matches.
     */
    public static final int RequestPermissionCode = 1;
    /**
     * Where the current recording is written. Each startRecording replaces it, and it is deleted
     * after an upload or a cancel.
     */
    File audioFile;

    private void pickImage() {
        // Opens the picker with cropping and compression. The chosen file comes back to
        // onActivityResult under Constants.CODE_IMAGE_PICKER.
        ImagePicker.Companion.with(this)
                .crop()
                .compress(1024)            //Final image size will be less than 1 MB(Optional)
                .maxResultSize(1080, 1080)    //Final image resolution will be less than 1080 x 1080(Optional)
                .start(Constants.CODE_IMAGE_PICKER);
    }

    private void requestPermission() {
        // Storage and microphone are requested together, in the order onRequestPermissionsResult
        // reads them: index 0 is storage, index 1 is audio.
        ActivityCompat.requestPermissions(getActivity(), new String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0) {
                    boolean StoragePermission = grantResults[0] ==
                            PackageManager.PERMISSION_GRANTED;
                    boolean RecordPermission = grantResults[1] ==
                            PackageManager.PERMISSION_GRANTED;

                    // A denial only shows a toast. A grant does not start recording, so the user
                    // has to press again.
                    if (!StoragePermission || !RecordPermission) {
                        ToastUtils.makeToast(getActivity(), "Permissions denied");
                    }
                }
                break;
        }
    }

    /**
     * Both permissions are required. If either is missing it returns false, and startRecording
     * requests them.
     */
    public boolean checkPermission() {
        int storagePermission = ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);
        int recordAudioPermission = ContextCompat.checkSelfPermission(getActivity(), RECORD_AUDIO);
        return storagePermission == PackageManager.PERMISSION_GRANTED &&
                recordAudioPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The first poll runs 5 s after the full load finishes. A poll already scheduled by an earlier
     * full load is dropped, so one polling chain runs.
     */
    private void setAutoFetch() {
        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, 5000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that returns data is handled. The result Uri's path is used as a
        // file path, and the file is sent as type 1 if it exists.
        if (requestCode == Constants.CODE_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null) {
            File userImageFile = new File(data.getData().getPath());
            if (userImageFile != null && userImageFile.exists()) {

                sendMessage(null, userImageFile, "1");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume does a full load, which clears allMessages, rebuilds the feed and, on
        // success, restarts polling through setAutoFetch.
        getAllMessages(null, false);
    }

    @Override
    public void onStop() {
        // Polling and any active recording end when the fragment stops. An active recording is
        // cancelled, which deletes its file instead of sending it.
        handler.removeCallbacks(pollRunnable);
        if (mediaRecorder != null) {
            cancelRecording();
        }
        super.onStop();
    }
}
