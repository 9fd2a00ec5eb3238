// Stand-in for the Stripe Terminal SDK's Terminal (not served): the process-wide terminal, with a
// simulated reader of each kind the app discovers (Bluetooth and USB card readers, this phone's tap
// to pay, a handoff reader). Connecting a reader asks the app's ConnectionTokenProvider for a
// connection token; with it the terminal reaches Stripe's API at the setting "stripe.api.base"
// (system property, default https://api.stripe.com; runs point it at the stand-in server): it reads
// the payment intent the app retrieves, and confirms it for its amount with the card the simulated
// reader collected (the SimulatorConfiguration's card, by default 4242 4242 4242 4242); Stripe's
// answer decides approval or decline. Callbacks and listeners are told on the main thread.
package com.stripe.stripeterminal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.stripe.stripeterminal.external.callable.Callback;
import com.stripe.stripeterminal.external.callable.Cancelable;
import com.stripe.stripeterminal.external.callable.ConnectionTokenCallback;
import com.stripe.stripeterminal.external.callable.ConnectionTokenProvider;
import com.stripe.stripeterminal.external.callable.DiscoveryListener;
import com.stripe.stripeterminal.external.callable.PaymentIntentCallback;
import com.stripe.stripeterminal.external.callable.ReaderCallback;
import com.stripe.stripeterminal.external.callable.ReaderListener;
import com.stripe.stripeterminal.external.callable.TerminalListener;
import com.stripe.stripeterminal.external.models.ConnectionConfiguration;
import com.stripe.stripeterminal.external.models.ConnectionStatus;
import com.stripe.stripeterminal.external.models.ConnectionTokenException;
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration;
import com.stripe.stripeterminal.external.models.PaymentIntent;
import com.stripe.stripeterminal.external.models.PaymentIntentStatus;
import com.stripe.stripeterminal.external.models.PaymentStatus;
import com.stripe.stripeterminal.external.models.Reader;
import com.stripe.stripeterminal.external.models.ReaderInputOptions;
import com.stripe.stripeterminal.external.models.SimulateReaderUpdate;
import com.stripe.stripeterminal.external.models.SimulatedCard;
import com.stripe.stripeterminal.external.models.SimulatorConfiguration;
import com.stripe.stripeterminal.external.models.TerminalException;
import com.stripe.stripeterminal.external.models.TerminalException.TerminalErrorCode;
import com.stripe.stripeterminal.log.LogLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Terminal {
    private static Terminal instance;

    private final ConnectionTokenProvider tokenProvider;
    /**
     * onUnexpectedReaderDisconnect is never called by this stub, since its simulated reader is
     * never lost; the real SDK calls it when a connected reader drops.
     */
    private TerminalListener listener;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stripe-terminal");
        t.setDaemon(true);
        return t;
    });
    private SimulatorConfiguration simulator = new SimulatorConfiguration(SimulateReaderUpdate.NONE, new SimulatedCard("4242424242424242"), 0L);
    private Reader connectedReader;
    private ReaderListener readerListener;
    private String connectionToken;
    private Discovery discovery;

    private Terminal(ConnectionTokenProvider tokenProvider, TerminalListener listener) {
        this.tokenProvider = tokenProvider;
        this.listener = listener;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * The context and log level are ignored in this stub; the real SDK uses them for its setup and
     * logging.
     */
    public static synchronized Terminal initTerminal(Context context, LogLevel logLevel, ConnectionTokenProvider tokenProvider, TerminalListener listener) throws TerminalException {
        if (instance != null) throw new IllegalStateException("Terminal is already initialized");
        instance = new Terminal(tokenProvider, listener);
        return instance;
    }

    public static Terminal getInstance() {
        if (instance == null) throw new IllegalStateException("initTerminal must be called first");
        return instance;
    }

    public void setTerminalListener(TerminalListener listener) {
        this.listener = listener;
    }

    public void setSimulatorConfiguration(SimulatorConfiguration configuration) {
        simulator = configuration;
    }

    public Reader getConnectedReader() {
        return connectedReader;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectedReader == null ? ConnectionStatus.NOT_CONNECTED : ConnectionStatus.CONNECTED;
    }

    /** Finds the one simulated reader of the configuration's kind. */
    public Cancelable discoverReaders(DiscoveryConfiguration configuration, DiscoveryListener discoveryListener, Callback callback) {
        // The configuration's timeout and isSimulated are ignored here: one simulated reader is
        // always reported, whereas the real SDK looks for physical readers unless isSimulated is
        // set.
        Discovery d = new Discovery(callback);
        discovery = d;
        Reader reader = new Reader("SIM-" + configuration.connection.toUpperCase() + "-0001", configuration.deviceType, configuration.connection);
        main(() -> {
            if (!d.completed) discoveryListener.onUpdateDiscoveredReaders(Collections.singletonList(reader));
        });
        return d;
    }

    public void connectBluetoothReader(Reader reader, ConnectionConfiguration.BluetoothConnectionConfiguration configuration, ReaderListener readerListener, ReaderCallback callback) {
        connect(reader, configuration, readerListener, callback);
    }

    public void connectUsbReader(Reader reader, ConnectionConfiguration.UsbConnectionConfiguration configuration, ReaderListener readerListener, ReaderCallback callback) {
        connect(reader, configuration, readerListener, callback);
    }

    public void connectLocalMobileReader(Reader reader, ConnectionConfiguration.LocalMobileConnectionConfiguration configuration, ReaderCallback callback) {
        connect(reader, configuration, null, callback);
    }

    public void connectHandoffReader(Reader reader, ConnectionConfiguration.HandoffConnectionConfiguration configuration, ReaderListener readerListener, ReaderCallback callback) {
        connect(reader, configuration, readerListener, callback);
    }

    private void connect(Reader reader, ConnectionConfiguration configuration, ReaderListener readerListener, ReaderCallback callback) {
        if (connectedReader != null) {
            main(() -> callback.onFailure(new TerminalException(TerminalErrorCode.ALREADY_CONNECTED_TO_READER, "Already connected to a reader")));
            return;
        }
        status(ConnectionStatus.CONNECTING);
        worker.execute(() -> {
            try {
                connectionToken = fetchToken();
                reader.setId("tmr_sim_" + reader.getConnection());
                reader.setLocationId(configuration.locationId);
                main(() -> {
                    connectedReader = reader;
                    this.readerListener = readerListener;
                    if (discovery != null && !discovery.completed) discovery.complete();
                    status(ConnectionStatus.CONNECTED);
                    callback.onSuccess(reader);
                });
            } catch (TerminalException e) {
                main(() -> {
                    status(ConnectionStatus.NOT_CONNECTED);
                    callback.onFailure(e);
                });
            }
        });
    }

    public void disconnectReader(Callback callback) {
        main(() -> {
            if (connectedReader == null) {
                callback.onFailure(new TerminalException(TerminalErrorCode.NOT_CONNECTED_TO_READER, "No reader is connected"));
                return;
            }
            connectedReader = null;
            readerListener = null;
            status(ConnectionStatus.NOT_CONNECTED);
            callback.onSuccess();
        });
    }

    /** Reads the payment intent of the client secret ("pi_..._secret_...") from Stripe. */
    public void retrievePaymentIntent(String clientSecret, PaymentIntentCallback callback) {
        worker.execute(() -> {
            try {
                int i = clientSecret == null ? -1 : clientSecret.indexOf("_secret_");
                if (i <= 0) throw new TerminalException(TerminalErrorCode.INVALID_CLIENT_SECRET, "Invalid client secret");
                if (connectionToken == null) connectionToken = fetchToken();
                PaymentIntent intent = intent(stripe("GET", "/v1/payment_intents/" + clientSecret.substring(0, i) + "?client_secret=" + enc(clientSecret), null));
                main(() -> callback.onSuccess(intent));
            } catch (TerminalException e) {
                main(() -> callback.onFailure(e));
            }
        });
    }

    /** The connected reader takes the card (the simulator's) for the intent. */
    public void collectPaymentMethod(PaymentIntent paymentIntent, PaymentIntentCallback callback, com.stripe.stripeterminal.external.models.CollectConfiguration configuration) {
        // The CollectConfiguration is ignored in this stub, so options such as skipping tips have
        // no effect, unlike the real SDK, which applies them.
        main(() -> {
            if (connectedReader == null) {
                callback.onFailure(new TerminalException(TerminalErrorCode.NOT_CONNECTED_TO_READER, "No reader is connected"));
                return;
            }
            if (paymentIntent.getStatus() != PaymentIntentStatus.REQUIRES_PAYMENT_METHOD) {
                callback.onFailure(new TerminalException(TerminalErrorCode.UNEXPECTED_SDK_ERROR, "The payment intent is " + paymentIntent.getStatus().name().toLowerCase() + ", not awaiting a payment method"));
                return;
            }
            payment(PaymentStatus.WAITING_FOR_INPUT);
            // Only this prompt is ever raised by the stub; software updates, display messages,
            // reader events and battery reports never arrive, unlike with a real reader.
            if (readerListener != null) readerListener.onRequestReaderInput(new ReaderInputOptions());
            paymentIntent.setCollectedCardNumber(simulator.getSimulatedCard().getTestCardNumber());
            paymentIntent.setStatus(PaymentIntentStatus.REQUIRES_CONFIRMATION);
            payment(PaymentStatus.READY);
            callback.onSuccess(paymentIntent);
        });
    }

    /** Confirms the intent with Stripe, for its amount, with the card collected. */
    public void confirmPaymentIntent(PaymentIntent paymentIntent, PaymentIntentCallback callback) {
        payment(PaymentStatus.PROCESSING);
        worker.execute(() -> {
            try {
                if (paymentIntent.getCollectedCardNumber() == null)
                    throw new TerminalException(TerminalErrorCode.UNEXPECTED_SDK_ERROR, "No payment method was collected");
                String form = "amount=" + paymentIntent.getAmount() + "&payment_method_data[type]=card_present"
                        + "&payment_method_data[card_present][number]=" + enc(paymentIntent.getCollectedCardNumber())
                        + "&payment_method_data[card_present][reader]=" + enc(connectedReader == null ? "" : connectedReader.getId());
                PaymentIntent confirmed = intent(stripe("POST", "/v1/payment_intents/" + paymentIntent.getId() + "/confirm", form));
                main(() -> {
                    payment(PaymentStatus.READY);
                    callback.onSuccess(confirmed);
                });
            } catch (TerminalException e) {
                main(() -> {
                    payment(PaymentStatus.READY);
                    callback.onFailure(e);
                });
            }
        });
    }

    // ---- inside the SDK ----

    private String fetchToken() throws TerminalException {
        String[] token = new String[1];
        ConnectionTokenException[] error = new ConnectionTokenException[1];
        tokenProvider.fetchConnectionToken(new ConnectionTokenCallback() {
            @Override
            public void onSuccess(String t) {
                token[0] = t;
            }

            @Override
            public void onFailure(ConnectionTokenException e) {
                error[0] = e;
            }
        });
        if (token[0] == null || token[0].isEmpty())
            throw new TerminalException(TerminalErrorCode.CONNECTION_TOKEN_PROVIDER_ERROR,
                    error[0] != null ? error[0].getMessage() : "The connection token provider gave no token", error[0]);
        return token[0];
    }

    private JsonObject stripe(String method, String path, String form) throws TerminalException {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("stripe.api.base", "https://api.stripe.com") + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "Bearer " + connectionToken);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            JsonObject body;
            try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            if (code >= 400) {
                JsonObject error = body.has("error") ? body.getAsJsonObject("error") : body;
                String message = error.has("message") ? error.get("message").getAsString() : "Stripe API error " + code;
                boolean declined = error.has("type") && "card_error".equals(error.get("type").getAsString());
                throw new TerminalException(declined ? TerminalErrorCode.DECLINED_BY_STRIPE_API : TerminalErrorCode.STRIPE_API_ERROR, message);
            }
            return body;
        } catch (IOException | RuntimeException e) {
            throw new TerminalException(TerminalErrorCode.STRIPE_API_CONNECTION_ERROR, "Could not reach Stripe: " + e.getMessage(), e);
        }
    }

    private static PaymentIntent intent(JsonObject o) {
        return new PaymentIntent(o.get("id").getAsString(), o.get("amount").getAsLong(), o.get("currency").getAsString(),
                PaymentIntentStatus.valueOf(o.get("status").getAsString().toUpperCase()),
                o.has("client_secret") && !o.get("client_secret").isJsonNull() ? o.get("client_secret").getAsString() : null);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private void status(ConnectionStatus status) {
        if (listener != null) listener.onConnectionStatusChange(status);
    }

    private void payment(PaymentStatus status) {
        TerminalListener l = listener;
        if (l != null) main(() -> l.onPaymentStatusChange(status));
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A running discovery: done when a reader connects or it is cancelled. */
    private final class Discovery implements Cancelable {
        private final Callback callback;
        private boolean completed;

        Discovery(Callback callback) {
            this.callback = callback;
        }

        void complete() {
            completed = true;
            callback.onSuccess();
        }

        @Override
        public void cancel(Callback cancelCallback) {
            main(() -> {
                if (completed) {
                    cancelCallback.onFailure(new TerminalException(TerminalErrorCode.UNEXPECTED_SDK_ERROR, "Discovery has already completed"));
                    return;
                }
                completed = true;
                cancelCallback.onSuccess();
                callback.onFailure(new TerminalException(TerminalErrorCode.CANCELED, "Discovery was canceled"));
            });
        }

        @Override
        public boolean isCompleted() {
            return completed;
        }
    }
}
