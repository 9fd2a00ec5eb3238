/*
 * Collects a PIN through a native routine. The two public entry points pack their arguments into
 * an Object array and pass it to dispatch, whose key pair selects either applyDefaults or
 * invokeNative. applyDefaults replaces the arguments chosen by a bit mask, using values from
 * reflectively resolved methods and the wrapper's context, then re-enters dispatch with the plain
 * key pair. invokeNative reads a passphrase type from the mode object, and coordinates and two
 * font sizes from the layout object, then calls the native getPin. Two static counters advance on
 * every pass, and reflective lookups are memoised in ClassResolver.methodCache.
 */
package com.stripe.cots.pin.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.support.core.ClassResolver;
import com.stripe.cots.pin.LoggableFromNative;
import com.stripe.cots.pin.SecurePinException;
import com.stripe.cots.pin.ZKeyBoxException;
import com.whitecryption.securepin.SecurePinAssets;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * The native getPin is an instance method, so a wrapper must be constructed with a Context before
 * either entry point can reach it.
 */
public final class SecurePinWrapper extends LoggableFromNative {
    // Rolling state that is mixed on every call.
    private static int flowIndex = 0;
    /**
     * flowStep starts at 1 and flowIndex at 0. Every update stores a non-negative sum modulo 128,
     * so both counters stay within 0 to 127.
     */
    private static int flowStep = 1;
    /**
     * Read only by applyDefaults, which passes it to the resolved methods that supply a default
     * pin mode and a digit count.
     */
    private final Context context;

    // Selects the implementation from the key pair passed by the public entry points.
    public static Object dispatch(Object[] args, int key, int keyComplement, int salt) {
        int notKey = ~key;
        Object result;
        // The expression is a bitwise rewrite of key + keyComplement (mod 2^32), and salt cancels
        // out: each of the eight bit combinations of key, keyComplement and salt yields the bit
        // sum of key and keyComplement. requestPin's pair 2147165153 and -2147165153 sums to 0,
        // which falls to the default case and invokeNative. requestPinWithDefaults' pair
        // -902484492 and 902484493 sums to 1, which selects applyDefaults.
        switch (key * -432 + keyComplement * 434 + ~(~salt | notKey | keyComplement) * 433
                + (~(~keyComplement | salt) | notKey) * -433
                + (~(key | keyComplement) | ~(salt | notKey)) * 433) {
            case 1:
                result = applyDefaults(args);
                break;
            default:
                result = invokeNative(args);
                break;
        }
        return result;
    }

    /**
     * SecurePinAssets is enabled with the application context, while the given context is kept for
     * later default lookups.
     */
    public SecurePinWrapper(Context context) {
        this.context = context;
        SecurePinAssets.enable(context.getApplicationContext());
    }

