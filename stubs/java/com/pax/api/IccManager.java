package com.pax.api;

import com.pax.api.model.APDU_RESP;
import com.pax.api.model.APDU_SEND;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Stands in for the device API's chip card (ICC) reader: channel 1 is the card slot, 2 to 5 the
 * SAM slots. A run puts a card in a slot or takes it away. iccInit powers the card on and gives
 * its ATR; iccIsoCommand sends the powered card the command's bytes (CLA INS P1 P2, then Lc and
 * the data when Lc is not 0, then Le when not 0) and splits its answer into the data and the two
 * status words. Failures throw IccDevException with the device's code: 4 a channel it lacks, -2
 * no card in the slot, 7 a card not powered on, 1 no answer from the card in time. Calls counts
 * every call that reached the reader; light and autoResp keep what they were last given.
 */
public class IccManager {
    private static final IccManager instance = new IccManager();

    public final Map<Byte, Card> slots = new HashMap<>();
    public final Map<Byte, Byte> autoResp = new HashMap<>();
    public byte light;
    public int calls;

    public static class IccDevException extends Exception {
        public final int exceptionCode;

        IccDevException(int exceptionCode) {
            super("icc error " + exceptionCode);
            this.exceptionCode = exceptionCode;
        }
    }

    /** A chip card: its answer to reset, and its answer (data, SW1, SW2) to a command, null for none. */
    public static class Card {
        public final byte[] atr;
        public final Function<byte[], byte[]> answer;
        public boolean powered;

        public Card(byte[] atr, Function<byte[], byte[]> answer) {
            this.atr = atr;
            this.answer = answer;
        }
    }

    public static IccManager getInstance() {
        return instance;
    }

    public synchronized byte[] iccInit(byte channel) throws IccDevException {
        Card card = cardIn(channel);
        card.powered = true;
        return card.atr.clone();
    }

    public synchronized void iccClose(byte channel) throws IccDevException {
        cardIn(channel).powered = false;
    }

    public synchronized boolean iccDetect(byte channel) throws IccDevException {
        checkChannel(channel);
        return slots.get(channel) != null;
    }

    public synchronized void iccLight(byte flag) {
        calls++;
        light = flag;
    }

    public synchronized void iccAutoResp(byte channel, byte flag) throws IccDevException {
        checkChannel(channel);
        autoResp.put(channel, flag);
    }

    public synchronized APDU_RESP iccIsoCommand(byte channel, APDU_SEND send) throws IccDevException {
        Card card = cardIn(channel);
        if (!card.powered) {
            throw new IccDevException(7);
        }
        ByteArrayOutputStream command = new ByteArrayOutputStream();
        command.write(send.Command, 0, 4);
        if (send.Lc != 0) {
            command.write(send.Lc);
            command.write(send.DataIn, 0, send.Lc);
        }
        if (send.Le != 0) {
            command.write(send.Le);
        }
        byte[] answer = card.answer.apply(command.toByteArray());
        if (answer == null) {
            throw new IccDevException(1);
        }
        APDU_RESP resp = new APDU_RESP();
        resp.LenOut = (short) (answer.length - 2);
        resp.DataOut = Arrays.copyOf(answer, resp.LenOut);
        resp.SWA = answer[answer.length - 2];
        resp.SWB = answer[answer.length - 1];
        return resp;
    }

    private void checkChannel(byte channel) throws IccDevException {
        calls++;
        if (channel < 1 || channel > 5) {
            throw new IccDevException(4);
        }
    }

    private Card cardIn(byte channel) throws IccDevException {
        checkChannel(channel);
        Card card = slots.get(channel);
        if (card == null) {
            throw new IccDevException(-2);
        }
        return card;
    }
}
