/*
 * Sends a file to the terminal as a manage request with trans type "UPDATERESOURCE" and returns
 * the outcome. updateResource does the whole exchange on the calling thread: it packs the request,
 * calls init with the comm setting, runs ProcessTrans, then unpacks the ManageResponse into an
 * UpdateResourceResponse.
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

import java.io.File;

public class UpdateResource extends FullIntegrationBase {
    @SuppressWarnings("unused")
    public static UpdateResourceResponse updateResource(Context context, UpdateResourceRequest request, CommSetting commSetting) {
        PosLink posLink = new PosLink(context);
        posLink.SetCommSetting(commSetting);
        posLink.ManageRequest = request.pack();
        init(commSetting);
        // Called directly, so updateResource returns only after ProcessTrans does; the result is
        // stored on the response even if ManageResponse is null.
        ProcessTransResult processTransResult = posLink.ProcessTrans();
        UpdateResourceResponse updateResourceResponse = new UpdateResourceResponse();
        updateResourceResponse.setProcessTransResult(processTransResult);
        ManageResponse manageResponse = posLink.ManageResponse;
        updateResourceResponse.unpack(manageResponse);
        return updateResourceResponse;
    }

    public static class UpdateResourceRequest extends BaseRequest<ManageRequest> {
        /**
         * setFile must be called before sending, because pack calls file.getAbsolutePath(); a null
         * file throws during pack, before init or ProcessTrans runs. Only the absolute path goes
         * into ImagePath; the file's contents are not read here.
         */
        private File file;
        private String fileType = "";

        public void setFile(File file) {
            this.file = file;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        @Override
        protected ManageRequest pack() {
            ManageRequest manageRequest = new ManageRequest();
            manageRequest.TransType = manageRequest.ParseTransType("UPDATERESOURCE");
            manageRequest.ImagePath = file.getAbsolutePath();
            manageRequest.FileType = fileType;
            return manageRequest;
        }
    }

    public static class UpdateResourceResponse extends BaseResponse<ManageResponse> {

        @Override
        protected void unpack(ManageResponse manageResponse) {
            if (manageResponse == null) {
                return;
            }
            this.resultCode = manageResponse.ResultCode;
            this.resultTxt = manageResponse.ResultTxt;
        }
    }
}
