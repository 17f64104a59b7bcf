/*
 * Drives a smart-card reader through a device library that is reached only by reflection. The
 * constructor loads the manager and APDU model classes, gets the manager singleton and caches one
 * Method handle per operation; each protected operation then invokes its handle on the shared
 * iccManager instance and casts the result. sendIsoCommand also converts an ApduSendInfo into the
 * library's send object and turns the library's response object back into an ApduRespInfo.
 * Failures are logged and rethrown as PaxIccException, with the reason taken from the library
 * exception's numeric exceptionCode through toIccException.
 */
package com.pax.poslink.peripheries;

import android.content.Context;

import com.pax.poslink.entity.ApduRespInfo;
import com.pax.poslink.entity.ApduSendInfo;
import com.pax.poslink.exceptions.EIccPaxException;
import com.pax.poslink.exceptions.PaxIccException;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

class IccManagerWrapper {
    /**
     * Singleton returned by the library's getInstance; every cached Method below is invoked on
     * this one object.
     */
    private Object iccManager;
    private Method initMethod;
    private Method closeMethod;
    private Method detectMethod;
    private Method lightMethod;
    private Method autoRespMethod;
    private Method isoCommandMethod;
    private Class<?> apduRespClass;
    private Class<?> apduSendClass;

    public IccManagerWrapper(Context context) {
        try {
            // Every device class comes from this one loader, so the iccIsoCommand lookup with
            // apduSendClass as its parameter type matches the library's own APDU_SEND class.
            ClassLoader classLoader = NeptuneBase.loadDex(context);
            Class<?> iccManagerClazz = classLoader.loadClass("com.pax.api.IccManager");
            apduRespClass = classLoader.loadClass("com.pax.api.model.APDU_RESP");
            apduSendClass = classLoader.loadClass("com.pax.api.model.APDU_SEND");

            Method getInstanceMethod = iccManagerClazz.getMethod("getInstance");
            // The receiver is null because getInstance is called as a static method.
            iccManager = getInstanceMethod.invoke(null);

            // Lookups use byte.class, not Byte.class, so they match the primitive-parameter
            // signatures; invoke later unboxes the Byte arguments.
            initMethod = iccManagerClazz.getMethod("iccInit", byte.class);
            closeMethod = iccManagerClazz.getMethod("iccClose", byte.class);
            detectMethod = iccManagerClazz.getMethod("iccDetect", byte.class);
            lightMethod = iccManagerClazz.getMethod("iccLight", byte.class);
            autoRespMethod = iccManagerClazz.getMethod("iccAutoResp", byte.class, byte.class);
            isoCommandMethod =
                    iccManagerClazz.getMethod("iccIsoCommand", byte.class, apduSendClass);
        } catch (Exception e) {
            // Lookup failures are logged here rather than thrown.
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    /**
     * Powers up the card on the channel and returns the byte array from the library's iccInit as
     * it is.
     */
    protected byte[] powerOn(byte channel) throws PaxIccException {
        try {
            if (isChannelInvalid(channel)) {
                throw new PaxIccException(EIccPaxException.ICC_ERR_CHANNEL);
            }

            return (byte[]) initMethod.invoke(iccManager, channel);
        } catch (PaxIccException e) {
            throw e;
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            // Reflection wraps an exception thrown by the library in an InvocationTargetException,
            // so getCause yields the library's exception; an exceptionCode of 1, for example,
            // becomes ICC_ERR_TIMEOUT.
            throw new PaxIccException(toIccException(getExceptionCode(e.getCause())));
        }
    }

    protected void closeIcc(byte channel) throws PaxIccException {
        try {
            if (isChannelInvalid(channel)) {
                throw new PaxIccException(EIccPaxException.ICC_ERR_CHANNEL);
            }

            closeMethod.invoke(iccManager, channel);
        } catch (PaxIccException e) {
            throw e;
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            throw new PaxIccException(toIccException(getExceptionCode(e.getCause())));
        }
    }

    protected boolean detectCard(byte channel) throws PaxIccException {
        try {
            if (isChannelInvalid(channel)) {
                throw new PaxIccException(EIccPaxException.ICC_ERR_CHANNEL);
            }

            // invoke returns a boxed Boolean, which is cast and unboxed; a null result would throw
            // NullPointerException, which has no cause and so maps to DEVICES_ERR_UNEXPECTED.
            return (Boolean) detectMethod.invoke(iccManager, channel);
        } catch (PaxIccException e) {
            throw e;
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            throw new PaxIccException(toIccException(getExceptionCode(e.getCause())));
        }
    }

    /**
     * Forwards the channel to the library's iccLight; a library failure is logged and mapped as in
     * the other operations.
     */
    protected void setLight(byte channel) throws PaxIccException {
        try {
            lightMethod.invoke(iccManager, channel);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            throw new PaxIccException(toIccException(getExceptionCode(e.getCause())));
        }
    }

    protected void setAutoResp(byte channel, boolean enable) throws PaxIccException {
        try {
            if (isChannelInvalid(channel)) {
                throw new PaxIccException(EIccPaxException.ICC_ERR_CHANNEL);
            }

            // The library takes the flag as a byte: true is sent as 1 and false as 0.
            autoRespMethod.invoke(iccManager, channel, (byte) (enable ? 1 : 0));
        } catch (PaxIccException e) {
            throw e;
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            throw new PaxIccException(toIccException(getExceptionCode(e.getCause())));
        }
    }

    /**
     * Sends one APDU in three steps: build the library request, invoke iccIsoCommand, convert the
     * response. A PaxIccException from buildApduSend goes through the rethrow branch unchanged,
     * and the result is null when toApduResp cannot read the response.
     */
    protected ApduRespInfo sendIsoCommand(byte channel, ApduSendInfo apduSend)
            throws PaxIccException {
        try {
            if (isChannelInvalid(channel)) {
                throw new PaxIccException(EIccPaxException.ICC_ERR_CHANNEL);
            }

            Object apduSendObj = buildApduSend(apduSend);
            Object apduRespObj = isoCommandMethod.invoke(iccManager, channel, apduSendObj);
            return toApduResp(apduRespObj);
        } catch (PaxIccException e) {
            throw e;
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            throw new PaxIccException(toIccException(getExceptionCode(e.getCause())));
        }
    }

    /**
     * Calls the library's (byte[], byte[], short, short) constructor, passing the command and
     * input data as they are and casting Lc and Le to short to fit that signature.
     */
    private Object buildApduSend(ApduSendInfo apduSend) throws PaxIccException {
        try {
            Constructor<?> constructor = apduSendClass.getConstructor(
                    byte[].class, byte[].class, short.class, short.class);
            return constructor.newInstance(apduSend.getCommand(), apduSend.getDataIn(),
                    (short) apduSend.getLc(), (short) apduSend.getLe());
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            // A lookup failure such as NoSuchMethodException has no cause, which gives -1 and
            // DEVICES_ERR_UNEXPECTED; only an exception thrown inside the constructor carries a
            // library code.
            throw new PaxIccException(toIccException(getExceptionCode(e.getCause())));
        }
    }

    /**
     * Reads the public fields SWA and SWB as bytes, DataOut as the output array and LenOut as a
     * boxed Short; any failure, including a null response, is logged and yields null.
     */
    private ApduRespInfo toApduResp(Object data) {
        try {
            Field SWA = data.getClass().getField("SWA");
            Field SWB = data.getClass().getField("SWB");
            Field DataOut = data.getClass().getField("DataOut");
            Field LenOut = data.getClass().getField("LenOut");
            return new ApduRespInfo(SWA.getByte(data), SWB.getByte(data), (byte[]) DataOut.get(data),
                    ((Short) LenOut.get(data)).shortValue());
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return null;
        }
    }

    /**
     * Reads the public int field exceptionCode by reflection; a null throwable, or one without
     * that field, throws inside the try and gives -1.
     */
    private static int getExceptionCode(Throwable throwable) {
        try {
            return throwable.getClass().getField("exceptionCode").getInt(throwable);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Codes not listed, such as 2 or -1, fall to the default and give DEVICES_ERR_UNEXPECTED, the
     * same as 97; for example, 100 gives DEVICES_ERR_NO_SUPPORT and -2 gives ICC_ERR_PULLOUT_CARD.
     */
    private EIccPaxException toIccException(int exceptionCode) {
        switch (exceptionCode) {
            case 1:
                return EIccPaxException.ICC_ERR_TIMEOUT;
            case 3:
                return EIccPaxException.ICC_ERR_PARITY;
            case 4:
                return EIccPaxException.ICC_ERR_CHANNEL;
            case 5:
                return EIccPaxException.ICC_ERR_DATA_LEN;
            case 6:
                return EIccPaxException.ICC_ERR_PROTOCOL;
            case 7:
                return EIccPaxException.ICC_ERR_NO_RESET;
            case -2:
                return EIccPaxException.ICC_ERR_PULLOUT_CARD;
            case 102:
                return EIccPaxException.ERROR_DISABLED;
            case 101:
                return EIccPaxException.DEVICES_ERR_NO_PERMISSION;
            case 100:
                return EIccPaxException.DEVICES_ERR_NO_SUPPORT;
            case 99:
                return EIccPaxException.DEVICES_ERR_CONNECT;
            case 98:
                return EIccPaxException.DEVICES_ERR_INVALID_ARGUMENT;
            case 97:
                return EIccPaxException.DEVICES_ERR_UNEXPECTED;
            default:
                return EIccPaxException.DEVICES_ERR_UNEXPECTED;
        }
    }

    /**
     * Only channel 0 is rejected; every other byte value, negatives included, is passed to the
     * library.
     */
    private boolean isChannelInvalid(byte channel) {
        return channel == 0;
    }
}
