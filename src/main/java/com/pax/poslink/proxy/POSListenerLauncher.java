/*
 * Keeps one process-wide launcher that starts the POS listener and retries it on a timer. A static
 * block watches comm setting changes and ignores them while a command is being handled. An enabled
 * proxy on a supported comm type goes through setCommSetting and then start, and any other setting
 * calls stop. init must supply the listener first. The starting and connectFailed flags are shared
 * with the timer thread and with the listener's end callback.
 */
package com.pax.poslink.proxy;

import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.setting.POSLinkCommSettingListenerManager;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class POSListenerLauncher {
    static {
        POSLinkCommSettingListenerManager.addListener(new POSLinkCommSettingListenerManager.POSLinkCommSettingListener() {
            @Override
            public void onSet(CommSetting commSetting) {
                if (commSetting != null) {
                    LogStaticWrapper.getLog().d("POSLinkCommSettingListener:" + commSetting.isEnableProxy());
                    if (POSListenerLauncher.getInstance().isProxyProcessing()) {
                        //POSListener is Processing command, ignore the CommSetting changed event
                        return;
                    }

                    if (commSetting.isEnableProxy() && ProxyUtil.SUPPORT_COMM_TYPE.contains(commSetting.getType())) {
                        POSListenerLauncher.getInstance().setCommSetting(commSetting);
                        POSListenerLauncher.getInstance().start();
                    } else {
                        POSListenerLauncher.getInstance().stop();
                    }
                }
            }
        });
    }

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private volatile static POSListenerLauncher instance = null;
    private ScheduledExecutorService timer;
    private POSListener listener;
    private volatile boolean starting;
    private volatile boolean connectFailed;

    public static POSListenerLauncher getInstance() {
        if (instance == null) {
            synchronized (POSListenerLauncher.class) {
                if (instance == null) {
                    instance = new POSListenerLauncher();
                }
            }
        }
        return instance;
    }

    private POSListenerLauncher() {
    }

    public void init(POSListener posListener) {
        this.listener = posListener;
    }

    public void start() {
        // Only a refused or failed attempt arms the timer; true means the listener was started or
        // none is set.
        if (tryStartListener()) return;
        startTimer();
    }

    private boolean tryStartListener() {
        // Refuses while an earlier start is still in effect and did not fail to connect, while the
        // listener runs, or while PosLink is handling a transaction.
        if ((starting && !connectFailed) ||
                (listener != null && listener.isRunning()) ||
                PosLink.isProcessing()) {
            return false;
        }
        try {
            LogStaticWrapper.getLog().d("start pos listener");
            if (listener != null) {
                starting = true;
                // The callback clears starting when the worker thread ends, or at once when the
                // listener has no proxy yet, so a later tick can try again.
                listener.start(new Runnable() {
                    @Override
                    public void run() {
                        starting = false;
                    }
                });
            }
            LogStaticWrapper.getLog().d("start pos listener finish");
            return true;
        } catch (IOException e) {
            // Lets the next timer tick pass the first check even though starting stays true.
            connectFailed = true;
            LogStaticWrapper.getLog().d("pos listener connect error");
        }
        return false;
    }

    private void startTimer() {
        // Replacing the old executor keeps a single retry task alive.
        if (timer != null) timer.shutdownNow();
        timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setName("Timer Single Thread");
                return thread;
            }
        });
        // First try after 2000 ms, then every 2000 ms; success does not cancel it, so it restarts
        // the listener whenever it stops running.
        timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                LogStaticWrapper.getLog().d("POS listener timer runs");
                if (timer.isShutdown()) {
                    return;
                } else {
                    tryStartListener();
                }
            }
        }, 2000, 2000, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        // Nothing is stopped unless a start was attempted, or the retry timer runs, since the last
        // stop.
        if (!starting && (timer == null || timer.isShutdown())) return;
        LogStaticWrapper.getLog().d("POS Listener Launcher stop");
        if (timer != null) timer.shutdownNow();
        LogStaticWrapper.getLog().d("POS Listener Launcher timer shutdown");
        if (listener != null) listener.stop();
        LogStaticWrapper.getLog().d("POS Listener Launcher stop finish");
        starting = false;
        connectFailed = false;
    }

    public void setCommSetting(CommSetting commSetting) {
        // Stops the timer and the listener before the listener's proxy is rebuilt from the new
        // setting, which is dropped while PosLink is busy or no listener is set.
        stop();
        if (!PosLink.isProcessing() && listener != null) {
            listener.setCommSetting(commSetting);
        }
    }

    public boolean isProxyProcessing() {
        return listener != null && listener.isProcessing();
    }
}
