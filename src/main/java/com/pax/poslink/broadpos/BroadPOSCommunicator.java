/*
 * Singleton that links this app to the installed host payment app in two independent ways: binding
 * its POSLinkCommunicationService, tracked by the bound flag, and running card-cache detection
 * through PaxQChipAIDL. startListeningService finds exactly one host package, binds the service
 * and reports through the stored callback once onServiceConnected runs; stopListeningService
 * unbinds and stops it. startDetectAnyTime connects to the detect service, packs the mode string
 * into a byte and turns coded JSON results into listener calls; stopDetectAnyTime stops and
 * disconnects it. Failures are reported as a message or a ResultConstant code, not thrown.
 */
package com.pax.poslink.broadpos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pax.poslink.aidl.IAIDLConnection;
import com.pax.poslink.aidl.PaxQChipAIDL;
import com.pax.poslink.internal.HexUtil;
import com.pax.poslink.util.AndroidUtil;
import com.pax.poslink.util.LogStaticWrapper;
import com.pax.us.pay.std.ecr.QChipListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for connect to BroadPOS/BroadPOS Native, and start communicate with BroadPOS/BroadPOS Native App.
 */
public class BroadPOSCommunicator {


    /**
     * Reused for binding and stopping; its component is set on each bind attempt.
     */
    private Intent serviceIntent;
    /**
     * Latest callback passed to startListeningService; onServiceConnected reports to it, so
     * overlapping calls notify only the last one.
     */
    private StartListenerCallBack callback;
    /**
     * Set by onServiceConnected and cleared on disconnect, binder death or stopListeningService;
     * while true, startListeningService succeeds at once without binding again.
     */
    private boolean bound;
    private Context context;

    private static BroadPOSCommunicator instance;

    /**
     * Create instance of BroadPOSCommunicator
     */
    public synchronized static BroadPOSCommunicator getInstance(Context context) {
        if (instance == null) {
            // Holding the application context means the singleton keeps no Activity alive.
            instance = new BroadPOSCommunicator(context.getApplicationContext());
        }
        return instance;
    }

    private BroadPOSCommunicator(Context context) {
        this.context = context;
        serviceIntent = new Intent();
    }

