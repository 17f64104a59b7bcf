/*
 * Runs the full-integration calls end to end and pins the exact order of the callbacks they fire.
 * TCP requests go to TerminalStandIn, and AIDL requests go to the PaymentAppStandIn installed in
 * setUp. Blocking calls run on a worker thread through offMainThread, while callback-style calls
 * start on the main thread and are polled with await. Each step callback appends a short string to
 * the shared heard list, so a test compares the whole list with the sequence it expects. The last
 * tests call the event-parsing helpers and the type parsing of ManageRequest directly.
 */
package com.pax.poslink.fullIntegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.pax.poslink.CommSetting;
import com.pax.poslink.ManageRequest;
import com.pax.poslink.PosLink;
import com.pax.poslink.aidl.step.IOneStep;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import standin.PaymentAppStandIn;
import standin.TerminalStandIn;

/**
 * The full-integration requests against the terminal stand-in over TCP, and over AIDL through the
 * payment app stand-in, whose service connects and whose step events arrive while the test idles
 * the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class FullIntegrationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TerminalStandIn terminal = new TerminalStandIn();
    private final PaymentAppStandIn paymentApp = new PaymentAppStandIn("com.pax.us.pay.std.broadpos", terminal);
    private final CommSetting tcp = new CommSetting();
    private final CommSetting aidl = new CommSetting();
    /**
     * Filled in call order by Recorder and answer, and asserted as one ordered list, so an extra
     * or missing event fails the test.
     */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() throws IOException {
        tcp.setType("TCP");
        tcp.setDestIP("127.0.0.1");
        tcp.setDestPort(terminal.listen(0));
        tcp.setTimeOut(5000);
        aidl.setType("AIDL");
        // Installs the payment app in the application so the AIDL setting has a service to connect
        // to.
        paymentApp.install(app, true);
    }

    @After
    public void tearDown() throws IOException {
        terminal.close();
    }

    private static void idle() throws InterruptedException {
        // Runs every message queued on the main looper, then sleeps 5 ms so worker threads get
        // time to queue more.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(5);
    }

    /**
     * Runs a blocking call on a new thread while the main thread keeps idling the looper. Made on
     * the main thread, the call would wait for messages that only that looper delivers and would
     * never return. task.get rethrows the call's failure wrapped in an ExecutionException.
     */
    private static <T> T offMainThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            idle();
        }
        return task.get();
    }

    /** Idles the main looper until the response came. */
    private static <T> T await(AtomicReference<T> response) throws InterruptedException {
        // Gives up after 2000 rounds, at least ten seconds given the 5 ms sleep in each, and then
        // returns null.
        for (int i = 0; response.get() == null && i < 2000; i++) {
            idle();
        }
        return response.get();
    }

    /** Writes down each step callback that it hears. */
    private class Recorder implements InputAccount.InputAccountCallback, InputAccount.CardEventListener,
            AuthorizeCard.AuthorizeCallback, GetPINBlock.GetPINBlockCallback {
        public void onInputAccountStart() {
            heard.add("start");
        }

        public void onAddedSecurityCharacter() {
            heard.add("added");
        }

        public void onDeletedSecurityCharacter() {
            heard.add("deleted");
        }

        public void onEnterExpiryDate() {
            heard.add("expiry");
        }

        public void onEnterCVV() {
            heard.add("cvv");
        }

        public void onEnterZip() {
            heard.add("zip");
        }

        public void onEvent(String cardStatus) {
            // Records the status the event carried, for example "card INSERTED" after insertCard.
            heard.add("card " + cardStatus);
        }

        public void onSelectEMVApp(List<String> applicationNames) {
            // List.toString gives the bracketed form, for example "apps [VISA CREDIT, VISA
            // DEBIT]".
            heard.add("apps " + applicationNames);
        }

        public void onProcessing(String code, String message) {
            heard.add("processing " + code + " " + message);
        }

        public void onWarnRemoveCard() {
            heard.add("remove");
        }

        public void onEnterPinStart() {
            heard.add("pin");
        }

        public void onAddedPinCharacter() {
            heard.add("pin char");
        }

        public void onClearPin() {
            heard.add("clear");
        }

        public void onTouched() {
            heard.add("touch");
        }
    }

    /**
     * Answers to a step: the success with no argument writes "taken", the JSON success writes the
     * reply's JSON text, and a failure writes the code and the message joined by one space.
     */
    private final FullIntegrationBase.FatCurrentStepCallback answer = new FullIntegrationBase.FatCurrentStepCallback() {
        public void onSuccess() {
            heard.add("taken");
        }

        public void onSuccess(JSONObject response) {
            heard.add(response.toString());
        }

        public void onFail(String code, String message) {
            heard.add(code + " " + message);
        }
    };

    @Test
    public void variablesComeBackInTheirSlotsOverTcpAndAidl() throws Exception {
        for (final CommSetting setting : new CommSetting[] {tcp, aidl}) {
            final Variable.SetVariableRequest set = new Variable.SetVariableRequest();
            set.setVariableName("tip");
            // The value carries the comm type, so the AIDL pass cannot succeed by reading back
            // what the TCP pass stored.
            set.setVariableValue("15" + setting.getType());
            set.setVariableName2("lane");
            set.setVariableValue2("3");
            // Runs off the main thread because the call blocks until the reply, which over AIDL
            // needs the main looper.
            assertEquals("000000", offMainThread(() -> Variable.setVariable(app, set, setting)).getResultCode());

            final Variable.GetVariableRequest get = new Variable.GetVariableRequest();
            get.setVariableName1("lane");
            // Names go in slots 1 and 3, in the opposite order from the set, and each value comes
            // back in the slot its name was asked in. The unnumbered value, for which no name was
            // asked, stays empty.
            get.setVariableName3("tip");
            Variable.GetVariableResponse got = offMainThread(() -> Variable.getVariable(app, get, setting));
            assertEquals("3", got.getVariableValue1());
            assertEquals("15" + setting.getType(), got.getVariableValue3());
            assertEquals("", got.getVariableValue());
        }
    }

    @Test
    public void updateResourceNeedsTheFileToExist() throws IOException {
        File file = File.createTempFile("logo", ".png");
        UpdateResource.UpdateResourceRequest request = new UpdateResource.UpdateResourceRequest();
        request.setFile(file);
        // Over TCP this call completes on the test thread without any idling of the looper.
        assertEquals("000000", UpdateResource.updateResource(app, request, tcp).getResultCode());

        assertTrue(file.delete());
        // The same request, made after the file is deleted, is refused with a result code and text
        // of its own.
        UpdateResource.UpdateResourceResponse refused = UpdateResource.updateResource(app, request, tcp);
        assertEquals("100006", refused.getResultCode());
        assertEquals("FILE NOT FOUND", refused.getResultTxt());
    }

    @Test
    public void vasPushDataSendsTheSmartTapServicesInOrder() {
        VasPushData.GoogleSmartTapPushService smartTap = new VasPushData.GoogleSmartTapPushService();
        smartTap.setGoogleSmartTapCap("1");
        smartTap.setCollectId("42");
        smartTap.setSecurity("2");
        for (String title : new String[] {"A", "B"}) {
            VasPushData.GoogleSmartTapPushService.NewService service = new VasPushData.GoogleSmartTapPushService.NewService();
            service.setUri("https://x/" + title);
            service.setTitle(title);
            service.setType("2");
            smartTap.getNewServices().add(service);
        }
        VasPushData.GoogleSmartTapPushService.ServiceUpdate update = new VasPushData.GoogleSmartTapPushService.ServiceUpdate();
        update.setUpdateId("7");
        update.setUpdateOperation("1");
        update.setUpdatePayload("AB12");
        smartTap.getServiceUpdates().add(update);
        VasPushData.GoogleSmartTapPushService.ServiceUsage usage = new VasPushData.GoogleSmartTapPushService.ServiceUsage();
        usage.setDescribe("Used");
        usage.setState("1");
        usage.setTitle("Card");
        usage.setUsageId("9");
        smartTap.getServiceUsages().add(usage);
        VasPushData.VasPushDataRequest request = new VasPushData.VasPushDataRequest();
        request.setVasMode("1");
        request.setGoogleSmartTapPushService(smartTap);

        assertEquals("000000", VasPushData.vasPushData(app, request, tcp).getResultCode());
        // pushed lists what the terminal received: the VAS header, then the new services in the
        // order they were added, then the update, then the usage. The header's empty fourth field
        // sits between the collect id and the security value.
        assertEquals(Arrays.asList("VAS:1,1,42,,2", "NewService:https://x/A,A,2", "NewService:https://x/B,B,2",
                "ServiceUpdate:7,1,AB12", "ServiceUsage:Used,1,Card,9"), terminal.pushed());
    }

    @Test
    public void removeCardWithoutStepCallbackAnswersOnTheCallersLooper() throws Exception {
        final AtomicReference<Looper> looper = new AtomicReference<Looper>();
        AtomicReference<RemoveCard.RemoveCardResponse> response = new AtomicReference<RemoveCard.RemoveCardResponse>();
        // With a null step callback the response still arrives through the main looper, the looper
        // of the calling thread, which the test records.
        RemoveCard.removeCard(app, new RemoveCard.RemoveCardRequest(), tcp, r -> {
            looper.set(Looper.myLooper());
            response.set(r);
        }, null);
        assertEquals("000000", await(response).getResultCode());
        assertEquals(Looper.getMainLooper(), looper.get());
    }

    @Test
    public void removeCardAnswerIsRefusedWhileTheCardIsInThenAcknowledged() throws Exception {
        final AtomicBoolean take = new AtomicBoolean();
        // Answers the warning itself. When take is set, the card is taken out first and the
        // payment app accepts the answer; otherwise the answer fails with 100011.
        RemoveCard.RemoveCardCallback callback = () -> {
            heard.add("remove");
            if (take.get()) {
                paymentApp.takeCard();
            }
            RemoveCard.getInstance().handleWarnRemoveCard(answer);
        };
        // The first pass leaves the card in and the second takes it out. Both flows still end with
        // 000000; only the outcome of the answer differs.
        for (boolean takeCard : new boolean[] {false, true}) {
            take.set(takeCard);
            paymentApp.insertCard("en");
            AtomicReference<RemoveCard.RemoveCardResponse> response = new AtomicReference<RemoveCard.RemoveCardResponse>();
            RemoveCard.removeCard(app, new RemoveCard.RemoveCardRequest(), aidl, response::set, callback);
            assertEquals("000000", await(response).getResultCode());
        }
        assertEquals(Arrays.asList("remove", "100011 CARD NOT REMOVED",
                "remove", "taken", "{\"code\":\"000000\",\"cardStatus\":\"REMOVED\"}"), heard);
    }

    @Test
    public void inputAccountStepsReachTheCallbacksAndTheLanguageIsAnswered() throws Exception {
        // The language and the two application names drive the events asserted below.
        paymentApp.insertCard("fr", "VISA CREDIT", "VISA DEBIT");
        Recorder recorder = new Recorder();
        AtomicReference<InputAccount.InputAccountResponse> response = new AtomicReference<InputAccount.InputAccountResponse>();
        // The recorder is passed twice, as the input-account callback and as the card-event
        // listener.
        InputAccount.inputAccount(app, new InputAccount.InputAccountRequest(), aidl, response::set, recorder, recorder);
        assertEquals("000000", await(response).getResultCode());
        // Recorder has no onSelectLanguage, so no language entry is heard in this sequence.
        assertEquals(Arrays.asList("start", "added", "deleted", "expiry", "cvv", "zip", "card INSERTED",
                "apps [VISA CREDIT, VISA DEBIT]", "processing 000001 READING CARD", "remove"), heard);

        // The first answer sent to the payment app lists the supported states, ten in all. The
        // second answers the language choice without any test code making it.
        JSONObject states = new JSONObject(paymentApp.answered().get(0));
        assertEquals(IOneStep.Const.STATE_FETCH_SUPPORT_STATES, states.getString("sendState"));
        assertEquals(10, states.getJSONArray("list").length());
        assertEquals("CHOOSE_LANGUAGE", new JSONObject(paymentApp.answered().get(1)).getString("sendState"));
    }

    @Test
    public void compatCallbackGetsTheLanguageAndAnswersIt() throws Exception {
        paymentApp.insertCard("fr", "VISA CREDIT");
        // Adds onSelectLanguage to Recorder and answers the choice through the InputAccount
        // singleton, with answer recording the outcome.
        class Compat extends Recorder implements InputAccount.InputAccountCallbackCompat {
            public void onSelectLanguage(String language) {
                heard.add("language " + language);
                InputAccount.getInstance().handleSelectLanguage(answer);
            }
        }
        Compat compat = new Compat();
        AtomicReference<InputAccount.InputAccountResponse> response = new AtomicReference<InputAccount.InputAccountResponse>();
        InputAccount.inputAccount(app, new InputAccount.InputAccountRequest(), aidl, response::set, compat, compat);
        await(response);
        // Uses containsAll because only these two entries are pinned, not where they fall among
        // the others.
        assertTrue(heard.containsAll(Arrays.asList("language fr", "taken")));
    }

    @Test
    public void pinEntryStepsReachAuthorizeCardAndGetPinBlock() throws Exception {
        Recorder recorder = new Recorder();
        AtomicReference<AuthorizeCard.AuthorizeCardResponse> authorized = new AtomicReference<AuthorizeCard.AuthorizeCardResponse>();
        AuthorizeCard.authorizeCard(app, new AuthorizeCard.AuthorizeCardRequest(), aidl, authorized::set, recorder);
        assertEquals("000000", await(authorized).getResultCode());
        // AuthorizeCard also reports onTouched; GetPINBlock below fires the same PIN events
        // without it.
        assertEquals(Arrays.asList("pin", "pin char", "pin char", "clear", "touch"), heard);

        // Cleared so that the second flow's events are checked on their own.
        heard.clear();
        AtomicReference<GetPINBlock.GetPINBlockResponse> pinBlock = new AtomicReference<GetPINBlock.GetPINBlockResponse>();
        GetPINBlock.getPINBlock(app, new GetPINBlock.GetPINBlockRequest(), aidl, pinBlock::set, recorder);
        assertEquals("000000", await(pinBlock).getResultCode());
        assertEquals(Arrays.asList("pin", "pin char", "pin char", "clear"), heard);
    }

    @Test
    public void aMalformedEventIsDroppedAndTheFlowStillEnds() throws Exception {
        // Queues an event with unterminated JSON. It is dropped, so the remove callback never
        // runs, yet the flow still ends with 000000.
        paymentApp.sendAlso("{\"state\":\"WARN_REMOVE_CARD\"");
        AtomicReference<RemoveCard.RemoveCardResponse> response = new AtomicReference<RemoveCard.RemoveCardResponse>();
        RemoveCard.removeCard(app, new RemoveCard.RemoveCardRequest(), aidl, response::set, () -> heard.add("remove"));
        assertEquals("000000", await(response).getResultCode());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void anEventWithoutCanSendBackFallsBackToNoState() {
        // Without can_send_back, the given state is dropped to empty and sending back is off.
        IOneStep.CurrentStateInfo info = IOneStep.Const.onEvent("{\"state\":\"ENTER_PIN\"}", null, null, null);
        assertEquals("", info.getState());
        assertFalse(info.canSendBack());
        // With the flag the state is kept, and support_area turns on canSendArea.
        info = IOneStep.Const.onEvent("{\"state\":\"ENTER_PIN\",\"can_send_back\":true,\"support_area\":true}",
                null, null, null);
        assertEquals("ENTER_PIN", info.getState());
        assertTrue(info.canSendArea());
    }

    @Test
    public void aFailedAcknowledgementGivesCodeAndAnEmptyMessageWhenNoneCame() throws Exception {
        IOneStep.HandlerRunnerContainer runner = new IOneStep.HandlerRunnerContainer();
        runner.init();
        IOneStep.Const.onEventFail("{\"value\":\"100011\",\"value2\":\"\"}", runner, answer);
        // Idled so that anything the runner queued on the main looper has run before the check.
        // The empty value2 gives an empty message, hence the trailing space in "100011 ".
        idle();
        assertEquals(Arrays.asList("100011 "), heard);
    }

    @Test
    public void unknownTypeNamesParseAsTheEmptyName() {
        ManageRequest request = new ManageRequest();
        // An unknown EDC type name parses to the same value as the empty name, while a known name
        // parses to a different one.
        assertEquals(request.ParseEDCType(""), request.ParseEDCType("NOPE"));
        assertNotEquals(request.ParseEDCType(""), request.ParseEDCType("CREDIT"));
        assertNotEquals(request.ParseTransType("SETVAR"), request.ParseTransType("GETVAR"));
        // An unknown transaction type name; processing it leaves result code 100003 in
        // ManageResponse.
        request.TransType = request.ParseTransType("NOPE");
        PosLink posLink = new PosLink(app);
        posLink.SetCommSetting(tcp);
        posLink.ManageRequest = request;
        posLink.ProcessTrans();
        assertEquals("100003", posLink.ManageResponse.ResultCode);
    }
}
