/*
 * Pushes value-added-service data to the terminal as a manage request with trans type
 * "VASPUSHDATA". vasPushData packs the request, hands it to a new PosLink and calls init with the
 * comm setting. It then runs ProcessTrans on the calling thread and unpacks only the result code
 * and text. VasPushDataRequest holds a mode string and an optional GoogleSmartTapPushService.
 * During pack, that holder and its three lists of nested entries are translated field by field
 * into ManageRequest's own nested types.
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

import java.util.ArrayList;
import java.util.List;

public class VasPushData extends FullIntegrationBase {
    @SuppressWarnings("unused")
    public static VasPushDataResponse vasPushData(Context context, VasPushDataRequest request, CommSetting commSetting) {
        // Each call creates its own PosLink, so nothing here is shared between calls.
        PosLink posLink = new PosLink(context);
        posLink.SetCommSetting(commSetting);
        posLink.ManageRequest = request.pack();

        init(commSetting);
        // pack has already run by this point, so an exception from a null list inside the Smart
        // Tap holder surfaces before init or ProcessTrans.
        ProcessTransResult processTransResult = posLink.ProcessTrans();
        VasPushDataResponse vasPushDataResponse = new VasPushDataResponse();
        vasPushDataResponse.setProcessTransResult(processTransResult);
        // posLink.ManageResponse is passed straight in; unpack returns early on null, which leaves
        // the ProcessTransResult as the only outcome.
        vasPushDataResponse.unpack(posLink.ManageResponse);
        return vasPushDataResponse;
    }

    public static class VasPushDataRequest extends BaseRequest<ManageRequest> {
        private String vasMode = "";
        /**
         * Starts as null; if it is never set, pack adds no Smart Tap data and sends only the trans
         * type and VASMode.
         */
        private GoogleSmartTapPushService googleSmartTapPushService;

        public String getVasMode() {
            return this.vasMode;
        }

        public void setVasMode(String vasMode) {
            this.vasMode = vasMode;
        }

        public GoogleSmartTapPushService getGoogleSmartTapPushService() {
            return this.googleSmartTapPushService;
        }

        public void setGoogleSmartTapPushService(GoogleSmartTapPushService googleSmartTapPushService) {
            this.googleSmartTapPushService = googleSmartTapPushService;
        }

        @Override
        protected ManageRequest pack() {
            ManageRequest manageRequest = new ManageRequest();
            manageRequest.TransType = manageRequest.ParseTransType("VASPUSHDATA");
            manageRequest.VASMode = vasMode;
            // With no holder, GoogleSmartTapPushServiceData is not assigned here and keeps
            // whatever ManageRequest gives it.
            if (googleSmartTapPushService != null) {
                ManageRequest.GoogleSmartTapPushService smartTapPushService = new ManageRequest.GoogleSmartTapPushService();
                smartTapPushService.GoogleSmartTapCap = googleSmartTapPushService.getGoogleSmartTapCap();
                smartTapPushService.CollectID = googleSmartTapPushService.getCollectId();
                smartTapPushService.EndTap = googleSmartTapPushService.getEndTap();
                smartTapPushService.Security = googleSmartTapPushService.getSecurity();

                // Each list is rebuilt element by element in its original order; for example, two
                // NewService entries become two ManageRequest NewService objects with Uri, Title
                // and Type copied. An empty list gives an empty list. A null list, which
                // setNewServices(null) allows, throws in the for-each loop.
                List<ManageRequest.GoogleSmartTapPushService.NewService> newServiceList = new ArrayList<>();
                List<GoogleSmartTapPushService.NewService> newServices = googleSmartTapPushService.getNewServices();
                for (GoogleSmartTapPushService.NewService newServiceA : newServices) {
                    ManageRequest.GoogleSmartTapPushService.NewService newService = new ManageRequest.GoogleSmartTapPushService.NewService();
                    newService.Uri = newServiceA.getUri();
                    newService.Title = newServiceA.getTitle();
                    newService.Type = newServiceA.getType();
                    newServiceList.add(newService);
                }
                smartTapPushService.NewServices = newServiceList;

                List<ManageRequest.GoogleSmartTapPushService.ServiceUpdate> serviceUpdateList = new ArrayList<>();
                List<GoogleSmartTapPushService.ServiceUpdate> serviceUpdates = googleSmartTapPushService.getServiceUpdates();
                // Same translation for updates: UpdateID, UpdateOperation and UpdatePayload come
                // from the matching getters.
                for (GoogleSmartTapPushService.ServiceUpdate serviceUpdateA : serviceUpdates) {
                    ManageRequest.GoogleSmartTapPushService.ServiceUpdate serviceUpdate = new ManageRequest.GoogleSmartTapPushService.ServiceUpdate();
                    serviceUpdate.UpdateID = serviceUpdateA.getUpdateId();
                    serviceUpdate.UpdateOperation = serviceUpdateA.getUpdateOperation();
                    serviceUpdate.UpdatePayload = serviceUpdateA.getUpdatePayload();
                    serviceUpdateList.add(serviceUpdate);
                }
                smartTapPushService.ServiceUpdates = serviceUpdateList;

                List<ManageRequest.GoogleSmartTapPushService.ServiceUsage> serviceUsageList = new ArrayList<>();
                List<GoogleSmartTapPushService.ServiceUsage> serviceUsages = googleSmartTapPushService.getServiceUsages();
                // Usages map four fields, with usageId copied to UsageID.
                for (GoogleSmartTapPushService.ServiceUsage serviceUsageA : serviceUsages) {
                    ManageRequest.GoogleSmartTapPushService.ServiceUsage serviceUsage = new ManageRequest.GoogleSmartTapPushService.ServiceUsage();
                    serviceUsage.Describe = serviceUsageA.getDescribe();
                    serviceUsage.State = serviceUsageA.getState();
                    serviceUsage.Title = serviceUsageA.getTitle();
                    serviceUsage.UsageID = serviceUsageA.getUsageId();
                    serviceUsageList.add(serviceUsage);
                }
                smartTapPushService.ServiceUsages = serviceUsageList;
                manageRequest.GoogleSmartTapPushServiceData = smartTapPushService;
            }
            return manageRequest;
        }
    }

    public static class VasPushDataResponse extends BaseResponse<ManageResponse> {

        @Override
        protected void unpack(ManageResponse manageResponse) {
            // A null ManageResponse leaves resultCode and resultTxt unchanged.
            if(manageResponse == null){
                return;
            }
            this.resultCode = manageResponse.ResultCode;
            this.resultTxt = manageResponse.ResultTxt;
        }
    }

    /**
     * Caller-side holder for Smart Tap push settings, kept separate from
     * ManageRequest.GoogleSmartTapPushService; VasPushDataRequest.pack converts it into that type.
     * Strings default to "" and the three lists to empty ArrayLists, so an untouched holder packs
     * as empty fields and empty lists.
     */
    public static class GoogleSmartTapPushService {
        private String security = "";
        private String googleSmartTapCap = "";
        private String collectId = "";
        private List<ServiceUsage> serviceUsages = new ArrayList<>();
        private List<ServiceUpdate> serviceUpdates = new ArrayList<>();
        private List<NewService> newServices = new ArrayList<>();

        /**
         * One usage entry; pack copies its four strings into the ManageRequest ServiceUsage fields
         * Describe, State, Title and UsageID.
         */
        public static class ServiceUsage {
            private String usageId = "";
            private String state = "";
            private String title = "";
            private String describe = "";

            public String getUsageId() {
                return this.usageId;
            }

            public void setUsageId(String usageId) {
                this.usageId = usageId;
            }

            public String getState() {
                return this.state;
            }

            public void setState(String state) {
                this.state = state;
            }

            public String getTitle() {
                return this.title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getDescribe() {
                return this.describe;
            }

            public void setDescribe(String describe) {
                this.describe = describe;
            }
        }

        /**
         * One update entry, copied by pack into UpdateID, UpdateOperation and UpdatePayload.
         */
        public static class ServiceUpdate {
            private String updateId = "";
            private String updateOperation = "";
            private String updatePayload = "";

            public String getUpdateId() {
                return this.updateId;
            }

            public void setUpdateId(String updateId) {
                this.updateId = updateId;
            }

            public String getUpdateOperation() {
                return this.updateOperation;
            }

            public void setUpdateOperation(String updateOperation) {
                this.updateOperation = updateOperation;
            }

            public String getUpdatePayload() {
                return this.updatePayload;
            }

            public void setUpdatePayload(String updatePayload) {
                this.updatePayload = updatePayload;
            }
        }

        /**
         * One new-service entry, copied by pack into Type, Title and Uri.
         */
        public static class NewService {
            private String type = "";
            private String title = "";
            private String uri = "";

            public String getType() {
                return this.type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getTitle() {
                return this.title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getUri() {
                return this.uri;
            }

            public void setUri(String uri) {
                this.uri = uri;
            }
        }

        /**
         * An ordinary field of the holder even though it sits after the nested classes; pack
         * copies it to EndTap.
         */
        private String endTap = "";

        public String getSecurity() {
            return this.security;
        }

        public void setSecurity(String security) {
            this.security = security;
        }

        public String getGoogleSmartTapCap() {
            return this.googleSmartTapCap;
        }

        public void setGoogleSmartTapCap(String googleSmartTapCap) {
            this.googleSmartTapCap = googleSmartTapCap;
        }

        public String getCollectId() {
            return this.collectId;
        }

        public void setCollectId(String collectId) {
            this.collectId = collectId;
        }

        /**
         * Each list getter returns the stored list itself, not a copy, so adding entries to it
         * changes what pack will send.
         */
        public List<ServiceUsage> getServiceUsages() {
            return this.serviceUsages;
        }

        /**
         * Each list setter keeps the given reference; passing null makes pack throw when it loops
         * over that list.
         */
        public void setServiceUsages(List<ServiceUsage> serviceUsages) {
            this.serviceUsages = serviceUsages;
        }

        public List<ServiceUpdate> getServiceUpdates() {
            return this.serviceUpdates;
        }

        public void setServiceUpdates(List<ServiceUpdate> serviceUpdates) {
            this.serviceUpdates = serviceUpdates;
        }

        public List<NewService> getNewServices() {
            return this.newServices;
        }

        public void setNewServices(List<NewService> newServices) {
            this.newServices = newServices;
        }

        public String getEndTap() {
            return this.endTap;
        }

        public void setEndTap(String endTap) {
            this.endTap = endTap;
        }
    }
}
