/*
 * Exercises PosLink's AIDL path against a PaymentAppStandIn installed into the Robolectric
 * application, backed by one TerminalStandIn per test. Tests send variable-list, run-form and
 * get-var-list requests through SetVarList, GetVarList, ProcessAIDL, ProcessFactoryAIDLCallback
 * and PosLink. They check result codes, messages, replies, delivered events and the cancels the
 * payment app counted. The last test replaces the service with an in-line IAIDLConnection to pin
 * down how a reply is stored.
 */
package com.pax.poslink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.pax.poslink.ProcessTransResult.ProcessTransResultCode;
import com.pax.poslink.aidl.AIDLCallbackConnection;
import com.pax.poslink.aidl.IAIDLConnection;
import com.pax.poslink.aidl.PaxAIDLConnection;
import com.pax.poslink.aidl.ProcessAIDL;
import com.pax.poslink.aidl.ProcessFactoryAIDLCallback;
import com.pax.poslink.customFormManage.GetVarList;
import com.pax.poslink.customFormManage.GetVarListRequest;
import com.pax.poslink.customFormManage.SetVarList;
import com.pax.poslink.customFormManage.SetVarListRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import standin.PaymentAppStandIn;
import standin.TerminalStandIn;

/**
 * PosLink over AIDL to the payment app stand-in. A request blocks until the service connects,
 * which comes on the main looper, so each runs on its own thread while the test idles the looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessAIDLTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with a fresh terminal and
     * setting.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final TerminalStandIn terminal = new TerminalStandIn();
    private final CommSetting setting = new CommSetting();

    public ProcessAIDLTest() {
        // Every request in these tests that takes a setting is given this one, so all of them ask
        // for the AIDL type.
        setting.setType("AIDL");
    }

    private PaymentAppStandIn install(String packageName) {
        PaymentAppStandIn paymentApp = new PaymentAppStandIn(packageName, terminal);
        paymentApp.install(app, true);
        return paymentApp;
    }

    /**
     * Runs the call on a new thread and idles the main looper every 5 ms until the call is done;
     * task.get then returns the result or rethrows the call's failure wrapped in
     * ExecutionException.
     */
    private static <T> T offMainThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return task.get();
    }

    @Test
    public void customFormOverAidl() throws Exception {
        install("com.pax.us.pay.std.broadpos");
        final SetVarListRequest set = new SetVarListRequest();
        set.setVarList("store=42,lane=3");
        assertEquals("000000", offMainThread(() -> SetVarList.setVarList(app, set, setting)).getResultCode());

        final GetVarListRequest get = new GetVarListRequest();
        get.setVarNameList("lane,store");
        // The names are asked as "lane,store", and the reply lists them in that order,
        // "lane=3,store=42", not in the order they were set.
        assertEquals("lane=3,store=42", offMainThread(() -> GetVarList.getVarList(app, get, setting)).getVarList());
    }

    @Test
    public void cancelReachesTheServiceOnlyWhileARequestRuns() throws Exception {
        PaymentAppStandIn paymentApp = install("com.pax.us.pay.std.broadpos");
        terminal.addForm("1", "SIGN", null);
        final ProcessAIDL process = new ProcessAIDL(new PaxAIDLConnection(app, ""));
        // No request runs yet, and after 50 ms the payment app has still counted no cancel.
        process.CancelTrans();
        Thread.sleep(50);
        assertEquals(0, paymentApp.cancels());

        process.requestsList.add(PosLink.packFrame("RUN FORM", "", "SIGN", "300", "0", "", ""));
        FutureTask<ProcessTransResult> run = new FutureTask<ProcessTransResult>(process::process);
        new Thread(run).start();
        // Waits until the terminal runs the form, or until the run has already ended, so the
        // second cancel lands while the request is in progress.
        while (!terminal.formRunning() && !run.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        process.CancelTrans();
        assertEquals(ProcessTransResultCode.OK, run.get().Code);
        // The cancelled request still ends OK, and its first response frame unpacks with "100004"
        // as the first field.
        assertEquals("100004", PosLink.unpackFrame(((ProcessBase) process).responses.get(0)).get(0));
        assertEquals(1, paymentApp.cancels());
    }

    @Test
    public void callbackFactoryDeliversTheServiceEvents() throws Exception {
        install("com.pax.us.pay.std.broadpos");
        final List<String> events = new ArrayList<String>();
        // The connect parameter "receiver-7" comes back as the receiver_id of the event, and
        // events::add collects each event as a JSON string.
        ProcessFactoryAIDLCallback factory = new ProcessFactoryAIDLCallback(app,
                new AIDLCallbackConnection.ConnectParam("receiver-7"), events::add);
        final ProcessBase process = factory.create("AIDL", setting);
        process.requestsList.add(PosLink.packFrame("GET VAR LIST", "", "", "", "", "", "x"));
        assertEquals(ProcessTransResultCode.OK, offMainThread(process::process).Code);
        assertEquals(1, events.size());
        JSONObject event = new JSONObject(events.get(0));
        assertEquals("STATE_FETCH_SUPPORT_STATES", event.getString("state"));
        assertEquals("receiver-7", event.getString("receiver_id"));

        // The same factory gives a ProcessNormal for the TCP type.
        assertTrue(factory.create("TCP", setting) instanceof ProcessNormal);
    }

    @Test
    public void noneOrSeveralPaymentAppsIsAnError() throws Exception {
        final PosLink posLink = new PosLink(app);
        posLink.SetCommSetting(setting);
        posLink.CustomFormRequest = new CustomFormRequest();
        posLink.CustomFormRequest.TransType = "GET VAR LIST";
        // With no payment app installed the result is ERROR with the NOT FOUND message; installing
        // two packages below gives the MULTIPLE message instead.
        ProcessTransResult none = offMainThread(posLink::ProcessTrans);
        assertEquals(ProcessTransResultCode.ERROR, none.Code);
        assertEquals("ERROR:BROADPOS NOT FOUND", none.Msg);

        install("com.pax.us.pay.std.broadpos");
        install("com.pax.us.pay.native.broadpos");
        assertEquals("ERROR:MULTIPLE BROADPOS NOT ALLOWED", offMainThread(posLink::ProcessTrans).Msg);
    }

    @Test
    public void aReplyIsKeptWholeAndTrimmedOfItsFirstThreeAndLastChars() throws Exception {
        final List<String> replies = new ArrayList<String>();
        // Connects with "SUCC" and answers each request with the next queued reply; remove(0)
        // throws when the queue is empty, so each process call needs a reply queued first.
        ProcessAIDL process = new ProcessAIDL(new IAIDLConnection() {
            public String connect(int timeoutMs) {
                return "SUCC";
            }

            public String doCommunication(String request) {
                return replies.remove(0);
            }

            public void disconnect() {
            }
        });
        process.requestsList.add("A");
        replies.add("0123456789");
        assertEquals(ProcessTransResultCode.OK, process.process().Code);
        // Traced: "0123456789" loses "012" and the last "9", leaving "345678", while responses
        // keeps the full reply.
        assertEquals("345678", process.response);
        assertEquals("0123456789", ((ProcessBase) process).responses.get(0));

        replies.add(IAIDLConnection.SERVICE_DISCONNECTED);
        ProcessTransResult failed = process.process();
        assertEquals(ProcessTransResultCode.ERROR, failed.Code);
        // A SERVICE_DISCONNECTED reply turns the result into ERROR, with that constant as its
        // message.
        assertEquals(IAIDLConnection.SERVICE_DISCONNECTED, failed.Msg);
    }
}
