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

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the payment app on the device (package name starting com.pax.us.pay.std): the
 * binders of its communication service and of its detect service, registered for bind under
 * Robolectric.
 * <p>
 * The communication service hands each request frame to the terminal stand-in and answers its
 * reply frame; to a caller that gives a callback it first sends the event that asks which states
 * the caller handles, tagged with the caller's receiver id. Cancel cancels what the terminal runs.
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
                    JSONObject event = new JSONObject(param);
                    event.put("state", "STATE_FETCH_SUPPORT_STATES").put("can_send_back", true);
                    callback.onEvent(event.toString());
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            return terminal.reply(request);
        }

        @Override
        public boolean cancel() {
            cancels.incrementAndGet();
            return terminal.cancel();
        }
    };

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
