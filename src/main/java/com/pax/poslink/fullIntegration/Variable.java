/*
 * Reads and writes terminal variables through manage requests with trans types "GETVAR" and
 * "SETVAR". getVariable and setVariable follow one sequence on the calling thread: pack the
 * request, set it on a new PosLink, call init with the comm setting, run ProcessTrans, then unpack
 * the ManageResponse. Each request carries five variable slots, an unnumbered one plus slots 1 to
 * 4. GetVariableResponse returns the values under the same slot numbers. Both paths also parse the
 * EDC type string into the request.
 */
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.ManageRequest;
import com.pax.poslink.ManageResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.base.BaseRequest;
import com.pax.poslink.base.BaseResponse;

/**
 * Only static entry points; each call builds its own PosLink and request, so no state is kept
 * between calls.
 */
public class Variable extends FullIntegrationBase {
    @SuppressWarnings("unused")
    public static GetVariableResponse getVariable(Context context, GetVariableRequest request, CommSetting commSetting) {
        PosLink posLink = new PosLink(context);
        posLink.SetCommSetting(commSetting);

        posLink.ManageRequest = request.pack();
        // init runs after the request is packed and set, and before ProcessTrans, the same order
        // that setVariable uses.
        init(commSetting);
        ProcessTransResult processTransResult = posLink.ProcessTrans();
        GetVariableResponse getVariableResponse = new GetVariableResponse();
        getVariableResponse.setProcessTransResult(processTransResult);

        ManageResponse manageResponse = posLink.ManageResponse;
        getVariableResponse.unpack(manageResponse);
        return getVariableResponse;
    }

    @SuppressWarnings("unused")
    public static SetVariableResponse setVariable(Context context, SetVariableRequest request, CommSetting commSetting) {
        PosLink posLink = new PosLink(context);
        posLink.SetCommSetting(commSetting);

        posLink.ManageRequest = request.pack();
        init(commSetting);
        ProcessTransResult processTransResult = posLink.ProcessTrans();
        SetVariableResponse setVariableResponse = new SetVariableResponse();
        setVariableResponse.setProcessTransResult(processTransResult);

        ManageResponse manageResponse = posLink.ManageResponse;
        setVariableResponse.unpack(manageResponse);
        return setVariableResponse;
    }

    /**
     * Up to five name/value pairs, each starting as "", so unset slots go out as empty strings
     * rather than null. edcType also defaults to "", and pack still passes it through
     * ParseEDCType.
     */
    public static class SetVariableRequest extends BaseRequest<ManageRequest> {
        private String edcType = "";
        private String variableName = "";
        private String variableValue = "";
        private String variableName1 = "";
        private String variableValue1 = "";
        private String variableName2 = "";
        private String variableValue2 = "";
        private String variableName3 = "";
        private String variableValue3 = "";
        private String variableName4 = "";
        private String variableValue4 = "";


        public void setVariableName(String variableName) {
            this.variableName = variableName;
        }

        public void setVariableValue(String variableValue) {
            this.variableValue = variableValue;
        }

        /**
         * The numbered setters take a parameter named variableName but fill only their own slot;
         * for example, setVariableName1 writes variableName1.
         */
        public void setVariableName1(String variableName) {
            this.variableName1 = variableName;
        }

        public void setVariableValue1(String variableValue) {
            this.variableValue1 = variableValue;
        }

        public void setVariableName2(String variableName) {
            this.variableName2 = variableName;
        }

        public void setVariableValue2(String variableValue) {
            this.variableValue2 = variableValue;
        }

        public void setVariableName3(String variableName) {
            this.variableName3 = variableName;
        }

        public void setVariableValue3(String variableValue) {
            this.variableValue3 = variableValue;
        }

        public void setVariableName4(String variableName) {
            this.variableName4 = variableName;
        }

        public void setVariableValue4(String variableValue) {
            this.variableValue4 = variableValue;
        }

        public void setEdcType(String edcType) {
            this.edcType = edcType;
        }

        public String getEdcType() { return this.edcType; }

        public String getVariableName() {
            return variableName;
        }

        public String getVariableValue() {
            return variableValue;
        }

        public String getVariableName1() {
            return variableName1;
        }

        public String getVariableValue1() {
            return variableValue1;
        }

        public String getVariableName2() {
            return variableName2;
        }

        public String getVariableValue2() {
            return variableValue2;
        }

        public String getVariableName3() {
            return variableName3;
        }

        public String getVariableValue3() {
            return variableValue3;
        }

