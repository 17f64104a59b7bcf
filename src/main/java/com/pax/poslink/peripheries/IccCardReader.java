package com.pax.poslink.peripheries;

import android.content.Context;

import com.pax.poslink.entity.ApduRespInfo;
import com.pax.poslink.entity.ApduSendInfo;
import com.pax.poslink.exceptions.PaxIccException;

/**
 * The chip card (ICC) reader of the device. Channel 0 is refused; failures come as
 * PaxIccException.
 */
public class IccCardReader {
    private final IccManagerWrapper iccManager;

    public IccCardReader(Context context) {
        // Every method hands its channel straight to this wrapper; this class adds no checks of
        // its own.
        iccManager = new IccManagerWrapper(context);
    }

    /** Powers the card on and returns its answer to reset (ATR). */
    public byte[] powerOn(byte channel) throws PaxIccException {
        return iccManager.powerOn(channel);
    }

    /**
     * Ends the session with the channel's card, the counterpart of powerOn.
     */
    public void closeIcc(byte channel) throws PaxIccException {
        iccManager.closeIcc(channel);
    }

    /** Whether a card is in the channel's slot. */
    public boolean detectCard(byte channel) throws PaxIccException {
        return iccManager.detectCard(channel);
    }

    public void setLight(byte channel) throws PaxIccException {
        iccManager.setLight(channel);
    }

    public void setAutoResp(byte channel, boolean enable) throws PaxIccException {
        iccManager.setAutoResp(channel, enable);
    }

    /** Sends an APDU to the powered card; the answer holds its data and status words. */
    public ApduRespInfo sendIsoCommand(byte channel, ApduSendInfo apduSend) throws PaxIccException {
        // The answer's status words tell whether the card accepted the command; no exception is
        // thrown on a refusal status here.
        return iccManager.sendIsoCommand(channel, apduSend);
    }
}
