package com.pax.poslink;

import android.content.Context;

import com.pax.poslink.poslink.ProcessFactoryAndroid;
import com.pax.poslink.setting.POSLinkCommSettingListenerManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends the request that is set to the terminal over the CommSetting's link and unpacks the reply
 * into the matching response field.
 * <p>
 * A frame is STX, the fields separated by FS, ETX, then the LRC: the XOR of every char after STX
 * up to and including ETX. A request's first field names the command; a reply starts with the
 * result code and text.
 */
public class PosLink {
    static final char STX = 0x02;
    static final char ETX = 0x03;
    static final char FS = 0x1C;
    static final char ACK = 0x06;

    private static final AtomicInteger processing = new AtomicInteger();

    public CustomFormRequest CustomFormRequest;
    public CustomFormResponse CustomFormResponse;

    private final ProcessFactoryDefault factory;
    private CommSetting commSetting;

    public PosLink(Context context) {
        this.factory = new ProcessFactoryAndroid(context);
    }

    /**
     * True while any PosLink is in ProcessTrans.
     */
    public static boolean isProcessing() {
        return processing.get() > 0;
    }

    public void SetCommSetting(CommSetting commSetting) {
        this.commSetting = commSetting;
        POSLinkCommSettingListenerManager.notifySet(commSetting);
    }

    public ProcessTransResult ProcessTrans() {
        processing.incrementAndGet();
        try {
            return processTrans();
        } finally {
            processing.decrementAndGet();
        }
    }

    private ProcessTransResult processTrans() {
        ProcessTransResult result = new ProcessTransResult();
        CustomFormResponse = null;
        String request = packRequest();
        ProcessBase process = commSetting == null ? null : factory.create(commSetting.getType(), commSetting);
        if (request == null || process == null) {
            result.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
            result.Msg = request == null ? "NO REQUEST"
                    : "UNSUPPORTED COMM TYPE: " + (commSetting == null ? null : commSetting.getType());
            return result;
        }
        process.requestsList.add(request);
        try {
            result = process.process();
        } catch (Exception e) {
            Log.exceptionLog(e);
            result.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
            result.Msg = String.valueOf(e.getMessage());
        } finally {
            try {
                process.close();
            } catch (IOException e) {
                Log.exceptionLog(e);
            }
        }
        if (result.Code == ProcessTransResult.ProcessTransResultCode.OK && !unpackResponse(process.responses)) {
            result.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
            result.Msg = "INVALID RESPONSE";
        }
        return result;
    }

    private String packRequest() {
        if (CustomFormRequest != null) {
            CustomFormRequest request = CustomFormRequest;
            return packFrame(request.TransType, request.FormType, request.FormName, request.TimeOut,
                    request.ContinuousScreen, request.VarList, request.VarNameList);
        }
        return null;
    }

    private boolean unpackResponse(List<String> replies) {
        List<String> fields = replies.isEmpty() ? null : unpackFrame(replies.get(replies.size() - 1));
        if (fields == null || fields.size() < 2) {
            return false;
        }
        if (CustomFormRequest != null) {
            CustomFormResponse response = new CustomFormResponse();
            response.ResultCode = fields.get(0);
            response.ResultTxt = fields.get(1);
            response.FormList = field(fields, 2);
            response.VarList = field(fields, 3);
            response.RunFormResult = field(fields, 4);
            CustomFormResponse = response;
        }
        return true;
    }

    private static String field(List<String> fields, int index) {
        return index < fields.size() ? fields.get(index) : "";
    }

    static String packFrame(String... fields) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                body.append(FS);
            }
            body.append(fields[i] == null ? "" : fields[i]);
        }
        body.append(ETX);
        return STX + body.toString() + lrc(body, 0, body.length());
    }

    /**
     * The fields of a whole frame, or null when it is not one or its LRC is wrong.
     */
    static List<String> unpackFrame(String frame) {
        int etx = frame.length() - 2;
        if (etx < 1 || frame.charAt(0) != STX || frame.charAt(etx) != ETX
                || lrc(frame, 1, etx + 1) != frame.charAt(etx + 1)) {
            return null;
        }
        return Arrays.asList(frame.substring(1, etx).split(String.valueOf(FS), -1));
    }

    private static char lrc(CharSequence data, int from, int to) {
        char lrc = 0;
        for (int i = from; i < to; i++) {
            lrc ^= data.charAt(i);
        }
        return lrc;
    }
}
