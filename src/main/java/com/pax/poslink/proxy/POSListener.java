package com.pax.poslink.proxy;

import com.pax.poslink.CommSetting;
import com.pax.poslink.Log;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;

public class POSListener {
    private Proxy proxy;
    private ProxyFactory proxyFactory;
    private Thread workerThread;
    private volatile boolean running;
    private volatile boolean processing;
    private CommSetting commSetting;

    public POSListener(ProxyFactory proxyFactory) {
        this.proxyFactory = proxyFactory;
    }

    public void start(final Runnable onListenEnded) throws IOException {
        if (proxy == null) {
            if (commSetting != null) {
                proxy = proxyFactory.create(commSetting);
            }
            onListenEnded.run();
            return;
        }
        stop();
        int ret = proxy.getPosConnection().open();
        if (ret < 0) {
            throw new IOException("Connect Error");
        }
        workerThread = new Thread(new Runnable() {
            private int errorCount = 0;

            @Override
            public void run() {
                running = true;
                int ret;
                StringBuffer resp = new StringBuffer();
                try {
                    errorCount = 0;
                    while (!Thread.currentThread().isInterrupted()) {
                        if (errorCount > 5) {
                            LogStaticWrapper.getLog().d("POSListener error. Please plug in the line again.");
                            return;
                        }
                        resp = new StringBuffer();
                        //step1:receive command
                        ret = proxy.getPosConnection().recvData(resp, Integer.MAX_VALUE);
                        if (ret < 0) {
                            errorCount += 1;
                            continue;
                        }

                        //step2:response ACK after command received
                        String ack = "\u0006";
                        ret = proxy.getPosConnection().writeData(ack, 500);
                        if (ret < 0) {
                            errorCount += 1;
                            continue;
                        }

                        LogStaticWrapper.getLog().v("[02]" + Log.convert2Hex(resp.toString(), 1));
                        LogStaticWrapper.getLog().v(Log.convert2Hex(ack, 0));
                        POSListenerEvent.notifyStartProcess("Start handle command from POS");

                        //step3:handle command received
                        processing = true;
                        String response = proxy.proxyProcess(resp.substring(2));
                        processing = false;

                        POSListenerEvent.notifyFinishProcess(response);
                        LogStaticWrapper.getLog().d("POSListener while:" + running);
                    }
                } catch (Exception e) {
                    LogStaticWrapper.getLog().d("POSListener exception:" + running);
                    LogStaticWrapper.getLog().exceptionLog(e);
                    e.printStackTrace();
                } finally {
                    running = false;
                    processing = false;
                    LogStaticWrapper.getLog().d("POSListener finally:" + running);
                    onListenEnded.run();
                }
            }
        }, "POSListener Thread");
        workerThread.start();
    }

    public void stop() {
        if (workerThread != null && !workerThread.isInterrupted()) {
            workerThread.interrupt();
            proxy.getPosConnection().close();
            commSetting = null;

            int count = 0;
            while (running) {
                try {
                    Thread.sleep(20);
                    count++;
                    LogStaticWrapper.getLog().d("POSListener stop count:" + count);
                    if (count == 25) {
                        stop();
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void setCommSetting(CommSetting commSetting) {
        this.commSetting = commSetting;
        this.proxy = proxyFactory.create(commSetting);
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isProcessing() {
        LogStaticWrapper.getLog().d("POSListener isProcessing:" + processing);
        return running && processing;
    }
}
