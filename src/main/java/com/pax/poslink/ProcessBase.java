/*
 * Holds the state one exchange shares between PosLink and a subclass. PosLink fills requestsList
 * before process() and reads responses afterwards. The subclass resets with initTran and
 * clearResponses and records each reply with addResponse.
 */
package com.pax.poslink;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one exchange: sends each request frame of requestsList to the terminal and keeps each
 * reply frame.
 */
public abstract class ProcessBase {
    protected final List<String> requestsList = new ArrayList<String>();
    final List<String> responses = new ArrayList<String>();
    protected String response = "";
    protected ProcessTransResult transResult = new ProcessTransResult();
    /**
     * Volatile because CancelTrans can run on another thread while process() waits on a read.
     */
    protected volatile int cancelFlag = 0;

    protected void initTran() {
        transResult = new ProcessTransResult();
        response = "";
        cancelFlag = 0;
    }

    protected void clearResponses() {
        responses.clear();
    }

    protected void addResponse(String reply) {
        responses.add(reply);
    }

    protected void packCancelCommand(StringBuffer cancelCommand) {
        cancelCommand.append(PosLink.packFrame("CANCEL"));
    }

    public abstract ProcessTransResult process() throws Exception;

    public abstract void close() throws IOException;

    public void CancelTrans() {
        cancelFlag = 1;
    }
}
