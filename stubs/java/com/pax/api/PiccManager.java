package com.pax.api;

import com.pax.api.model.PICC_PARA;

import java.util.Arrays;
import java.util.function.Function;

/**
 * Stands in for the device API's contactless (PICC) reader. A run puts a card in the field (card)
 * or takes it away (null). While the reader is open, piccDetect gives the card in the field (null:
 * none), commands go to the card, and an M1 sector's blocks can be read, written and operated on
 * once m1Authority has checked its key. Failures throw PiccDevException with the device's code: 1
 * a bad argument, 2 the reader closed, 3 no card, 0x15 no answer from the card, 0x18 a wrong key or
 * serial number, 0x19 a sector not authorised, 0x1a a block that holds no value.
 */
public class PiccManager {
    private static final PiccManager instance = new PiccManager();

    public Card card;
    public boolean open;
    public byte setupSlot;
    public PICC_PARA setup;
    private int authorisedSector = -1;

    public static class PiccDevException extends Exception {
        public final int exceptionCode;

        PiccDevException(int exceptionCode) {
            super("picc error " + exceptionCode);
            this.exceptionCode = exceptionCode;
        }
    }

    /**
     * A contactless card: what piccDetect gives, its 64 M1 blocks of 16 bytes (each sector's last
     * block holds key A in its first 6 bytes and key B in its last 6, all 0xFF at first), and its
     * answer to a command (null: it does not answer).
     */
    public static class Card {
        public final byte[] SerialInfo;
        public final byte CardType;
        public final byte CID;
        public final byte[] Other;
        public final byte[][] blocks = new byte[64][16];
        public Function<byte[], byte[]> answer;

        public Card(byte[] serialInfo, byte cardType, byte cid, byte[] other) {
            SerialInfo = serialInfo;
            CardType = cardType;
            CID = cid;
            Other = other;
            for (int sector = 0; sector < 16; sector++) {
                Arrays.fill(blocks[sector * 4 + 3], (byte) 0xFF);
            }
        }
    }

    public static PiccManager getInstance() {
        return instance;
    }

    public synchronized void piccOpen() {
        open = true;
    }

    public synchronized void piccClose() {
        open = false;
        authorisedSector = -1;
    }

    public synchronized void piccSetup(byte slot, PICC_PARA para) throws PiccDevException {
        checkOpen();
        setupSlot = slot;
        setup = para;
    }

    public synchronized Card piccDetect(byte mode) throws PiccDevException {
        checkOpen();
        authorisedSector = -1;
        return card;
    }

    public synchronized byte[] piccCmdExchange(byte[] send, int timeoutMs) throws PiccDevException {
        byte[] answer = cardInField().answer == null ? null : card.answer.apply(send);
        if (answer == null) {
            throw new PiccDevException(0x15);
        }
        return answer;
    }

    public synchronized void m1Authority(byte mode, byte blkNum, byte[] password, byte[] serialNo)
            throws PiccDevException {
        byte[] trailer = cardInField().blocks[checkBlock(blkNum) / 4 * 4 + 3];
        int from = mode == 'A' ? 0 : mode == 'B' ? 10 : -1;
        if (from < 0) {
            throw new PiccDevException(1);
        }
        if (!Arrays.equals(Arrays.copyOfRange(trailer, from, from + 6), password)
                || !Arrays.equals(card.SerialInfo, serialNo)) {
            authorisedSector = -1;
            throw new PiccDevException(0x18);
        }
        authorisedSector = blkNum / 4;
    }

    public synchronized byte[] m1ReadBlock(byte blkNum) throws PiccDevException {
        // This stub hands back a sector trailer with key A as stored, while a MIFARE Classic card
        // always reads key A back as zeros.
        return authorisedBlock(blkNum).clone();
    }

    public synchronized void m1WriteBlock(byte blkNum, byte[] data) throws PiccDevException {
        byte[] block = authorisedBlock(blkNum);
        if (data == null || data.length != 16) {
            throw new PiccDevException(1);
        }
        System.arraycopy(data, 0, block, 0, 16);
    }

    /**
     * A value block holds the value (4 bytes, low byte first), its complement and the value again,
     * then its address, its complement, the address and its complement: '+' adds the 4-byte value
     * given, '-' takes it away, '>' copies; the result goes to the destination block.
     */
    public synchronized void m1Operate(byte operation, byte blkNum, byte[] value, byte destBlkNum)
            throws PiccDevException {
        byte[] block = authorisedBlock(blkNum);
        byte[] dest = authorisedBlock(destBlkNum);
        int current = valueOf(block, 0);
        if (valueOf(block, 4) != ~current || valueOf(block, 8) != current) {
            throw new PiccDevException(0x1a);
        }
        int result;
        if (operation == '>') {
            result = current;
        } else if ((operation == '+' || operation == '-') && value != null && value.length == 4) {
            result = operation == '+' ? current + valueOf(value, 0) : current - valueOf(value, 0);
        } else {
            throw new PiccDevException(1);
        }
        byte[] out = block.clone();
        for (int i = 0; i < 4; i++) {
            out[i] = out[8 + i] = (byte) (result >> (8 * i));
            out[4 + i] = (byte) ~out[i];
        }
        System.arraycopy(out, 0, dest, 0, 16);
    }

    private static int valueOf(byte[] bytes, int from) {
        int value = 0;
        for (int i = 3; i >= 0; i--) {
            value = (value << 8) | (bytes[from + i] & 0xff);
        }
        return value;
    }

    private void checkOpen() throws PiccDevException {
        if (!open) {
            throw new PiccDevException(2);
        }
    }

    private Card cardInField() throws PiccDevException {
        checkOpen();
        if (card == null) {
            throw new PiccDevException(3);
        }
        return card;
    }

    private static int checkBlock(byte blkNum) throws PiccDevException {
        if (blkNum < 0 || blkNum >= 64) {
            throw new PiccDevException(1);
        }
        return blkNum;
    }

    private byte[] authorisedBlock(byte blkNum) throws PiccDevException {
        Card inField = cardInField();
        // This stub checks only that the sector was authorised, not the trailer's access bits,
        // which on a MIFARE Classic card decide which key may read, write or change each block.
        if (checkBlock(blkNum) / 4 != authorisedSector) {
            throw new PiccDevException(0x19);
        }
        return inField.blocks[blkNum];
    }
}
