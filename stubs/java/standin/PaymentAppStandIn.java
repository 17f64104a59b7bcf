package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.pax.us.pay.std.ecr.IPOSLinkCallback;
import com.pax.us.pay.std.ecr.IPOSLinkCommunication;
import com.pax.us.pay.std.ecr.IQChip;
import com.pax.us.pay.std.ecr.QChipListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the payment app on the device (package name starting com.pax.us.pay.std): the
 * binders of its communication service and of its detect service, registered for bind under
 * Robolectric.
 * <p>
 * The communication service hands each request frame to the terminal stand-in and answers its
 * reply frame. To a caller that gives a callback it first sends the event that asks which states
 * the caller handles, tagged with the caller's receiver id, then the flow's step events of those
 * states; an event that the caller may answer (can_send_back) waits for its answer (sendBack),
 * and an answer gets an acknowledgement with a result code. Cancel cancels what the terminal runs.
 * <p>
 * The detect service takes mode bits (bit 0: inserted card, bit 1: swiped card; others it does
 * not support) and tells its QChipListener of each card-cache change as
 * {"code":"900000","data":"<hex cache state>"}, and of a reader error under another code.
 */
public class PaymentAppStandIn {
    public static final String COMMUNICATION_SERVICE = "com.pax.us.pay.std.poslink.communication.POSLinkCommunicationService";
    public static final String QCHIP_SERVICE = "com.pax.us.pay.std.poslink.qchip.QChipService";
    public static final int INSERTED = 1, SWIPED = 2;

    private final String packageName;
    private final TerminalStandIn terminal;
    private final AtomicInteger cancels = new AtomicInteger();
    private volatile QChipListener detectListener;
    private volatile int detectMode;
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private final List<String> answered = new CopyOnWriteArrayList<>();
    private final List<String> rawEvents = new CopyOnWriteArrayList<>();
    /** the card in the reader: its language, then its EMV apps; null when there is none */
    private volatile String[] card;

    public PaymentAppStandIn(String packageName, TerminalStandIn terminal) {
        this.packageName = packageName;
        this.terminal = terminal;
    }

    /**
     * Installs the app and registers its services for bind. Without detectAnyTime the app is of
     * an older version whose detect service knows none of the calls.
     */
    public void install(Application app, boolean detectAnyTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        register(app, COMMUNICATION_SERVICE, communication);
        register(app, QCHIP_SERVICE, detectAnyTime ? detect : new Binder());
    }

    private void register(Application app, String service, IBinder binder) {
        ComponentName name = new ComponentName(packageName, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(name), name, binder);
    }

