/*
 * Runs the custom form calls in order against a local TerminalStandIn over TCP and prints one line
 * per call. The calls are a variable set, a read of the same names, a form list and two form runs.
 * One CommSetting is built once and reused for every call. The RunFormRequest is reused too, with
 * only its form name changed. The try-with-resources closes the terminal after the last call, or
 * when any call throws.
 */
package example;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.base.BaseResponse;
import com.pax.poslink.customFormManage.GetFormList;
import com.pax.poslink.customFormManage.GetFormListRequest;
import com.pax.poslink.customFormManage.GetFormListResponse;
import com.pax.poslink.customFormManage.GetVarList;
import com.pax.poslink.customFormManage.GetVarListRequest;
import com.pax.poslink.customFormManage.GetVarListResponse;
import com.pax.poslink.customFormManage.RunForm;
import com.pax.poslink.customFormManage.RunFormRequest;
import com.pax.poslink.customFormManage.RunFormResponse;
import com.pax.poslink.customFormManage.SetVarList;
import com.pax.poslink.customFormManage.SetVarListRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TerminalStandIn;

/**
 * Runs the custom form calls as an app would, against the terminal stand-in on 127.0.0.1, and
 * prints what came back. Run with: mvn -B test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class CustomFormExample {

    @Test
    public void run() throws Exception {
        // Robolectric supplies the application Context that each PosLink call needs without a
        // device.
        Context context = RuntimeEnvironment.getApplication();
        try (TerminalStandIn terminal = new TerminalStandIn()) {
            terminal.addForm("1", "SURVEY", "YES");
            terminal.addForm("1", "TIP", "15");

            CommSetting setting = new CommSetting();
            setting.setType("TCP");
            setting.setDestIP("127.0.0.1");
            // The int that listen(0) returns is the port the CommSetting connects to, so the
            // listen must come before the first call.
            setting.setDestPort(terminal.listen(0));

            SetVarListRequest setVarList = new SetVarListRequest();
            setVarList.setVarList("store=42,lane=3");
            print("SetVarList", SetVarList.setVarList(context, setVarList, setting), "");

            GetVarListRequest getVarList = new GetVarListRequest();
            getVarList.setVarNameList("store,lane");
            GetVarListResponse vars = GetVarList.getVarList(context, getVarList, setting);
            print("GetVarList", vars, vars.getVarList());

            GetFormListResponse forms = GetFormList.getFormList(context, new GetFormListRequest(), setting);
            print("GetFormList", forms, forms.getFormList());

            RunFormRequest runForm = new RunFormRequest();
            runForm.setFormName("SURVEY");
            RunFormResponse ran = RunForm.runForm(context, runForm, setting);
            print("RunForm SURVEY", ran, ran.getRunFormResult());
            // "MISSING" was never passed to addForm, so this run prints the reply for an
            // unregistered name next to the SURVEY one.
            runForm.setFormName("MISSING");
            ran = RunForm.runForm(context, runForm, setting);
            print("RunForm MISSING", ran, ran.getRunFormResult());
        }
    }

    /**
     * Prints "call: CODE | resultCode resultTxt | value", where CODE is the ProcessTransResult
     * code, OK or ERROR. SetVarList passes an empty value because its reply carries none of
     * interest.
     */
    private static void print(String call, BaseResponse<?> response, String value) {
        System.out.println(call + ": " + response.getProcessTransResult().Code + " | "
                + response.getResultCode() + " " + response.getResultTxt() + " | " + value);
    }
}
