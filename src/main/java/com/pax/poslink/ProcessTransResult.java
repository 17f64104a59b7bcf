package com.pax.poslink;

/**
 * Outcome of one exchange with the terminal: a code and a message.
 */
public class ProcessTransResult {
    /**
     * Starts as OK with an empty message; failures must set ERROR themselves.
     */
    public ProcessTransResultCode Code = ProcessTransResultCode.OK;
    public String Msg = "";

    public enum ProcessTransResultCode {
        OK,
        ERROR
    }
}