        public String getVariableName4() {
            return variableName4;
        }

        public String getVariableValue4() {
            return variableValue4;
        }

        @Override
        protected ManageRequest pack() {
            ManageRequest manageRequest = new ManageRequest();
            manageRequest.TransType = manageRequest.ParseTransType("SETVAR");
            // The stored string is converted with ParseEDCType; pack does no other check on it.
            manageRequest.EDCType = manageRequest.ParseEDCType(edcType);
            manageRequest.VarName = variableName;
            manageRequest.VarValue = variableValue;
            manageRequest.VarName1 = variableName1;
            manageRequest.VarValue1 = variableValue1;
            manageRequest.VarName2 = variableName2;
            manageRequest.VarValue2 = variableValue2;
            manageRequest.VarName3 = variableName3;
            manageRequest.VarValue3 = variableValue3;
            manageRequest.VarName4 = variableName4;
            manageRequest.VarValue4 = variableValue4;
            return manageRequest;
        }
    }

    public static class SetVariableResponse extends BaseResponse<ManageResponse> {

        @Override
        protected void unpack(ManageResponse manageResponse) {
            // A null ManageResponse leaves resultCode and resultTxt unchanged.
            if (manageResponse == null) {
                return;
            }
            this.resultCode = manageResponse.ResultCode;
            this.resultTxt = manageResponse.ResultTxt;
        }
    }

    /**
     * Carries names only, with no values. Every slot and edcType default to "".
     */
    public static class GetVariableRequest extends BaseRequest<ManageRequest> {
        private String variableName = "";
        private String variableName1 = "";
        private String variableName2 = "";
        private String variableName3 = "";
        private String variableName4 = "";
        private String edcType = "";

        public void setVariableName(String variableName) {
            this.variableName = variableName;
        }

        public void setVariableName1(String variableName) {
            this.variableName1 = variableName;
        }

        public void setVariableName2(String variableName) {
            this.variableName2 = variableName;
        }

        public void setVariableName3(String variableName) {
            this.variableName3 = variableName;
        }

        public void setVariableName4(String variableName) {
            this.variableName4 = variableName;
        }

        public void setEdcType(String edcType) {
            this.edcType = edcType;
        }

        public String getVariableName() {
            return this.variableName;
        }

        public String getVariableName1() {
            return this.variableName1;
        }

        public String getVariableName2() {
            return this.variableName2;
        }

        public String getVariableName3() {
            return this.variableName3;
        }

        public String getVariableName4() {
            return this.variableName4;
        }

        public String getEdcType() {
            return this.edcType;
        }

        @Override
        protected ManageRequest pack() {
            ManageRequest manageRequest = new ManageRequest();
            // Same slot layout as SetVariableRequest.pack without the values; for example,
            // variableName3 goes to VarName3.
            manageRequest.TransType = manageRequest.ParseTransType("GETVAR");
            manageRequest.EDCType = manageRequest.ParseEDCType(edcType);
            manageRequest.VarName = variableName;
            manageRequest.VarName1 = variableName1;
            manageRequest.VarName2 = variableName2;
            manageRequest.VarName3 = variableName3;
            manageRequest.VarName4 = variableName4;
            return manageRequest;
        }
    }

    public static class GetVariableResponse extends BaseResponse<ManageResponse> {
        /**
         * Values start as "" and stay so if unpack receives a null ManageResponse, so an empty
         * value alone does not show whether a reply arrived.
         */
        private String variableValue = "";
        private String variableValue1 = "";
        private String variableValue2 = "";
        private String variableValue3 = "";
        private String variableValue4 = "";

        public String getVariableValue() {
            return this.variableValue;
        }

        public String getVariableValue1() {
            return this.variableValue1;
        }

        public String getVariableValue2() {
            return this.variableValue2;
        }

        public String getVariableValue3() {
            return this.variableValue3;
        }

        public String getVariableValue4() {
            return this.variableValue4;
        }

        @Override
        protected void unpack(ManageResponse manageResponse) {
            if (manageResponse == null) {
                return;
            }
            this.resultCode = manageResponse.ResultCode;
            this.resultTxt = manageResponse.ResultTxt;
            this.variableValue = manageResponse.VarValue;
            this.variableValue1 = manageResponse.VarValue1;
            this.variableValue2 = manageResponse.VarValue2;
            this.variableValue3 = manageResponse.VarValue3;
            this.variableValue4 = manageResponse.VarValue4;
        }
    }
}
