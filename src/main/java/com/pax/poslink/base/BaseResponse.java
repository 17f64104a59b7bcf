package com.pax.poslink.base;

import com.pax.poslink.ProcessTransResult;

/**
 * A response of the public API: the transport result and the terminal's result code and text,
 * unpacked from the PosLink response T.
 */
public abstract class BaseResponse<T> {
    /**
     * Empty rather than null until unpack sets them, so readers need no null check when no
     * response came.
     */
    protected String resultCode = "";
    protected String resultTxt = "";
    /**
     * Null until the exchange sets it.
     */
    private ProcessTransResult processTransResult;

    public void setProcessTransResult(ProcessTransResult processTransResult) {
        this.processTransResult = processTransResult;
    }

    public ProcessTransResult getProcessTransResult() {
        return processTransResult;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultTxt() {
        return resultTxt;
    }

    protected abstract void unpack(T sdkResponse);
}
