package com.pax.poslink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A management request. TransType and EDCType hold the index of their name in the tables below,
 * as ParseTransType and ParseEDCType give it; a name not in a table gives 0, the empty name.
 */
public class ManageRequest {
    /**
     * The position in this list is what TransType stores, so reordering or inserting names changes
     * what an existing index sends. INPUTACCOUNT, AUTHORIZECARD and GETPINBLOCK go out with only
     * their name.
     */
    static final List<String> TRANS_TYPES = Arrays.asList("", "REMOVECARD", "UPDATERESOURCE", "SETVAR",
            "GETVAR", "VASPUSHDATA", "PRINTER", "INPUTACCOUNT", "AUTHORIZECARD", "GETPINBLOCK");
    static final List<String> EDC_TYPES = Arrays.asList("", "ALL", "CREDIT", "DEBIT", "EBT", "GIFT");

    /**
     * Must be a valid index: manageFields reads the table with get, so 10 or -1 throws an
     * IndexOutOfBoundsException.
     */
    public int TransType;
    public int EDCType;
    public String Message1 = "";
    public String Message2 = "";
    public String ContinuousScreen = "";
    public String PinpadType = "";
    public String ImagePath = "";
    public String FileType = "";
    public String VarName = "";
    public String VarName1 = "";
    public String VarName2 = "";
    public String VarName3 = "";
    public String VarName4 = "";
    public String VarValue = "";
    public String VarValue1 = "";
    public String VarValue2 = "";
    public String VarValue3 = "";
    public String VarValue4 = "";
    public String VASMode = "";
    public String PrintData = "";
    /**
     * When null, a VASPUSHDATA sends only VASMode after the command.
     */
    public GoogleSmartTapPushService GoogleSmartTapPushServiceData;

    public int ParseTransType(String transType) {
        // indexOf gives -1 for an unknown or null name, and max turns that into 0. The match is
        // case-sensitive: "GETVAR" gives 4, "getvar" gives 0.
        return Math.max(0, TRANS_TYPES.indexOf(transType));
    }

    public int ParseEDCType(String edcType) {
        // For example, "DEBIT" gives 3.
        return Math.max(0, EDC_TYPES.indexOf(edcType));
    }

    /**
     * The Google Smart Tap data of a VAS push; the terminal gets the services in list order.
     */
    public static class GoogleSmartTapPushService {
        public String GoogleSmartTapCap = "";
        public String CollectID = "";
        public String EndTap = "";
        public String Security = "";
        /**
         * An empty list is still sent, as one empty field.
         */
        public List<NewService> NewServices = new ArrayList<>();
        public List<ServiceUpdate> ServiceUpdates = new ArrayList<>();
        public List<ServiceUsage> ServiceUsages = new ArrayList<>();

        public static class NewService {
            public String Uri = "";
            public String Title = "";
            public String Type = "";
        }

        public static class ServiceUpdate {
            public String UpdateID = "";
            public String UpdateOperation = "";
            public String UpdatePayload = "";
        }

        public static class ServiceUsage {
            public String Describe = "";
            public String State = "";
            public String Title = "";
            public String UsageID = "";
        }
    }
}