    // Fills in the arguments flagged in defaultsMask, then forwards to invokeNative.
    private static Object applyDefaults(Object[] args) {
        try {
            SecurePinWrapper wrapper = (SecurePinWrapper) args[0];
            String accountName = (String) args[1];
            String localizedPin = (String) args[2];
            boolean shouldSavePin = (Boolean) args[3];
            byte[] securedLocalCryptoKek = (byte[]) args[4];
            Object pinMode = args[5];
            String regionCode = (String) args[6];
            String accountIdentifierBase64 = (String) args[7];
            int timeoutMillis = ((Number) args[8]).intValue();
            int numberPinDigit = ((Number) args[9]).intValue();
            // Used only as the even-branch label in the switch after the pin-mode lookup.
            int ten = 10;
            Object layout = args[10];
            int defaultsMask = ((Number) args[11]).intValue();
            Object ignored = (Object) args[12];
            int entryRemainder = 2 % 2;
            int entryStep = flowStep;
            int entryLow = entryStep & 0x13;
            int entryShifted = (entryStep ^ 0x13 | entryLow) << 1;
            int entryNegated = -(~entryLow & (entryStep | 0x13));
            // entryShifted is 2*(step|0x13) and entryNegated is -(step^0x13), and (a&b)+(a|b)
            // equals a+b. So entryNext is flowStep + 19; with the initial flowStep of 1 it is 20.
            int entryNext = (entryShifted & entryNegated) + (entryShifted | entryNegated);
            flowIndex = entryNext % 128;
            Throwable failure;
            l1: {
                l2: {
                    l3: {
                        // The parity of that sum picks which mask bits request a fresh pin mode:
                        // an odd sum tests 0x4e, an even one such as 20 tests 0x10. Breaking out
                        // of l3 runs the lookup below, while reaching break l2 skips it.
                        switch (entryNext % 2 != 0 ? 0 : 1) {
                            case 0:
                                switch ((defaultsMask & 0x4e) != 0 ? 10 : 74) {
                                    case 10:
                                        break l3;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                switch ((defaultsMask & 0x10) != 0 ? 0 : 1) {
                                    case 1:
                                        break;
                                    default:
                                        break l3;
                                }
                                break;
                        }
                        break l2;
                    }
                    Context context = wrapper.context;
                    try {
                        Object[] contextArgs = {context};
                        // The Method is cached under a fixed integer key, so class resolution and
                        // getMethod run only on the first call and later calls reuse the stored
                        // Method.
                        Object cached = ClassResolver.methodCache.get(612859497);
                        if (cached == null) {
                            cached = ((Class) ClassResolver.resolveClass((ViewConfiguration.getPressedStateDuration() >> 16) + 31,
                                    (char) (-1 - ExpandableListView.getPackedPositionChild(0L)),
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 16774))
                                    .getMethod("Dashboard", Context.class);
                            ClassResolver.methodCache.put(612859497, cached);
                        }
                        // The static method named Dashboard takes the wrapper's context. Its
                        // result replaces pinMode both for the forwarded call and for the layout
                        // lookup under bit 0x200.
                        pinMode = ((Method) cached).invoke(null, contextArgs);
                    } catch (Throwable caught) {
                        // Any reflective failure leaves through l1, where the cause, if present,
                        // is rethrown instead of the reflective wrapper.
                        failure = caught;
                        break l1;
                    }
                    // -2 - ~x equals x - 1, so afterStep is flowStep + 75. Neither branch of the
                    // switch below changes any value.
                    int afterStep = -2 - ~(flowStep + 76);
                    flowIndex = afterStep % 128;
                    switch (afterStep % 2 != 0 ? 34 : ten) {
                        case 34:
                            {
                                int unusedQuotient = 2 / 5;
                                break;
                            }
                        default:
                            break;
                    }
                }
                // Bit 0x20 clears regionCode. next is flowStep + 79, because 2*(step|0x4f) -
                // (step^0x4f) equals step + 0x4f.
                switch ((defaultsMask & 0x20) != 0 ? 16 : 87) {
                    case 87:
                        break;
                    default:
                        {
                            int step = flowStep;
                            int oddMarker = 79;
                            int next = ((step ^ 0x4f | step & 0x4f) << 1) - (0x4f & ~step | step & ~0x4f);
                            flowIndex = next % 128;
                            switch (next % 2 != 0 ? 0 : 1) {
                                case 1:
                                    {
                                        int inner = flowIndex;
                                        int innerLow = inner & 0x53;
                                        int innerShifted = (inner ^ 0x53 | innerLow) << 1;
                                        int innerNegated = -((inner | 0x53) & ~innerLow);
                                        // innerNext equals flowIndex + 83 by the same identity,
                                        // and it becomes flowStep.
                                        int innerNext = ((innerShifted | innerNegated) << 1) - (innerNegated ^ innerShifted);
                                        flowStep = innerNext % 128;
                                        switch (innerNext % 2 != 0 ? 17 : oddMarker) {
                                            case 17:
                                                break;
                                            default:
                                                {
                                                    int unusedQuotient = 3 / 2;
                                                    break;
                                                }
                                        }
                                        // Reached when next is even; regionCode is forwarded as an
                                        // empty string.
                                        regionCode = "";
                                        break;
                                    }
                                default:
                                    try {
                                        throw null;
                                    } catch (Throwable caught) {
                                        throw caught;
                                    }
                            }
                            break;
                        }
                }
                // Bit 0x40 clears accountIdentifierBase64. next works out to flowStep + 121 and
                // secondNext to flowStep + 49, and only the second stays in flowIndex.
                switch ((defaultsMask & 0x40) != 0 ? 92 : 76) {
                    case 76:
                        break;
                    default:
                        {
                            int step = flowStep;
                            int next = (~step & 0x79 | step & ~0x79) - ~((step & 0x79) << 1) - 1;
                            flowIndex = next % 128;
                            int parity = next % 2;
                            int second = flowStep;
                            int secondShifted = (second | 0x31) << 1;
                            int secondNegated = -(second & ~0x31 | ~second & 0x31);
                            int secondNext = ((secondShifted | secondNegated) << 1) - (secondNegated ^ secondShifted);
                            flowIndex = secondNext % 128;
                            // Both outcomes land on default, so the identifier is cleared whatever
                            // the parity.
                            switch (secondNext % 2 != 0 ? 56 : 53) {
                                default:
                                    accountIdentifierBase64 = "";
                                    break;
                            }
                            break;
                        }
                }
                // Bit 0x80 replaces the timeout. next is flowIndex + 61 and is stored in flowStep;
                // secondNext is that plus 3 and is stored in flowIndex.
                switch ((defaultsMask & 0x80) != 0 ? 67 : 27) {
                    case 27:
                        break;
                    default:
                        {
                            int step = flowIndex;
                            int next = (step ^ 0x3d) - ~-(-((step & 0x3d) << 1)) - 1;
                            flowStep = next % 128;
                            if (next % 2 == 0) {}
                            // One minute is 60000 milliseconds, which fits an int, so the
                            // narrowing cast loses nothing.
                            timeoutMillis = (int) TimeUnit.MINUTES.toMillis(1L);
                            int second = flowStep;
                            int secondOr = second | 3;
                            int secondShifted = secondOr << 1;
                            int secondNegated = -(~(second & 3) & secondOr);
                            int secondNext = (secondShifted ^ secondNegated) + ((secondShifted & secondNegated) << 1);
                            flowIndex = secondNext % 128;
                            switch (secondNext % 2 != 0 ? 61 : 16) {
                                default:
                                    break;
                            }
                            break;
                        }
                }
                // Bit 0x100 asks the static method named Build, given the wrapper's context, for
                // the number of PIN digits. The result is unboxed from Integer, so a null return
                // throws here and leaves through l1.
                switch ((defaultsMask & 0x100) != 0 ? 73 : 42) {
                    case 73:
                        {
                            int step = flowStep;
                            // (step&0x35)+(step|0x35) is step + 53; secondNext below is flowStep +
                            // 7.
                            int next = (step & 0x35) + (step | 0x35);
                            flowIndex = next % 128;
                            int parity = next % 2;
                            Context context = wrapper.context;
                            try {
                                Object[] contextArgs = {context};
                                Object cached = ClassResolver.methodCache.get(-507966513);
                                if (cached == null) {
                                    cached = ((Class) ClassResolver.resolveClass(31
                                            - (ViewConfiguration.getPressedStateDuration() >> 16),
                                            (char) Color.alpha(0), 16773 - (byte) KeyEvent.getModifierMetaStateMask()))
                                            .getMethod("Build", Context.class);
                                    ClassResolver.methodCache.put(-507966513, cached);
                                }
                                numberPinDigit = (Integer) ((Method) cached).invoke(null, contextArgs);
                            } catch (Throwable caught) {
                                failure = caught;
                                break l1;
                            }
                            int second = flowStep;
                            int secondXor = second ^ 7;
                            int secondShifted = (second & 7 | secondXor) << 1;
                            int secondNegated = -secondXor;
                            int secondNext = (secondShifted ^ secondNegated) + ((secondShifted & secondNegated) << 1);
                            flowIndex = secondNext % 128;
                            switch (secondNext % 2 != 0 ? 65 : 64) {
                                default:
                                    break;
                            }
                            break;
                        }
                    default:
                        break;
                }
                // Bit 0x200 rebuilds layout: a static field named Dashboard on a resolved class
                // supplies the receiver, and its method As is called with the current pinMode.
                // This block runs after the mode lookup, so a mode replaced under the earlier bits
                // is what shapes the layout.
                switch ((defaultsMask & 0x200) != 0 ? 0 : 1) {
                    case 0:
                        {
                            int step = flowIndex;
                            int next = (step ^ 0x25) + ((step & 0x25) << 1);
                            flowStep = next % 128;
                            int parity = next % 2;
                            // This field read sits outside the try below, so its failure skips the
                            // l1 unwrapping and goes straight to the outer catch.
                            Object provider = ((Class) ClassResolver.resolveClass(34 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
                                    (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                                    16694 - (android.os.Process.myPid() >> 22))).getField("Dashboard").get(null);
                            try {
                                Object[] modeArgs = {pinMode};
                                Object cached = ClassResolver.methodCache.get(345736948);
                                if (cached == null) {
                                    Class ownerClass = (Class) ClassResolver.resolveClass(46
                                            - ExpandableListView.getPackedPositionGroup(0L),
                                            (char) (64192 - (ViewConfiguration.getScrollDefaultDelay() >> 16)),
                                            (ViewConfiguration.getEdgeSlop() >> 16) + 16728);
                                    Class[] paramTypes = new Class[1];
                                    int resolveLength = 51 - View.MeasureSpec.makeMeasureSpec(0, 0);
                                    char resolveChar = (char) (TextUtils.getOffsetBefore("", 0) + 58641);
                                    float minVolume = AudioTrack.getMinVolume();
                                    // The parameter type of As is itself resolved, because
                                    // getMethod needs the exact Class to match the method.
                                    paramTypes[0] = (Class) ClassResolver.resolveClass(resolveLength, resolveChar,
                                            (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 16805);
                                    cached = ownerClass.getMethod("As", paramTypes);
                                    ClassResolver.methodCache.put(345736948, cached);
                                }
                                layout = ((Method) cached).invoke(provider, modeArgs);
                            } catch (Throwable caught) {
                                failure = caught;
                                break l1;
                            }
                            int second = flowStep;
                            int secondNext = ((second | 0x6f) << 1) - (second ^ 0x6f);
                            flowIndex = secondNext % 128;
                            switch (secondNext % 2 != 0 ? 0 : 1) {
                                default:
                                    break;
                            }
                            break;
                        }
                    default:
                        break;
                }
                // Eleven slots are forwarded: the mask and the trailing argument are dropped, and
                // any replaced values take their original positions.
                Object[] forwardArgs = new Object[11];
                forwardArgs[0] = wrapper;
                forwardArgs[1] = accountName;
                forwardArgs[2] = localizedPin;
                forwardArgs[3] = shouldSavePin;
                Integer timeoutBoxed = timeoutMillis;
                Integer numberPinDigitBoxed = numberPinDigit;
                forwardArgs[4] = securedLocalCryptoKek;
                forwardArgs[5] = pinMode;
                forwardArgs[6] = regionCode;
                forwardArgs[7] = accountIdentifierBase64;
                forwardArgs[8] = timeoutBoxed;
                forwardArgs[9] = numberPinDigitBoxed;
                forwardArgs[10] = layout;
                // This key pair sums to 0, so dispatch routes to invokeNative. timeoutMillis is
                // passed as salt but has no effect on the choice.
                byte[] pin = (byte[]) dispatch(forwardArgs, 2147165153, -2147165153, timeoutMillis);
                int step = flowStep;
                int low = step & 0x71;
                // next is flowStep + 113; it only updates flowIndex before the PIN bytes are
                // returned.
                int next = ((step | 0x71) & ~low) - ~-(-(low << 1)) - 1;
                flowIndex = next % 128;
                int parity = next % 2;
                return pin;
            }
            // Reached only through break l1 after a reflective call failed. The cause is
            // preferred, so the exception raised inside the invoked method surfaces rather than
            // its reflective wrapper.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the same Throwable unchanged, so checked exceptions such as
            // SecurePinException pass through unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Turns the pin mode and layout objects into the primitive values the native getPin expects,
     * by way of reflective getters, and returns its bytes.
     */
    private static Object invokeNative(Object[] args) {
        try {
            SecurePinWrapper wrapper = (SecurePinWrapper) args[0];
            String accountName = (String) args[1];
            String localizedPin = (String) args[2];
            boolean shouldSavePin = (Boolean) args[3];
            byte[] securedLocalCryptoKek = (byte[]) args[4];
            Object pinMode = args[5];
            String regionCode = (String) args[6];
            String accountIdentifierBase64 = (String) args[7];
            int timeoutMillis = ((Number) args[8]).intValue();
            int numberPinDigit = ((Number) args[9]).intValue();
            Object layout = args[10];
            int entryRemainder = 2 % 2;
            int entryStep = flowStep;
            int entryXor = entryStep ^ 0x4d;
            int entryShifted = (entryStep & 0x4d | entryXor) << 1;
            int entryNegated = -entryXor;
            // entryNext is flowStep + 77 by the same a+b identity. Its parity is computed but not
            // branched on.
            int entryNext = (entryShifted & entryNegated) + (entryShifted | entryNegated);
            flowIndex = entryNext % 128;
            int entryParity = entryNext % 2;
            Throwable failure;
            l1: {
                int passPhraseType;
                int coordinateX;
                int coordinateY;
                try {
                    // Each of the five getters is resolved once and cached under its own integer
                    // key. The two methods named Billing come from different resolved classes and
                    // are cached separately.
                    Object typeGetter = ClassResolver.methodCache.get(1408525885);
                    if (typeGetter == null) {
                        int resolveLength = 51 - View.MeasureSpec.getMode(0);
                        char resolveChar = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 58642);
                        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        typeGetter = ((Class) ClassResolver.resolveClass(resolveLength, resolveChar,
                                16805
                                - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1)))
                                .getMethod("Billing", null);
                        ClassResolver.methodCache.put(1408525885, typeGetter);
                    }
                    // Billing on the pin mode gives the passphrase type that getPin receives
                    // first.
                    passPhraseType = (Integer) ((Method) typeGetter).invoke(pinMode, null);
                    Object xGetter = ClassResolver.methodCache.get(-890923347);
                    if (xGetter == null) {
                        float complexToFloat = TypedValue.complexToFloat(0);
                        xGetter = ((Class) ClassResolver.resolveClass(34
                                - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                                (char) View.combineMeasuredStates(0, 0),
                                ExpandableListView.getPackedPositionChild(0L) + 16695)).getMethod("Dashboard", null);
                        ClassResolver.methodCache.put(-890923347, xGetter);
                    }
                    // The layout gives the x coordinate through Dashboard and the y coordinate
                    // through a Billing method of another class; both are unboxed from Integer.
                    coordinateX = (Integer) ((Method) xGetter).invoke(layout, null);
                    Object yGetter = ClassResolver.methodCache.get(1413509780);
                    if (yGetter == null) {
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        float complexToFloat = TypedValue.complexToFloat(0);
                        float secondComplexToFloat = TypedValue.complexToFloat(0);
                        yGetter = ((Class) ClassResolver.resolveClass(35
                                - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                                (char) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                                16694 - (secondComplexToFloat > 0.0F ? 1 : secondComplexToFloat == 0.0F ? 0 : -1)))
                                .getMethod("Billing", null);
                        ClassResolver.methodCache.put(1413509780, yGetter);
                    }
                    coordinateY = (Integer) ((Method) yGetter).invoke(layout, null);
                } catch (Throwable caught) {
                    failure = caught;
                    break l1;
                }
                // The coordinates reach native code as a two-element array, x first.
                int[] locationCoordinates = {coordinateX, coordinateY};
                float firstFontSize;
                float secondFontSize;
                try {
                    Object firstSizeGetter = ClassResolver.methodCache.get(-1060778691);
                    if (firstSizeGetter == null) {
                        int resolveLength = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 34;
                        char resolveChar = (char) ExpandableListView.getPackedPositionType(0L);
                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                        firstSizeGetter = ((Class) ClassResolver.resolveClass(resolveLength, resolveChar,
                                16695 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)))
                                .getMethod("As", null);
                        ClassResolver.methodCache.put(-1060778691, firstSizeGetter);
                    }
                    // As and Connect on the layout give the two font sizes, packed in that order
                    // into the float array for getPin.
                    firstFontSize = (Float) ((Method) firstSizeGetter).invoke(layout, null);
                    Object secondSizeGetter = ClassResolver.methodCache.get(-993728189);
                    if (secondSizeGetter == null) {
                        secondSizeGetter = ((Class) ClassResolver.resolveClass(Color.argb(0, 0, 0, 0) + 34,
                                (char) Drawable.resolveOpacity(0, 0),
                                16694 - (ViewConfiguration.getLongPressTimeout() >> 16))).getMethod("Connect", null);
                        ClassResolver.methodCache.put(-993728189, secondSizeGetter);
                    }
                    secondFontSize = (Float) ((Method) secondSizeGetter).invoke(layout, null);
                } catch (Throwable caught) {
                    failure = caught;
                    break l1;
                }
                // getPin receives accountIdentifierBase64 before accountName, an order that
                // differs from the argument arrays, so any change to its signature must keep this
                // mapping.
                byte[] pin = wrapper.getPin(passPhraseType, accountIdentifierBase64, accountName, localizedPin,
                        regionCode, timeoutMillis, shouldSavePin, securedLocalCryptoKek, numberPinDigit,
                        locationCoordinates, new float[]{firstFontSize, secondFontSize});
                int step = flowIndex;
                // next is flowIndex + 9 and becomes flowStep; an odd result returns the PIN
                // directly.
                int next = (step & ~9 | 9 & ~step) - ~((step & 9) << 1) - 1;
                flowStep = next % 128;
                switch (next % 2 == 0 ? 52 : 7) {
                    case 7:
                        return pin;
                    default:
                        try {
                            int unusedQuotient = 87 / 0;
                            return pin;
                        } catch (Throwable caught) {
                            throw caught;
                        }
                }
            }
            // Reached when one of the getters failed; the underlying cause, if present, is
            // rethrown.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Static entry whose key pair sums to 1, routing to applyDefaults. wrapper must be non-null,
     * because invokeNative always calls getPin on it and applyDefaults reads its context when a
     * lookup bit is set.
     */
    public static byte[] requestPinWithDefaults(SecurePinWrapper wrapper, String accountName, String localizedPin,
            boolean shouldSavePin, byte[] securedLocalCryptoKek, Enum pinMode, String regionCode,
            String accountIdentifierBase64, int timeoutMillis, int numberPinDigit, Object layout, int defaultsMask,
            Object ignored) throws SecurePinException, ZKeyBoxException {
        return (byte[]) dispatch(new Object[]{wrapper, accountName, localizedPin, shouldSavePin, securedLocalCryptoKek,
                pinMode, regionCode, accountIdentifierBase64, timeoutMillis, numberPinDigit, layout, defaultsMask,
                ignored}, -902484492, 902484493, timeoutMillis);
    }

    /**
     * Instance entry whose key pair sums to 0, so it skips default filling and goes straight to
     * invokeNative with this as the wrapper.
     */
    public final byte[] requestPin(String accountName, String localizedPin, boolean shouldSavePin,
            byte[] securedLocalCryptoKek, Enum pinMode, String regionCode, String accountIdentifierBase64,
            int timeoutMillis, int numberPinDigit, Object layout) throws SecurePinException, ZKeyBoxException {
        return (byte[]) dispatch(new Object[]{this, accountName, localizedPin, shouldSavePin, securedLocalCryptoKek,
                pinMode, regionCode, accountIdentifierBase64, timeoutMillis, numberPinDigit, layout},
                2147165153, -2147165153, timeoutMillis);
    }

    /**
     * Implemented in native code. It receives only the unpacked primitives and arrays, so pinMode
     * and layout never reach it directly.
     */
    private final native byte[] getPin(int passPhraseType, String accountIdentifierBase64, String accountName,
            String localizedPin, String regionCode, int timeoutMillis, boolean shouldSavePin,
            byte[] securedLocalCryptoKek, int numberPinDigit, int[] locationCoordinates, float[] optionFontSize)
            throws SecurePinException, ZKeyBoxException;

    /**
     * The unchecked cast to T is erased, so the original Throwable is thrown as is. The
     * RuntimeException return type only lets callers write throw sneakyThrow(...); the method
     * never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
