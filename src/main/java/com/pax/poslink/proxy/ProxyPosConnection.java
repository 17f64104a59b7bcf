/*
 * Declares the low-level connection operations and a shared receive routine that frames one
 * message running from STX to ETX plus one trailing byte. RecvHandler.doRecv keeps asking a
 * caller-supplied RecvHandlerExecutor for bytes and skips everything before STX.
 * MsgAfterSTXHandler then copies bytes up to and including ETX into a builder. The byte after ETX
 * ends the frame, and the whole frame, without STX, is then appended to the caller's buffer.
 */
package com.pax.poslink.proxy;

import java.util.Arrays;

/**
 * 面向最底层访问接口
 */
public interface ProxyPosConnection {

    int open();

    int writeData(String sendStr, int timeoutMs);

    void close();

    int exchange(String sendStr, StringBuffer recvStr);

    int recvData(StringBuffer recvBuf, int timeoutMs);

    /**
     * 接收时对结束标志的判断可封装到此类，做到代码的复用
     */
    class RecvHandler {
        /**
         *
         * @param recvBuf output
         * @param timeoutMs receive timeout
         * @param recvHandler 收包方法
         * @return 是否接收正常，接收失败使用者应该关闭running连接
         */
        public static int doRecv(StringBuffer recvBuf, int timeoutMs, RecvHandlerExecutor recvHandler) {
            // With a one-byte buffer each onDoRecv call yields at most one byte, so ETX and the
            // byte after it always arrive in separate calls.
            byte[] readBuf = new byte[1];
            StringBuilder fullRecv = new StringBuilder();
            // STXFound switches from searching to collecting; ETXFound means the next byte read is
            // the last one of the frame.
            boolean STXFound = false;
            boolean ETXFound = false;
            int readLen = 0;

            while (true) {
                Arrays.fill(readBuf, (byte) 0);
                // doRecv has no overall time limit of its own; each wait is bounded only by the
                // timeout passed to onDoRecv.
                int ret = recvHandler.onDoRecv(readBuf, readBuf.length, timeoutMs);

                // A negative code ends the receive at once and is passed back unchanged; the bytes
                // collected so far are dropped and recvBuf is left untouched.
                if (ret < 0) {
                    return ret;
                }

                readLen = ret;

                // Bytes before STX are discarded, and STX itself is never copied into fullRecv.
                if (!STXFound) {
                    int stxPos = 0;
                    for (int i = 0; i < readLen; i++) {
                        if (readBuf[i] == 2) { // STX
                            STXFound = true;
                            stxPos = i;
                            break;
                        }
                    }

                    if (STXFound) {
                        // Scanning starts after STX; with the one-byte buffer stxPos + 1 is 1, so
                        // nothing is scanned here and NO_ETX comes back.
                        int handleRes = MsgAfterSTXHandler.handleMsgAfterSTX(readBuf, stxPos + 1, fullRecv);

                        switch (handleRes) {
                            case MsgAfterSTXHandler.ETX_BUT_NO_LRC:
                                ETXFound = true;
                                break;

                            case MsgAfterSTXHandler.NO_ETX:
                                break;

                            case MsgAfterSTXHandler.RECV_ALL:
                                recvBuf.append(fullRecv);
                                return 0;

                            default:
                                break;
                        }
                    }
                } else {
                    // The previous byte was ETX, so this byte completes the frame: for incoming
                    // bytes 0x41, STX, 'A', 'B', ETX, 0x7F, recvBuf receives 'A', 'B', ETX, 0x7F.
                    if (ETXFound) {
                        fullRecv.append((char) (readBuf[0] & 0xFF));
                        recvBuf.append(fullRecv);
                        return 0;
                    }

                    // Copies from index 0; with one-byte reads an ETX is always the buffer's last
                    // byte, so ETX_BUT_NO_LRC comes back rather than RECV_ALL.
                    int handleRes = MsgAfterSTXHandler.handleMsgAfterSTX(readBuf, 0, fullRecv);
                    switch (handleRes) {
                        case MsgAfterSTXHandler.ETX_BUT_NO_LRC:
                            ETXFound = true;
                            break;

                        case MsgAfterSTXHandler.NO_ETX:
                            break;

                        case MsgAfterSTXHandler.RECV_ALL:
                            recvBuf.append(fullRecv);
                            return 0;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Scans a buffer from a start index, copying each byte into fullRecv as a char from 0 to 255.
     * It reports whether ETX (3) was seen and whether another byte followed it in the same buffer.
     */
    class MsgAfterSTXHandler {
        public static final int NO_ETX = 1;
        public static final int ETX_BUT_NO_LRC = 2;
        public static final int RECV_ALL = 3;

        public static int handleMsgAfterSTX(byte[] readBuf, int start, StringBuilder fullRecv) {
            for (int i = start; i < readBuf.length; i++) {
                // ETX is copied, then the byte after it if the buffer has one; any bytes beyond
                // that are ignored.
                if (readBuf[i] == 3) { // ETX
                    fullRecv.append((char) readBuf[i]);

                        if (i + 1 < readBuf.length) {
                            fullRecv.append((char) (readBuf[i + 1] & 0xFF));
                            return RECV_ALL;
                        } else {
                            return ETX_BUT_NO_LRC;
                        }
                    }

                fullRecv.append((char) (readBuf[i] & 0xFF));
            }

            return NO_ETX;
        }
    }

    /**
     * Supplies bytes to doRecv: fills byteArray up to size within timeoutMs and returns the count,
     * or a negative value to abort the receive.
     */
    interface RecvHandlerExecutor {
        int onDoRecv(byte[] byteArray, int size, int timeoutMs);
    }
}