    private final IPOSLinkCommunication.Stub communication = new IPOSLinkCommunication.Stub() {
        @Override
        public String doCommunication(String request, String param, IPOSLinkCallback callback)
                throws RemoteException {
            if (callback != null) {
                try {
                    for (String raw : rawEvents) {
                        callback.onEvent(raw);
                    }
                    rawEvents.clear();
                    JSONObject states = ask(callback, event(param, "STATE_FETCH_SUPPORT_STATES", true));
                    List<String> handled = new ArrayList<>();
                    for (int i = 0; states != null && i < states.getJSONArray("list").length(); i++) {
                        handled.add(states.getJSONArray("list").getString(i));
                    }
                    for (JSONObject step : steps(param, request.substring(1).split("[\\x1C\\x03]", 2)[0])) {
                        if (handled.contains(step.getString("state")) && ask(callback, step) != null) {
                            callback.onEvent(ack(param, step.getString("state")).toString());
                        }
                    }
                } catch (JSONException | InterruptedException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return terminal.reply(request);
        }

        @Override
        public void sendBack(String param, String answer) {
            answers.add(answer);
            answered.add(answer);
        }

        @Override
        public boolean cancel() {
            cancels.incrementAndGet();
            return terminal.cancel();
        }
    };

    /** Sends the event; one the app may answer waits up to 2 s for the answer, which it returns. */
    private JSONObject ask(IPOSLinkCallback callback, JSONObject event)
            throws RemoteException, JSONException, InterruptedException {
        answers.clear();
        callback.onEvent(event.toString());
        String answer = event.getBoolean("can_send_back") ? answers.poll(2, TimeUnit.SECONDS) : null;
        return answer == null ? null : new JSONObject(answer);
    }

    /**
     * The step events of a flow, in order: the customer keys and deletes a character, is asked the
     * card's expiry date, CVV and ZIP code, then with a card in the reader picks its language and
     * EMV app and is told to take the card out; a PIN entry adds two characters, clears them and
     * touches the pad.
     */
    private List<JSONObject> steps(String param, String command) throws JSONException {
        String[] card = this.card;
        List<JSONObject> steps = new ArrayList<>();
        switch (command) {
            case "REMOVECARD":
                if (card != null) {
                    steps.add(event(param, "WARN_REMOVE_CARD", true));
                }
                break;
            case "INPUTACCOUNT":
                for (String state : new String[] {"INPUT_ACCOUNT", "STATE_ADD_SECURITY_CHAR",
                        "STATE_DELETE_SECURITY_CHAR", "EXP_DATE", "VCODE", "ZIP_CODE"}) {
                    steps.add(event(param, state, false));
                }
                if (card != null) {
                    JSONObject status = new JSONObject().put("cardStatus", "INSERTED");
                    steps.add(event(param, "INPUT_ACCOUNT", false)
                            .put("data", new JSONObject().put("code", "104800").put("data", status).toString()));
                    steps.add(event(param, "CHOOSE_LANGUAGE", true).put("value", card[0]));
                    steps.add(event(param, "CHOOSE_EMV_APP", false)
                            .put("list", new JSONArray(Arrays.asList(card).subList(1, card.length))));
                    steps.add(event(param, "STATE_PROCESSING", false).put("value", "000001")
                            .put("value2", "READING CARD"));
                    steps.add(event(param, "WARN_REMOVE_CARD", false));
                }
                break;
            case "AUTHORIZECARD":
            case "GETPINBLOCK":
                for (String state : new String[] {"ENTER_PIN", "ADD_PIN_CHAR", "ADD_PIN_CHAR", "CLEAR_PIN",
                        "RNIB_TOUCH"}) {
                    steps.add(event(param, state, false));
                }
                break;
            default:
                break;
        }
        return steps;
    }

    private static JSONObject event(String param, String state, boolean canSendBack) throws JSONException {
        return new JSONObject(param).put("state", state).put("can_send_back", canSendBack);
    }

    /** The acknowledgement of an answer: a card still in the reader cannot be taken as removed. */
    private JSONObject ack(String param, String state) throws JSONException {
        JSONObject ack = event(param, state, false);
        if (!"WARN_REMOVE_CARD".equals(state)) {
            return ack.put("code", TerminalStandIn.OK);
        }
        if (card != null) {
            return ack.put("code", "100011").put("value", "100011").put("value2", "CARD NOT REMOVED");
        }
        return ack.put("code", TerminalStandIn.OK).put("cardStatus", "REMOVED");
    }

    /** A card is in the reader, offering its language and EMV apps. */
    public void insertCard(String language, String... emvApps) {
        List<String> card = new ArrayList<>(Arrays.asList(emvApps));
        card.add(0, language);
        this.card = card.toArray(new String[0]);
    }

    /** The customer took the card out. */
    public void takeCard() {
        card = null;
    }

    /** An event to send as it is, before the next request's own. */
    public void sendAlso(String rawEvent) {
        rawEvents.add(rawEvent);
    }

    /** The answers that the app sent back, in order. */
    public List<String> answered() {
        return answered;
    }

    private final IQChip.Stub detect = new IQChip.Stub() {
        @Override
        public String doQchip(byte mode, QChipListener listener) {
            if ((mode & ~(INSERTED | SWIPED)) != 0) {
                return "ERROR:DETECT MODE NOT SUPPORT";
            }
            detectMode = mode;
            detectListener = listener;
            return "SUCC";
        }

        @Override
        public void stopQChip() {
            detectListener = null;
        }
    };

    /** A card came into the reader (INSERTED or SWIPED): reported when the mode detects it. */
    public void cardEntered(int kind) throws RemoteException {
        QChipListener listener = detectListener;
        if (listener != null && (detectMode & kind) != 0) {
            listener.onTransEnd(detectJson("900000", String.format("%02X", kind)));
        }
    }

    /** The card reader failed: reported under an error code with its message. */
    public void readerFailed(String message) throws RemoteException {
        QChipListener listener = detectListener;
        if (listener != null) {
            listener.onTransEnd(detectJson("100001", message));
        }
    }

    private static String detectJson(String code, String data) {
        try {
            return new JSONObject().put("code", code).put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** How many cancels reached the communication service. */
    public int cancels() {
        return cancels.get();
    }
}
