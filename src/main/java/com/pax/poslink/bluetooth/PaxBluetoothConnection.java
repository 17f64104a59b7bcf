/*
 * Process-wide IBluetoothConnection over a PaxGLComm Bluetooth channel that remembers which MAC
 * address is connected, so a repeat connect to the same device reuses the open channel.
 * checkIsConnect probes the channel and clears the connected flag on failure, and a failed send
 * disconnects, so the next connect builds a new channel. Timeouts and reads act on the current
 * channel, so connect must have run first.
 */
package com.pax.poslink.bluetooth;

import android.content.Context;

import com.pax.gl.commhelper.IComm;
import com.pax.gl.commhelper.exception.CommException;
import com.pax.gl.commhelper.impl.PaxGLComm;
import com.pax.poslink.util.LogStaticWrapper;

public class PaxBluetoothConnection implements IBluetoothConnection {

    private IComm comm = null;
    private Context context;
    private boolean connected;
    private String connectedMacAddr = "";

    private static volatile PaxBluetoothConnection instance;
    private PaxBluetoothConnection(Context context){
        this.context = context;
    }

    /**
     * The Context from the first call is kept; later callers get the same instance whatever
     * Context they pass.
     */
    public static synchronized PaxBluetoothConnection getInstance(Context context){
        if(instance == null){
            instance = new PaxBluetoothConnection(context);
        }
        return instance;
    }

    @Override
    public void setRecvTimeout(int timeout) {
        comm.setRecvTimeout(timeout);
    }

    @Override
    public void setSendTimeout(int timeout) {
        comm.setSendTimeout(timeout);
    }

    @Override
    public void connect(int timeoutMillis, String macAddr) throws BluetoothException {
        // Same device and still flagged connected: keep the channel and only reset it; otherwise
        // the old channel is closed before a new one is created.
        if(connected && connectedMacAddr.equals(macAddr)){
            comm.reset();
            return;
        }
        disconnect();
        comm = PaxGLComm.getInstance(context).createBt(macAddr);
        comm.setConnectTimeout(timeoutMillis);
        try {
            comm.connect();
            // State is recorded only after a successful connect; on CommException both fields are
            // cleared and a BluetoothException is thrown.
            connectedMacAddr = macAddr;
            connected = true;
        } catch (CommException e) {
            e.printStackTrace();
            connected = false;
            connectedMacAddr = "";
            throw new BluetoothException("connect error");
        }
    }
    @Override
    public void disconnect(){
        LogStaticWrapper.getLog().d("PAX BT close start");
        try {
            if (comm != null) {
                comm.disconnect();
            }
        }catch(Exception e){
            e.printStackTrace();
            com.pax.poslink.Log.exceptionLog(e);
        }finally {
            // Runs even if the channel's disconnect throws, so the next connect never takes the
            // reuse path.
            connected = false;
            connectedMacAddr = "";
            LogStaticWrapper.getLog().d("PAX BT close finish");
        }
    }

    @Override
    public void reset() {
        try {
            comm.reset();
        } catch (Exception e) {
            com.pax.poslink.Log.exceptionLog(e);
        }
    }

    @Override
    public void send(byte[] buff) throws BluetoothException {
        try {
            comm.send(buff);
        } catch (Exception e) {
            disconnect();
            e.printStackTrace();
            throw new BluetoothException("send error");
        }
    }

    @Override
    public byte[] recv(int maxLen) throws BluetoothException {
        try {
            return comm.recv(maxLen);
        } catch (Exception e) {
            e.printStackTrace();
            throw new BluetoothException("recv error");
        }
    }

    @Override
    public void checkIsConnect() {
        try {
            if (this.comm != null && this.comm.getConnectStatus().equals(IComm.EConnectStatus.CONNECTED)) {
                // A 10 ms, 1-byte probe read; any CommException marks the link down. It leaves the
                // receive timeout at 10 ms, so readers set their own first, as
                // BluetoothConnection.syncRead does.
                this.comm.setRecvTimeout(10);
                this.comm.recv(1);
            } else {
                this.connected = false;
            }
        } catch (CommException e) {
            this.connected = false;
            com.pax.poslink.Log.exceptionLog(e);
        }
    }
}
