/*
 * Reports a processing update by unpacking a code and a message from the JSON value, logging both
 * and passing them to the listener's onProcessing. The field set in the constructor is not read in
 * handle.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.util.ResponseUnpacker;
import com.pax.poslink.fullIntegration.InputAccount;
import com.pax.poslink.util.LogStaticWrapper;

public class ProcessingStep implements IOneStep<InputAccount.InputAccountCallback> {

    private InputAccount.ProcessingMessageUpdateCallback processingMessageUpdateCallback;

    public ProcessingStep(InputAccount.ProcessingMessageUpdateCallback processingMessageUpdateCallback) {
        this.processingMessageUpdateCallback = processingMessageUpdateCallback;
    }

    @Override
    public void handle(String jsonStr, InputAccount.InputAccountCallback listener) {
        // values[0] is taken as the code and values[1] as the message, so the unpacked array needs
        // at least two entries.
        String[] values = ResponseUnpacker.unpackValueJson(jsonStr);
        String processingCode = values[0];
        String message = values[1];

        LogStaticWrapper.getLog().v(String.format("onProcessing: code:%s, msg:%s", processingCode, message));
        listener.onProcessing(processingCode, message);
    }
}