    /**
     * Scans for a BroadPOS installation and binds its communication service.
     * <li>Fails if more than one BroadPOS is installed or none is found.</li>
     * <li>If a BroadPOS installation is found, tries to bind its communication service.</li>
     *
     * @param callback
     */
    public void startListeningService(StartListenerCallBack callback) {
        this.callback = callback;
        if (bound) {
            this.callback.onSuccess();
            return;
        }
        String packageName = findBroadPosPackage(context);
        // Sentinel string from findBroadPosPackage, checked before the empty test so several
        // installs report MULTIPLE_BROADPOS.
        if ("MultiHostException".equals(packageName)) {
            callback.onFail(IAIDLConnection.MULTIPLE_BROADPOS);
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            callback.onFail(IAIDLConnection.BROADPOS_NOT_FOUND);
            return;
        }
        serviceIntent.setComponent(new ComponentName(packageName, "com.pax.us.pay.std.poslink.communication.POSLinkCommunicationService"));
        try {
            // Success is reported later from onServiceConnected; a false return means no
            // connection will be made.
            boolean result = context.getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            if(!result){
                callback.onFail("start service fail");
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            callback.onFail("start service fail");
        }
    }


    /**
     * Stop listening service.
     */
    public void stopListeningService() {
        if (bound) {
            // Unbinds, then stops the service; both run only while bound, so a call before any
            // connection does nothing.
            context.getApplicationContext().unbindService(serviceConnection);
            context.stopService(serviceIntent);
            bound = false;
        }
    }

    /**
     * Connects to the detect service and starts detecting card cache changes.
     * @param bindMode detect mode bits, one character per bit
     */
    public void startDetectAnyTime(final String bindMode,final DetectAnyTimeListener detectAnyTimeListener) {
        LogStaticWrapper.getLog().v("StartDetectAnyTime --- detectMode: " + bindMode);
        PaxQChipAIDL.getInstance(context).connect(new PaxQChipAIDL.ConnectCallback() {
            @Override
            public void onConnect() {
                LogStaticWrapper.getLog().v("Connect detectAnyTime service success.");
                detectAnyTimeListener.onConnectService();
                // The mode string is packed into one byte for the request; the returned string is
                // a start status checked below, while detect results arrive through onTransEnd.
                String ret = PaxQChipAIDL.getInstance(context).doQchip(packBits(bindMode), new QChipListener.Stub() {
                    @Override
                    public void onTransEnd(String qChipData) throws RemoteException {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(qChipData);
                            String code = jsonObject.getString("code");
                            String data = jsonObject.getString("data");
                            // "900000" carries a hex-coded cache change in data, "000000" is
                            // ignored, and any other code reports data as a CODE_DETECT_ERR
                            // failure; malformed JSON is only printed.
                            if("900000".equals(code)) {
                                detectAnyTimeListener.onDetectCacheChange(HexUtil.hexToByte(data));
                            } else if(!"000000".equals(code)){
                                LogStaticWrapper.getLog().v("DETECT Error: " + data);
                                detectAnyTimeListener.onFail(ResultConstant.CODE_DETECT_ERR, data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Status mapping: null gives CODE_BROADPOS_NOT_SUPPORT, a connect error message
                // CODE_CONNECT_SERVICE_ERR and a server error message
                // CODE_DETECT_MODE_BROADPOS_NOT_SUPPORT; any other status raises no failure.
                if (ret == null) {
                    LogStaticWrapper.getLog().v("DETECT ERROR: ERROR:BROADPOS NOT SUPPORT.");
                    detectAnyTimeListener.onFail(ResultConstant.CODE_BROADPOS_NOT_SUPPORT, "ERROR:BROADPOS NOT SUPPORT.");
                    return;
                }
                if (IAIDLConnection.ERROR_MSGS.contains(ret)) {
                    LogStaticWrapper.getLog().v("DETECT " + ret);
                    detectAnyTimeListener.onFail(ResultConstant.CODE_CONNECT_SERVICE_ERR, ret);
                    return;
                }
                if (IAIDLConnection.SERVER_ERROR_MSGS.contains(ret)) {
                    LogStaticWrapper.getLog().v("DETECT " + ret);
                    detectAnyTimeListener.onFail(ResultConstant.CODE_DETECT_MODE_BROADPOS_NOT_SUPPORT, ret);
                    return;
                }

            }

            @Override
            public void onError(String msg) {
                // Same mapping as the doQchip status, except there is no null case and messages in
                // neither list are dropped.
                if (IAIDLConnection.ERROR_MSGS.contains(msg)) {
                    LogStaticWrapper.getLog().v("DETECT " + msg);
                    detectAnyTimeListener.onFail(ResultConstant.CODE_CONNECT_SERVICE_ERR, msg);
                    return;
                }
                if (IAIDLConnection.SERVER_ERROR_MSGS.contains(msg)) {
                    LogStaticWrapper.getLog().v("DETECT " + msg);
                    detectAnyTimeListener.onFail(ResultConstant.CODE_DETECT_MODE_BROADPOS_NOT_SUPPORT, msg);
                }
            }

            @Override
            public void onDisconnect(boolean isServer) {
                // Only a server-side disconnect is reported; a client-side one stays silent.
                if (isServer) {
                    LogStaticWrapper.getLog().v("DETECT ERROR: SERVICE STOP");
                    detectAnyTimeListener.onFail(ResultConstant.CODE_CONNECT_SERVICE_ERR, "SERVICE STOP");
                }
            }
        });
    }


    /**
     * Stops detecting and disconnects from the detect service.
     */
    public void stopDetectAnyTime() {
        LogStaticWrapper.getLog().v("StopDetectAnyTime");
        // Stops detection while the detect connection is still open, then disconnects.
        PaxQChipAIDL.getInstance(context).stopQChip();
        this.disconnectQChip();
    }

    /**
     * 将业务传进来的String类型组合位模式的数据转成服务的能识别的byte类型
     * @param bindMode
     * @return
     */
    private byte packBits(String bindMode) {
        // Character i becomes bit i, so the first character is the lowest bit; each is converted
        // with HexUtil.hexToByte and OR-ed in. If each character yields 0 or 1, "101" gives 1 |
        // 0<<1 | 1<<2 = 5. Input that HexUtil.isEmpty accepts gives 0, and bits above 7 are lost
        // in the byte cast.
        int temp = 0;
        if (HexUtil.isEmpty(bindMode)) {
            return (byte) temp;
        }
        char[] theAllBits = bindMode.toCharArray();
        for (int bitsIndex = 0; bitsIndex < theAllBits.length; bitsIndex++) {
            temp |= HexUtil.hexToByte(String.valueOf(theAllBits[bitsIndex])) << bitsIndex;
        }
        return (byte) temp;
    }

    /**
     * Disconnect Q chip
     */
    private void disconnectQChip() {
        PaxQChipAIDL.getInstance(context).disconnect();
    }


    /**
     * Clears bound when the bound service's process dies, so the next startListeningService binds
     * again instead of reporting success.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            bound = false;
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                bound = true;
                // Registers the death recipient before reporting success; a RemoteException here
                // skips onSuccess.
                service.linkToDeath(deathRecipient, 0);
                callback.onSuccess();

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
        }
    };

    /**
     * Find broadpos package name, return "MultiHostException" if multiple PAX host apps were found.
     *
     * @param context Context
     * @return BroadPos package name
     */
    private static String findBroadPosPackage(Context context) {
        String broadPosPackageName;
        // Collects packages for both names passed to AndroidUtil.lookForApps; one match is
        // returned, several give the "MultiHostException" sentinel and none gives "".
        List<String> broadPosPackageList = AndroidUtil.lookForApps(context, "com.pax.us.pay.std");
        broadPosPackageList.addAll(AndroidUtil.lookForApps(context, "com.pax.us.pay.native"));
        if (broadPosPackageList.size() == 1) {
            broadPosPackageName = broadPosPackageList.get(0);
        } else if (broadPosPackageList.size() > 1) {
            return "MultiHostException";
        } else {
            broadPosPackageName = "";
        }
        return broadPosPackageName;
    }


    /**
     * Listener for check if communication service is started.
     */
    public interface StartListenerCallBack {
        void onSuccess();

        void onFail(String msg);
    }

    /**
     * Interface for DetectAnyTime
     */
    public interface DetectAnyTimeListener {
        /**
         * Cache states; onDetectCacheChange receives the hex-decoded data from a "900000" result.
         */
        int STATE_NO_CACHE = 0;
        int STATE_HAS_INSERT_CACHE = 1;
        int STATE_HAS_SWIPE_CACHE = 2;

        void onConnectService();

        void onDetectCacheChange(int cacheInfo);

        void onFail(int code, String message);
    }


}
