/*
 * Frames a request, sends it through a process built for the comm type and fills the response
 * field from the reply. A caller sets CustomFormRequest or ManageRequest and calls SetCommSetting,
 * then calls ProcessTrans. packRequest turns the request into one frame, and the factory builds a
 * ProcessBase for the setting's type. The process runs and is closed. Only after an OK exchange is
 * the last reply frame unpacked into CustomFormResponse or ManageResponse. A static counter shared
 * by all instances tracks calls in progress for isProcessing.
 */
package com.pax.poslink;

import android.content.Context;

import com.pax.poslink.poslink.ProcessFactoryAndroid;
import com.pax.poslink.setting.POSLinkCommSettingListenerManager;

import java.io.IOException;
import java.util.ArrayList;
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
    /**
     * ProcessNormal writes ACK after a reply that unpacks. RS splits the items of a Smart Tap list
     * and US splits an item's fields.
     */
    static final char ACK = 0x06;
    static final char RS = 0x1E;
    static final char US = 0x1F;

    /**
     * Static, so overlapping ProcessTrans calls on different instances or threads are all counted.
     */
    private static final AtomicInteger processing = new AtomicInteger();

    /**
     * Public fields: the caller sets one request, and each ProcessTrans first nulls both
     * responses, then fills at most one.
     */
    public CustomFormRequest CustomFormRequest;
    public CustomFormResponse CustomFormResponse;
    public ManageRequest ManageRequest;
    public ManageResponse ManageResponse;

    private final ProcessFactoryDefault factory;
    /**
     * Stays null until SetCommSetting is called; processTrans then fails with "UNSUPPORTED COMM
     * TYPE: null".
     */
    private CommSetting commSetting;

    public PosLink(Context context) {
        this(context, new ProcessFactoryAndroid(context));
    }

    /**
     * A PosLink whose processes come from the given factory.
     */
    public PosLink(Context context, ProcessFactoryDefault factory) {
        this.factory = factory;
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

    /**
     * The decrement sits in finally, so the counter falls back even if processTrans throws.
     */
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
        // Clearing first means a failed call leaves null rather than the previous call's reply.
        CustomFormResponse = null;
        ManageResponse = null;
        String request = packRequest();
        ProcessBase process = commSetting == null ? null : factory.create(commSetting.getType(), commSetting);
        if (request == null || process == null) {
            result.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
            // A missing request is reported ahead of the comm type. For example, type "USB" with
            // the default factory gives "UNSUPPORTED COMM TYPE: USB".
            result.Msg = request == null ? "NO REQUEST"
                    : "UNSUPPORTED COMM TYPE: " + (commSetting == null ? null : commSetting.getType());
            return result;
        }
        // The packed request is the process's only frame.
        process.requestsList.add(request);
        try {
            result = process.process();
        } catch (Exception e) {
            Log.exceptionLog(e);
            result.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
            // Keeps the fresh result, marked ERROR. String.valueOf gives the text "null" for an
            // exception with no message.
            result.Msg = String.valueOf(e.getMessage());
        } finally {
            // The process is closed whatever the outcome. A close failure is only logged and never
            // changes the result.
            try {
                process.close();
            } catch (IOException e) {
                Log.exceptionLog(e);
            }
        }
        // An OK exchange whose last reply fails to unpack, or has fewer than two fields, becomes
        // ERROR "INVALID RESPONSE".
        if (result.Code == ProcessTransResult.ProcessTransResultCode.OK && !unpackResponse(process.responses)) {
            result.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
            result.Msg = "INVALID RESPONSE";
        }
        return result;
    }

    /**
     * CustomFormRequest wins when both requests are set; with neither set the result is null.
     */
    private String packRequest() {
        if (CustomFormRequest != null) {
            CustomFormRequest request = CustomFormRequest;
            return packFrame(request.TransType, request.FormType, request.FormName, request.TimeOut,
                    request.ContinuousScreen, request.VarList, request.VarNameList);
        }
        if (ManageRequest != null) {
            return packFrame(manageFields(ManageRequest));
        }
        return null;
    }

    /**
     * The command's name, then the request's fields in the command's order.
     */
    private static String[] manageFields(ManageRequest request) {
        // TransType and EDCType must be valid indexes into the tables. The default 0 gives the
        // empty command, which falls to the default branch.
        String command = com.pax.poslink.ManageRequest.TRANS_TYPES.get(request.TransType);
        String edcType = com.pax.poslink.ManageRequest.EDC_TYPES.get(request.EDCType);
        switch (command) {
            case "REMOVECARD":
                return new String[] {command, request.Message1, request.Message2, request.ContinuousScreen,
                        request.PinpadType};
            case "UPDATERESOURCE":
                return new String[] {command, request.ImagePath, request.FileType};
            // After the EDC type come five name and value pairs, one per slot.
            case "SETVAR":
                return new String[] {command, edcType, request.VarName, request.VarValue, request.VarName1,
                        request.VarValue1, request.VarName2, request.VarValue2, request.VarName3,
                        request.VarValue3, request.VarName4, request.VarValue4};
            case "GETVAR":
                return new String[] {command, edcType, request.VarName, request.VarName1, request.VarName2,
                        request.VarName3, request.VarName4};
            case "VASPUSHDATA":
                return vasPushFields(command, request);
            case "PRINTER":
                return new String[] {command, request.PrintData};
            default:
                // The empty command, INPUTACCOUNT, AUTHORIZECARD and GETPINBLOCK send only the
                // command name.
                return new String[] {command};
        }
    }

    /**
     * VASMode, then the Smart Tap block: its four fields and its three lists, in each list the
     * items split by RS and an item's fields by US.
     */
    private static String[] vasPushFields(String command, ManageRequest request) {
        ManageRequest.GoogleSmartTapPushService data = request.GoogleSmartTapPushServiceData;
        if (data == null) {
            // Without Smart Tap data the frame ends after VASMode.
            return new String[] {command, request.VASMode};
        }
        List<String> newServices = new ArrayList<>();
        for (ManageRequest.GoogleSmartTapPushService.NewService item : data.NewServices) {
            newServices.add(join(US, Arrays.asList(item.Uri, item.Title, item.Type)));
        }
        List<String> serviceUpdates = new ArrayList<>();
        for (ManageRequest.GoogleSmartTapPushService.ServiceUpdate item : data.ServiceUpdates) {
            serviceUpdates.add(join(US, Arrays.asList(item.UpdateID, item.UpdateOperation, item.UpdatePayload)));
        }
        List<String> serviceUsages = new ArrayList<>();
        for (ManageRequest.GoogleSmartTapPushService.ServiceUsage item : data.ServiceUsages) {
            serviceUsages.add(join(US, Arrays.asList(item.Describe, item.State, item.Title, item.UsageID)));
        }
        // For example, one NewService with Uri "u", Title "t" and Type "x" gives the field "u" US
        // "t" US "x". A second item would follow after an RS, and an empty list gives an empty
        // field.
        return new String[] {command, request.VASMode, data.GoogleSmartTapCap, data.CollectID, data.EndTap,
                data.Security, join(RS, newServices), join(RS, serviceUpdates), join(RS, serviceUsages)};
    }

    private boolean unpackResponse(List<String> replies) {
        // Only the last reply is read; an empty list or an invalid frame gives null.
        List<String> fields = replies.isEmpty() ? null : unpackFrame(replies.get(replies.size() - 1));
        if (fields == null || fields.size() < 2) {
            return false;
        }
        // The check order matches packRequest, so the reply goes to the response type of the
        // request that was sent.
        if (CustomFormRequest != null) {
            CustomFormResponse response = new CustomFormResponse();
            response.ResultCode = fields.get(0);
            response.ResultTxt = fields.get(1);
            // Fields missing from a short reply read as empty; for example, a three-field reply
            // leaves VarList and RunFormResult empty.
            response.FormList = field(fields, 2);
            response.VarList = field(fields, 3);
            response.RunFormResult = field(fields, 4);
            CustomFormResponse = response;
        } else if (ManageRequest != null) {
            ManageResponse response = new ManageResponse();
            response.ResultCode = fields.get(0);
            response.ResultTxt = fields.get(1);
            response.VarValue = field(fields, 2);
            response.VarValue1 = field(fields, 3);
            response.VarValue2 = field(fields, 4);
            response.VarValue3 = field(fields, 5);
            response.VarValue4 = field(fields, 6);
            ManageResponse = response;
        }
        return true;
    }

    private static String field(List<String> fields, int index) {
        return index < fields.size() ? fields.get(index) : "";
    }

    public static String packFrame(String... fields) {
        String body = join(FS, Arrays.asList(fields)) + ETX;
        // For example, packFrame("A", "B") gives STX A FS B ETX and then the LRC
        // 0x41^0x1C^0x42^0x03 = 0x1C. The LRC can itself be a control char.
        return STX + body + lrc(body, 0, body.length());
    }

    /**
     * The fields split by the separator; a null field is empty.
     */
    private static String join(char separator, List<String> fields) {
        // Zero fields join to an empty string.
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                joined.append(separator);
            }
            joined.append(fields.get(i) == null ? "" : fields.get(i));
        }
        return joined.toString();
    }

    /**
     * The fields of a whole frame, or null when it is not one or its LRC is wrong.
     */
    static List<String> unpackFrame(String frame) {
        // The frame is taken as STX, body, ETX and LRC. A string shorter than three chars fails
        // the first test before charAt is reached.
        int etx = frame.length() - 2;
        if (etx < 1 || frame.charAt(0) != STX || frame.charAt(etx) != ETX
                || lrc(frame, 1, etx + 1) != frame.charAt(etx + 1)) {
            return null;
        }
        // The -1 keeps trailing empty fields, so a body of "0" FS "OK" FS gives three fields, the
        // last one empty.
        return Arrays.asList(frame.substring(1, etx).split(String.valueOf(FS), -1));
    }

    private static char lrc(CharSequence data, int from, int to) {
        // XOR of the chars in [from, to); an empty range gives 0.
        char lrc = 0;
        for (int i = from; i < to; i++) {
            lrc ^= data.charAt(i);
        }
        return lrc;
    }
}
