package com.pax.poslink.peripheries;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.pax.poslink.CommSetting;
import com.pax.poslink.ManageRequest;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.internal.TaskQueue;
import com.pax.poslink.poslink.POSLinkCreator;
import com.pax.poslink.print.PrintDataConverter;
import com.pax.poslink.print.PrintDataException;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * {@link POSLinkPrinter} prints formatted strings and bitmaps on the terminal printer.
 */
public class POSLinkPrinter {
    /**
     * A fixed-size single thread pool which contains one thread to take the print task sequentially.
     */
    private ExecutorService printExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setName("POSLinkPrintThread");
            return t;
        }
    });
    /**
     * This lock is shared by every job and is static, so it also covers instances beyond the
     * singleton.
     */
    private static final Object printLock = new Object();
    /**
     * Error code map: error code of exception mapping to response code.
     */
    private static final Map<Integer, String> errorMessages = new HashMap<Integer, String>(16) {
        {
            put(0, ProcessResult.CODE_OK);
            put(1, ProcessResult.CODE_PRINTER_IS_BUSY);
            put(2, ProcessResult.CODE_OUT_OF_PAPER);
            put(3, ProcessResult.CODE_FORMAT_OF_PRINT_DATA_ERROR);
            put(4, ProcessResult.CODE_PRINTER_MALFUNCTIONS);
            put(8, ProcessResult.CODE_PRINTER_OVER_HEATS);
            put(9, ProcessResult.CODE_PRINTER_VOLTAGE_TOO_LOW);
            put(97, ProcessResult.CODE_ERROR_UNSUPPORTED_ENCODING);
            put(21, ProcessResult.CODE_FONT_FORMAT_ERR);
            put(16, ProcessResult.CODE_FONT_NOT_EXIST);

            put(-16, ProcessResult.CODE_PRINTING_IS_UNFINISHED);
            put(-4, ProcessResult.CODE_PRINTER_NOT_INSTALLED_FONT);
            put(-2, ProcessResult.CODE_DATA_PACKAGE_TOO_LONG);

            put(-5, ProcessResult.CODE_COVER_OPEN);
            put(-6, ProcessResult.CODE_CUTTER_JAM);

            put(99, ProcessResult.CODE_CONN_ERROR);
            put(98, ProcessResult.CODE_ERR_INVALID_ARGUMENT);
            put(101, ProcessResult.CODE_NO_PERMISSION_ERROR);
            put(100, ProcessResult.CODE_NO_SUPPORT_ERROR);
            put(102, ProcessResult.CODE_RPC_BUSY);
        }
    };

    public static final List<String> SUPPORT_PRINT_DEVICE_MODEL = Arrays.asList("A920", "E500", "A80", "A930", "E600","E700", "E800");
    private static final List<String> cutSupportedModels = Arrays.asList("E500", "E800");
    /**
     * {@link RecommendWidth} Print Width of different print devices.
     */
    public interface RecommendWidth {
        int A920_RECOMMEND_WIDTH = 404;
        int A930_RECOMMEND_WIDTH = 404;
        int E500_RECOMMEND_WIDTH = 576;
        int E600_RECOMMEND_WIDTH = 404;
        int E700_RECOMMEND_WIDTH = 576;
        int E800_RECOMMEND_WIDTH = 576;
        int A80_RECOMMEND_WIDTH = 404;

        /**
         * Keys are exact Build.MODEL values. Models not listed here get no recommended width.
         */
        Map<String, Integer> MODEL_MAP_RECOMMEND_WIDTH = new HashMap<String, Integer>() {
            {
                put("A920", A920_RECOMMEND_WIDTH);
                put("A930", A930_RECOMMEND_WIDTH);
                put("E500", E500_RECOMMEND_WIDTH);
                put("E600", E600_RECOMMEND_WIDTH);
                put("E700", E700_RECOMMEND_WIDTH);
                put("E800", E800_RECOMMEND_WIDTH);
                put("A80", A80_RECOMMEND_WIDTH);
            }
        };
    }

    /**
     * {@link GreyLevel} Print Grey value of print devices.
     */
    public interface GreyLevel {
        /**
         * Two layer thermal grey level
         */
        int TWO_LAYER_THERMAL = 3;
        /**
         * Higher two layer thermal grey level
         */
        int HIGHER_TWO_LAYER_THERMAL = 4;
        /**
         * Standard grey level
         */
        int STANDARD = 1;
        /**
         * LOWEST_PERCENTAGE : 50%
         */
        int LOWEST_PERCENTAGE = 50;
        /**
         * HIGHEST_PERCENTAGE : 500%
         */
        int HIGHEST_PERCENTAGE = 500;
        /**
         * Default grey level used when printing
         */
        int DEFAULT = HIGHER_TWO_LAYER_THERMAL;
    }

    /**
     * {@link CutMode} after a printer print job, cut paper or not.
     */
    public interface CutMode {
        /**
         * full paper cut after a printer print job
         */
        int FULL_PAPER_CUT = 0;
        int PARTIAL_PAPER_CUT = 1;
        /**
         * do not cut paper after a printer print job
         */
        int DO_NOT_CUT = -1;
    }

    private static POSLinkPrinter instance;
    private Typeface typeface;
    private int grey = GreyLevel.DEFAULT;
    private Context context;

    /**
     * Get instance of {@link POSLinkPrinter}
     *
     * @param context context of current activity
     */
    public synchronized static POSLinkPrinter getInstance(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the calling
        // activity. A context passed on later calls is ignored.
        if (instance == null) {
            instance = new POSLinkPrinter(context.getApplicationContext());
        }
        return instance;
    }


    private POSLinkPrinter(Context context) {
        this.context = context;
    }


    /**
     * Print formatted String with the default cut mode
     * (CutMode.FULL_PAPER_CUT on E500 and E800, otherwise CutMode.DO_NOT_CUT, see {@link POSLinkPrinter#print(String, int, PrintListener, boolean...)})
     *
     *
     * @param formatPrintStr format print string
     * @param listener callback interface of {@link PrintListener}, which is called when print job is finished or any Errors, if this callback should still be invoked when returns
     *@param isSync whether is sync invoke
     */
    @SuppressWarnings("unused")
    public void print(final String formatPrintStr, PrintListener listener, boolean... isSync) {
        print(formatPrintStr, null, listener, isSync);
    }


    /**
     * Print formatted String with the default cut mode
     * (CutMode.FULL_PAPER_CUT on E500 and E800, otherwise CutMode.DO_NOT_CUT, see {@link POSLinkPrinter#print(String, int, PrintListener, boolean...)})
     *
     *
     * @param formatPrintStr format print string
     * @param commSetting print commSetting in poslink, when selected Printer, can print by poslink if printer is not supported
     * @param listener callback interface of {@link PrintListener}, which is called when print job is finished or any Errors, if this callback should still be invoked when returns
     *@param isSync whether is sync invoke
     */
    @SuppressWarnings("unused")
    public void print(final String formatPrintStr, CommSetting commSetting, PrintListener listener, boolean... isSync) {
        print(formatPrintStr, getDefaultCutMode(), commSetting, listener, isSync);
    }

    /**
     * Print formatted String (cut or not cut after a printer job)
     *
     * @param formatPrintStr format print string
     * @param cutMode cut mode
     * @param listener callback interface of {@link PrintListener}, which is called when print job is finished or any Errors, if this callback should still be invoked when returns
     *@param isSync whether is sync invoke
     * @see CutMode
     */
    public void print(String formatPrintStr, int cutMode, PrintListener listener, boolean... isSync) {
        print(formatPrintStr, cutMode, null, listener, isSync);
    }

    /**
     *
     * Print formatted String (cut or not cut after a printer job)
     *
     * @param formatPrintStr format print string
     * @param cutMode cut mode
     * @param commSetting print commSetting in poslink, when selected Printer, can print by poslink if printer is not supported
     * @param listener callback interface of {@link PrintListener}, which is called when print job is finished or any Errors, if this callback should still be invoked when returns
     * @param isSync whether is sync invoke
     * @see CutMode
     * @see com.pax.poslink.poslink.POSLinkCreator#createPoslink(Context)
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public void print(final String formatPrintStr, final int cutMode, final CommSetting commSetting, final PrintListener listener, boolean... isSync) {
        // handler of the calling thread, used to post the POSLink print result back
        Handler handler=Looper.myLooper() == null?null: new Handler();
        // Only a first argument of true selects TaskQueue. No arguments, or false, uses
        // printExecutor, and any values after the first are ignored.
        boolean isAsync=isSync.length == 0 || !isSync[0];
        Runnable task = new Runnable() {
            public void run() {
                LogStaticWrapper.getLog().v("pre lock: "+this.toString());
                // printLock is static, so string and bitmap jobs from printExecutor and from
                // TaskQueue all run one at a time, even across both queues.
                synchronized (printLock) {
                    LogStaticWrapper.getLog().v("acquire lock: "+this.toString());
                    // The latch keeps printLock held until the listener has fired. On the POSLink
                    // path that can be a task posted to the calling thread's looper, so the job
                    // does not finish until that looper runs the post.
                    final CountDownLatch latch = new CountDownLatch(1);
                    printFormattedString(formatPrintStr, cutMode, commSetting, new PrintListener() {
                                public void onSuccess() {
                                    if (listener != null) {
                                        listener.onSuccess();
                                    }
                                    latch.countDown();
                                }

                                public void onError(ProcessResult processResult) {
                                    if (listener != null) {
                                        listener.onError(processResult);
                                    }
                                    latch.countDown();
                                }
                            }, handler);
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        LogStaticWrapper.getLog().exceptionLog(e);
                        Thread.currentThread().interrupt();
                    }
                    notifyPrintLock();
                    printLock.notifyAll();
                }
            }
        };
        if (isAsync) {
            //synchronized with bitmap print task
            printExecutor.execute(task);
        } else {
            TaskQueue.getInstance().execute(task);
        }
    }

    private void notifyPrintLock(){
        LogStaticWrapper.getLog().v("notify lock");
    }


    /**
     * Set type face (font) of print
     */
    public void setTypeFace(Typeface typeface) {
        this.typeface = typeface;
    }

    private void printFormattedString(String formatPrintStr, int cutMode, CommSetting commSetting, PrintListener listener, Handler handler) {
        // An empty or null string fails with 209912 without touching the printer or POSLink.
        if (TextUtils.isEmpty(formatPrintStr)) {
            listener.onError(new ProcessResult(ProcessResult.CODE_ILLEGLAL_ARGUMENT,
                    "Illegal Argument: Print string is empty"));
            return;
        }
        LogStaticWrapper.getLog().v("formatPrintStr len:" + formatPrintStr.length() + "; cutMode:" + cutMode
                + "; Has commSetting:" + (commSetting != null) + " DeviceModel:" + Build.MODEL);
        // The built-in printer takes precedence. POSLink is tried only when it is unsupported and
        // a commSetting was given. With neither, the job fails with 209900.
        if (PrinterSupportChecker.isPrinterSupported(context)) {
            // A width set with setPrintWidth is used only when it is above 0. Otherwise the
            // model's recommended width is used, which is null for a model missing from the map.
            Integer printWidth=getPrintWidth() <= 0 ? RecommendWidth.MODEL_MAP_RECOMMEND_WIDTH.get(Build.MODEL) : Integer.valueOf(getPrintWidth());
            Bitmap bitmap = null;
            try {
                // For an unlisted model, names starting with "E" get 576 and everything else gets
                // 404. For example, a width of 0 on an unlisted "E900" gives 576.
                bitmap = PrintDataConverter.convertPrintDataToBitmap(context, PrintDataConverter.parse(formatPrintStr),
                        printWidth==null?(Build.MODEL.startsWith("E")?E800_BITMAP_WIDTH:RecommendWidth.A920_RECOMMEND_WIDTH)
                                :printWidth,
                        typeface);
                printBitmap(bitmap, cutMode, listener);
            } catch (PrintDataException | PrintDataConverter.BarcodeParser.BarcodeFormatException e) {
                LogStaticWrapper.getLog().exceptionLog(e);
                // Any failure to parse the format string, or a barcode error, is reported as
                // 209918.
                listener.onError(new ProcessResult(ProcessResult.CODE_PRINTER_BAR_ERROR));
            }
        } else if (commSetting != null) {
            printByPoslink(formatPrintStr, commSetting, listener, handler);
        } else {
            listener.onError(new ProcessResult(ProcessResult.CODE_NOT_SUPPORT));
        }
    }

    private void printByPoslink(String formatPrintStr, CommSetting commSetting, final PrintListener listener, Handler handler) {
        ManageRequest manageRequest = new ManageRequest();
        manageRequest.TransType = manageRequest.ParseTransType("PRINTER");
        manageRequest.PrintData = formatPrintStr;
        PosLink posLink = POSLinkCreator.createPoslink(context);
        posLink.ManageRequest = manageRequest;
        posLink.SetCommSetting(commSetting);
        // ProcessTrans runs on the print thread while printLock is held, so this print also blocks
        // later local jobs.
        final ProcessTransResult result = posLink.ProcessTrans();
        Runnable resultTask = new Runnable() {
            public void run() {
                if (result.Code == ProcessTransResult.ProcessTransResultCode.OK) {
                    listener.onSuccess();
                } else {
                    // The result code's enum name becomes the ProcessResult code.
                    listener.onError(new ProcessResult(result.Code.name(), result.Msg));
                }
            }
        };
        if (handler != null) {
            handler.post(resultTask);
        } else {
            resultTask.run();
        }
    }


    /**
     * Print bitmap with the default cut mode
     * (CutMode.FULL_PAPER_CUT on E500 and E800, otherwise CutMode.DO_NOT_CUT, see {@link POSLinkPrinter#print(Bitmap, int, PrintListener, boolean...)})
     *
     *@param bitmap the bitmap to be printed
     *@param isSync whether is sync invoke
     *@param listener callback interface of {@link PrintListener}, which is called when print job is finished or any Errors, if this callback should still be invoked when returns
     */
    @SuppressWarnings("unused")
    public void print(Bitmap bitmap, PrintListener listener, boolean... isSync) {
        print(bitmap, getDefaultCutMode(), listener, isSync);
    }



    /**
     * Print bitmap
     *
     *@param bitmap the bitmap to be printed
     *@param listener callback interface of {@link PrintListener}, which is called when print job is finished or any Errors, if this callback should still be invoked when returns
     *@param align alignment of the bitmap: 1 center, 2 right, other values leave it unchanged
     *@param isSync whether is sync invoke
     */
    @SuppressWarnings("unused")
    public void print(Bitmap bitmap, PrintListener listener,int align, boolean... isSync) {
        print(bitmap, getDefaultCutMode(), listener, align,isSync);
    }

    /**
     * Print bitmap with the default cut mode
     * (CutMode.FULL_PAPER_CUT on E500 and E800, otherwise CutMode.DO_NOT_CUT)
     *
     *@param bitmap the bitmap to be printed
     *@param listener callback interface of {@link PrintListener}, which is called when print job is finished or any Errors, if this callback should still be invoked when returns
     */
    @SuppressWarnings("unused")
    public void print(Bitmap bitmap, PrintListener listener){
        // Passing false makes this the same as calling with no sync flag: asynchronous on
        // printExecutor.
        print(bitmap, getDefaultCutMode(), listener, false);
    }
    /**
     * Set print width in pixels, a value below 100 logs a warning
     * @param printWidth the pixel value you can refer to {@link RecommendWidth}
     */
    public void setPrintWidth(int printWidth) {
        this.printWidth = printWidth;
        LogStaticWrapper.getLog().v("PrintWidth:" + printWidth);
        // Small values only log a warning and are still used. A value of 0 or less makes string
        // printing fall back to the recommended width.
        if (printWidth < PRINT_WIDTH_THRESHOLD) {
            Log.w("POSLinkPrinter", "your print width may be too small");
        }
    }

    /**
     * Get recommended print width by print device model, see {@link RecommendWidth}; an unlisted
     * model gets its family's width, as in string printing
     */
    public int getRecommendWidth() {
        Integer width = RecommendWidth.MODEL_MAP_RECOMMEND_WIDTH.get(Build.MODEL);
        return width == null ? (Build.MODEL.startsWith("E") ? E800_BITMAP_WIDTH : RecommendWidth.A920_RECOMMEND_WIDTH) : width;
    }

    private int printWidth;
    private static final int E800_BITMAP_WIDTH = 576;

    private int getPrintWidth() {
        return printWidth;
    }

    private int getDefaultCutMode(){
        // Build.MODEL must match exactly. Only E500 and E800 cut by default.
        return cutSupportedModels.contains(Build.MODEL)?CutMode.FULL_PAPER_CUT: CutMode.DO_NOT_CUT;
    }

    private static final int PRINT_WIDTH_THRESHOLD = 100;

    /**
     * Print bitmap with alignment
     *
     *@param bitmap the bitmap to be printed
     *@param cutMode cut mode, see {@link CutMode}
     *@param listener callback interface of {@link PrintListener}, which is called when print job is finished or any Errors, if this callback should still be invoked when returns
     *@param alignMode alignment of the bitmap: 1 center, 2 right, other values leave it unchanged
     *@param isSync whether is sync invoke
     */
    @SuppressWarnings("unused")
    public void print(Bitmap bitmap, int cutMode,PrintListener listener,int alignMode, boolean... isSync) {
        if(bitmap==null){
            listener.onError(new ProcessResult(ProcessResult.CODE_ILLEGLAL_ARGUMENT,
                    "Illegal Argument: Print bitmap is null"));
            return;
        }
        //align image
        switch (alignMode){
            case 1:
                // Alignment always pads to the model's recommended width, not to a width set by
                // setPrintWidth.
                bitmap= alignCenter(bitmap, getRecommendWidth());
                break;
            case 2:
                bitmap=alignRight(bitmap, getRecommendWidth());
                break;
            default:break;
        }
        print(bitmap, cutMode, listener,isSync);
    }
    /**
     *Print bitmap
     *
     *@see CutMode
     *@param bitmap the bitmap to be printed
     *@param listener callback interface of {@link PrintListener}, which is called when print job is finished or any Errors, if this callback should still be invoked when returns
     *@param cutMode cut or not cut after a printer print job
     *@param isSync whether is sync invoke
     */
    synchronized public void print(final Bitmap bitmap, final int cutMode, final PrintListener listener, boolean... isSync) {
        // A null bitmap is rejected on the caller's thread before anything is queued, and the
        // listener must be non-null at that point.
        if(bitmap==null){
            listener.onError(new ProcessResult(ProcessResult.CODE_ILLEGLAL_ARGUMENT,
                    "Illegal Argument: Print bitmap is null"));
            return;
        }
        // The same rule applies as for strings: only a first argument of true selects TaskQueue.
        boolean isAsync=isSync.length == 0 || !isSync[0];
        Runnable task = new Runnable() {
            public void run() {
                LogStaticWrapper.getLog().v("pre bitmap lock: "+this.toString());
                synchronized (printLock) {
                    LogStaticWrapper.getLog().v("acquire bitmap lock: "+this.toString());
                    final CountDownLatch latch = new CountDownLatch(1);
                    //do print
                    printBitmap(bitmap, cutMode, new PrintListener() {
                        public void onSuccess() {
                            if (listener != null) listener.onSuccess();
                            latch.countDown();
                        }

                        public void onError(ProcessResult processResult) {
                            if (listener != null) listener.onError(processResult);
                            latch.countDown();
                        }
                    });
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        LogStaticWrapper.getLog().exceptionLog(e);
                        Thread.currentThread().interrupt();
                    }
                    notifyPrintLock();
                    printLock.notifyAll();
                }
            }
        };
        if (isAsync) {
            //synchronized with string/bitmap print task
            printExecutor.execute(task);
        } else {
            TaskQueue.getInstance().execute(task);
        }

    }

    private void printBitmap(Bitmap bitmap,int cutMode, PrintListener listener) {
        LogStaticWrapper.getLog().v("Start Print: w=" + bitmap.getWidth() + ", h=" + bitmap.getHeight() + "; CutMode:" + cutMode);
        //start print
        try {
            // Printer Init
            initPrinter();
            // Set Grey level
            setGray(grey);
            //Load Printer Manager
            Object printManager = getPrintManager(context);
            //Look up the bitmap print method
            Method prnBitmap = printManager.getClass().getMethod("prnBitmap", Bitmap.class);
            //preset paper cut when the printer reports a cut mode
            if(getCutMode()!= CutMode.DO_NOT_CUT) {
                presetCutPaper(cutMode);
            }
            //Fill Print Data
            prnBitmap.invoke(printManager, bitmap);
            //Do Print
            startPrint();
            //print  Success
            LogStaticWrapper.getLog().v("Print Success...");
            if (listener != null)
                listener.onSuccess();
        } catch (Exception e2) {
            try {
                // Reflection wraps the printer's own exception, so the code is read from the
                // cause. A null cause, or a cause with no public exceptionCode field, throws here
                // and falls through to the "Printer Init Fail" result below.
                String errorMessage = getErrorMessage(e2.getCause());
                if (listener != null) {
                    listener.onError(new ProcessResult(errorMessage));
                }
            } catch (Exception e) {
                e2.printStackTrace();
                LogStaticWrapper.getLog().exceptionLog(e2);
                if (listener != null) {
                    listener.onError(new ProcessResult("Printer Init", "Printer Init Fail"));
                }
            }
        }
    }

    private void presetCutPaper(int mode) throws Exception {
        Object printManager = getPrintManager(context);
        Method method = printManager.getClass().getMethod("prnPresetCutPaper", int.class);
        method.invoke(printManager, mode);
    }


    private void initPrinter() throws Exception {
        Object printManager = getPrintManager(context);
        Method prnInit = printManager.getClass().getMethod("prnInit");
        prnInit.invoke(printManager);
    }

    private static String getErrorMessage(Throwable e2) throws NoSuchFieldException, IllegalAccessException {
        String errorCode;
        byte errorByteCode = getExceptionCode(e2);
        // The cast from byte to int keeps the sign, so a negative code such as -16 finds its key
        // in errorMessages. Any code missing from that map is reported as "Printer Error".
        if (errorMessages.containsKey((int) errorByteCode)) {
            errorCode = errorMessages.get((int) errorByteCode);
        } else {
            errorCode = "Printer Error";
            //unknown code
            LogStaticWrapper.getLog().e("Print Error:" + errorByteCode);
        }
        LogStaticWrapper.getLog().e("Print Error:" + errorCode);
        return errorCode;
    }


    private int getCutMode(){
        try {
            Object printManager = getPrintManager(context);
            Method prnGetCutMode = printManager.getClass().getMethod("prnGetCutMode");
            // The printer's result is unboxed to int, so a non-Integer return lands in the catch
            // and gives -1.
            return (int) prnGetCutMode.invoke(printManager);
        } catch (Exception e2) {
            // Any reflection or unboxing failure counts as DO_NOT_CUT.
            return -1;
        }
    }
    private void startPrint() throws Exception {
        Object printManager = getPrintManager(context);
        Method prnStart = printManager.getClass().getMethod("prnStart");
        prnStart.invoke(printManager);
        // Wait up to 3s while the printer is busy
        long stime = System.currentTimeMillis();
        long timeout = 3000;
        // The loop polls every 100 ms while prnStatus reports 1, for at most 3000 ms, which is
        // about 30 polls. It returns as soon as the status changes or the status read fails.
        while (System.currentTimeMillis() - stime < timeout && getStatus() == 1) {
            SystemClock.sleep(100);
        }
    }

    private int getStatus() {
        try {
            Object printManager = getPrintManager(context);
            Method prnStatus = printManager.getClass().getMethod("prnStatus");
            return (byte) prnStatus.invoke(printManager);
        } catch (Exception e2) {
            e2.printStackTrace();
            // On a failed read, 0 is returned, which ends the busy wait in startPrint at once.
            return 0;
        }
    }

    /**
     * Set print grey level, the default value is 4
     *
     * @param grey set the grey level, see {@link GreyLevel}
     */
    public void setGray(int grey) {
        // The level is stored before the call to the printer. A failure here is only logged, and
        // the stored value is still applied on the next print.
        this.grey = grey;
        LogStaticWrapper.getLog().v("Grey:" + grey);
        try {
            Object printManager = getPrintManager(context);
            Method prnSetGray = printManager.getClass().getMethod(
                    "prnSetGray", int.class);
            prnSetGray.invoke(printManager, grey);
        } catch (Exception e) {
            e.printStackTrace();
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }




    /**
     * Cut paper.
     *
     * @param mode cutting modes illustrated in {@link CutMode}.
     */
    public void cutPaper(int mode) {
        LogStaticWrapper.getLog().v("cutPaper:" + mode);
        try {
            Object printManager = getPrintManager(context);
            Method prnCutPaper = printManager.getClass().getMethod("prnCutPaper", int.class);
            int result = (int) prnCutPaper.invoke(printManager, mode);
            // A non-zero printer result is only logged. This method never throws and never reports
            // failure to the caller.
            if (result != 0) {
                LogStaticWrapper.getLog().e("cut paper fail:" + result);
            }
        } catch (Exception e) {
            String errorCode;
            try {
                byte errorByteCode = getExceptionCode(e.getCause());
                if (errorMessages.containsKey((int) errorByteCode)) {
                    errorCode = errorMessages.get((int) errorByteCode);
                } else {
                    errorCode = "CutPaper Error";
                    //unknown code
                    LogStaticWrapper.getLog().e("CutPaper Error:" + errorByteCode);
                }
                LogStaticWrapper.getLog().e("CutPaper Error:"
                        + errorCode + ", Error Message: " + ProcessResult.messageByCode.get(errorCode));
            } catch (Exception e2) {
                //not a cut paper exception, do nothing
            }
        }

    }

    private static Object getPrintManager(Context context) throws Exception {
        // Every printer call resolves the manager again through reflection. A load failure
        // surfaces as an exception in whichever step makes the call.
        Class<?> printManagerClass = NeptuneBase.loadDex(context).loadClass("com.pax.api.PrintManager");
        Method getInstance = printManagerClass.getMethod("getInstance");
        return getInstance.invoke(null);
    }


    /**
     * Interface shall be implemented for notification of printing job result.
     */
    public interface PrintListener {
        void onSuccess();

        void onError(ProcessResult processResult);
    }


    /**
     * Class to help manage formatted string Sending to Printing.
     */
    public static class PrintDataFormatter {
        private StringBuilder buffer;

        /**
         * Formatter constructor
         */
        public PrintDataFormatter() {
            buffer = new StringBuilder();
        }

        /**
         * Formatter constructor
         *
         *@param src format Data Strings
         */
        @SuppressWarnings("unused")
        public PrintDataFormatter(String src) {
            buffer = new StringBuilder();
            // StringBuilder.append turns null into the text "null".
            buffer.append(src);
        }

        /**
         * Set the formatter with Data String, clear the old String
         *
         *@param src format Data Strings
         */
        @SuppressWarnings("unused")
        public void set(String src) {
            clear();
            buffer.append(src);
        }

        /**
         * The escape code to enable Float Left setting for later data output
         */
        @SuppressWarnings("unused")
        public PrintDataFormatter addLeftAlign() {
            // The Java literal "\\L" is two characters, a backslash and L. All the escape codes
            // here are a backslash followed by a tag.
            buffer.append("\\L");
            return this;
        }

        /**
         * The escape code to enable Center setting for later data output
         */
        @SuppressWarnings("unused")
        public PrintDataFormatter addCenterAlign() {
            buffer.append("\\C");
            return this;
        }

        /**
         * The escape code to enable Float right setting for later data output
         */
        @SuppressWarnings("unused")
        public PrintDataFormatter addRightAlign() {
            buffer.append("\\R");
            return this;
        }

        /**
         * Output content
         *
         *@param content output content
         */
        @SuppressWarnings("unused")
        public PrintDataFormatter addContent(String content) {
            buffer.append(content);
            return this;
        }

        /**
         * Output Line Separator to as trigger for later data to be output in a new line
         */
        @SuppressWarnings("unused")
        public PrintDataFormatter addLineSeparator() {
            buffer.append("\n");
            return this;
        }

        /**
         * Arrange to output Date element.
         */
        @SuppressWarnings("unused")
        public PrintDataFormatter addDate() {
            buffer.append("\\$Date");
            return this;
        }

        /**
         * Arrange to output Time element.
         */
        @SuppressWarnings("unused")
        public PrintDataFormatter addTime() {
            buffer.append("\\$Time");
            return this;
        }

        /**
         * Enable small font setting for later output.
         */
        @SuppressWarnings("unused")
        public PrintDataFormatter addSmallFont() {
            buffer.append("\\1");
            return this;
        }

        /**
         * Enable normal font setting for later output.
         */
        @SuppressWarnings("unused")
        public PrintDataFormatter addNormalFont() {
            buffer.append("\\2");
            return this;
        }

        /**
         * Enable big font setting for later output.
         */
        @SuppressWarnings("unused")
        public PrintDataFormatter addBigFont() {
            buffer.append("\\3");
            return this;
        }


        /**
         * Arrange to print the corresponding Header.
         */
        @SuppressWarnings("unused")
        public PrintDataFormatter addHeader() {
            buffer.append("\\$Header");
            return this;
        }

        /**
         * Arrange to print the corresponding Trailer part.
         */
        @SuppressWarnings("unused")
        public PrintDataFormatter addTrailer() {
            buffer.append("\\$Trailer");
            return this;
        }

        /**
         * Arrange to output SN# element.
         */
        @SuppressWarnings("unused")
        public PrintDataFormatter addSN() {
            buffer.append("\\$SN#");
            return this;
        }

        /**
         * The escape code to enable invert color for later data output.
         */
        @SuppressWarnings("unused")
        public PrintDataFormatter addInvert() {
            buffer.append("\\I");
            return this;
        }

        /**
         * Output Disclaimer.
         */
        @SuppressWarnings("unused")
        public PrintDataFormatter addDisclaimer() {
            buffer.append("\\$Disclaimer");
            return this;
        }

        /**
         * Output Barcode.
         *
         *@param barcodeType barcode type
         *@param widthOfBarcode width of output barcode
         * @param BarcodeValue Barcode Value
         */
        @SuppressWarnings("unused")
        public PrintDataFormatter addBarcode(int barcodeType, int widthOfBarcode, String BarcodeValue) {
            // The value's length is written before the value itself. For example, addBarcode(2,
            // 300, "12345") appends \$BARD,2,300,5,12345.
            buffer.append("\\$BARD");
            // Barcode type
            buffer.append(",").append(barcodeType);
            // Width of barcode
            buffer.append(",").append(widthOfBarcode);
            // Length of barcode Value
            buffer.append(",").append(BarcodeValue.length());
            buffer.append(",").append(BarcodeValue);
            return this;
        }

        /**
         * Clear old formatted String
         */
        public void clear() {
            // The same builder is reused, so build() results taken earlier are unaffected.
            buffer.delete(0, buffer.length());
        }

        /**
         * Get formatted String
         */
        public String build() {
            return buffer.toString();
        }

    }

    /**
     * Generate bitmap (white background) for signature data
     * <pre>
     * Signature Data Points
     * Point Data format is 'x,y^x,y......^65535,0'
     * (A point whose first number is 65535 is a divider between drawing paths.)
     * Example:
     *       125,35^126,34^129,34^133,34^139,33^7,31^1,31^0,31^65535,0^20,50^30,55^40,60
     * </pre>
     * @param data String ,Signature Data Points
     * @return Bitmap instance, or null if the data is invalid
     */
    @SuppressWarnings("unused")
    public static Bitmap convertSignDataToBitmap(String data) {
        try {
            String[] points = data.split("\\^");
            int maxX = 0, maxY = 0, minX = 0, minY = 0, paddingWidth = 10;
            // Data with no "^" separator cannot form a line, so it is rejected.
            if (points.length <= 1) {
                //Signature Data is Invalid.
                LogStaticWrapper.getLog().e("Sign Data is Invalid.");
                return null;
            }
            List<Integer> listX = new ArrayList<Integer>(points.length), listY = new ArrayList<Integer>(points.length);
            // The last element is never read here or in the drawing loop, matching the documented
            // trailing "65535,0" marker. A point that fails to parse is skipped while finding the
            // bounds.
            for (int i = 0; i < points.length - 1; i++) {//try to get all x coordinates and y coordinates from data points
                try {
                    String point = points[i];
                    int p = point.indexOf(",");
                    String x1 = point.substring(0, p);
                    String y1 = point.substring(p + 1);
                    // A point whose x is 65535 is a path divider. It is left out of the bounds, so
                    // it does not widen the bitmap.
                    if (Integer.parseInt(x1) != 65535) {
                        listX.add(Integer.parseInt(x1));
                        listY.add(Integer.parseInt(y1));
                    }
                } catch (Exception e) {
                }
            }
            Collections.sort(listY);
            Collections.sort(listX);
            // If every point fails to parse, both lists are filled with zeros. This gives a 21x21
            // white bitmap (0 - 0 + 1 + 2 * 10).
            if (listX.isEmpty()) { // no coordinates could be read from the data points, add default 0 points.
                for (int i = 0; i < points.length - 1; i++) {
                    listY.add(0);
                    listX.add(0);
                }
            }
            maxX = listX.get(listX.size() - 1);
            minX = listX.get(0);
            maxY = listY.get(listY.size() - 1);
            minY = listY.get(0);
            //Creating signature bitmap
            Bitmap sigBmp = Bitmap.createBitmap(maxX - minX + 1 + paddingWidth * 2,
                    maxY - minY + 1 + paddingWidth * 2, Bitmap.Config.ARGB_8888);
            sigBmp.eraseColor(Color.WHITE);
            Point start = new Point();
            Point stop = new Point();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(2);
            Canvas canvas = new Canvas();
            canvas.setBitmap(sigBmp);
            // A line is drawn only between two neighbouring points when neither one is a divider,
            // so each divider starts a new stroke. Unlike the bounds pass, a malformed point here
            // throws, and the whole method returns null.
            for (int i = 1; i < points.length - 1; i++) {
                //draw line from current pixel to next pixel
                String line = points[i - 1];
                int p = points[i - 1].indexOf(",");
                String currentY = line.substring(p + 1);
                String currentX = line.substring(0, p);
                if (Integer.parseInt(currentX) != 65535) {
                    // Coordinates are shifted so the smallest value sits at the padding edge, then
                    // capped at 65535.
                    start.x = min((Integer.parseInt(currentX) + paddingWidth - minX), 65535);
                    start.y = min((Integer.parseInt(currentY) + paddingWidth - minY), 65535);
                    line = points[i];
                    p = points[i].indexOf(",");
                    currentY = line.substring(p + 1);
                    currentX = line.substring(0, p);
                    if (Integer.parseInt(currentX) != 65535) {
                        stop.x = min((Integer.parseInt(currentX) + paddingWidth - minX), 65535);
                        stop.y = min((Integer.parseInt(currentY) + paddingWidth - minY), 65535);
                        canvas.drawLine(start.x, start.y, stop.x, stop.y, paint);
                    }
                }
            }
            canvas.save();
            canvas.restore();
            return sigBmp;
        } catch (Exception e) {
            LogStaticWrapper.getLog().e("Sign Data is Invalid.");
            return null;
        }
    }

    /**
     * min
     *
     * @param n1  int
     * @param n2  int
     * @return  result, int
     */
    private static int min(int n1, int n2) {
        return (n1 > n2) ? n2 : n1;
    }


    /**
     * Align center the printed bitmap
     * @param bm bitmap to be printed
     * @param targetWidth the targetWidth
     * @return the bitmap to be printed
     */
    static Bitmap alignCenter(Bitmap bm, int targetWidth) {
        Bitmap finalBitmap = Bitmap.createBitmap(targetWidth, bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        //set total background is white
        canvas.drawColor(Color.WHITE);
        //grayscale filter
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns colours into grey before they reach the thermal printer.
        cm.setSaturation(0);
        Paint paintBackground = new Paint();
        paintBackground.setColorFilter(new ColorMatrixColorFilter(cm));
        paintBackground.setColor(Color.WHITE);
        canvas.drawRect(0, 0, targetWidth, bm.getHeight(), paintBackground);
        //draw the bitmap
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        // The offset is half the spare width. For example, a 300 px bitmap on 576 gives (576 -
        // 300) / 2 = 138. A bitmap wider than the target gets a negative offset and is cropped
        // equally on both sides.
        canvas.drawBitmap(bm, (targetWidth - bm.getWidth()) / 2, 0, paint);
        return finalBitmap;
    }

    /**
     * Align right the printed bitmap
     * @param bm bitmap to be printed
     * @param targetWidth the target Width
     * @return the bitmap to be printed
     */
    static Bitmap alignRight(Bitmap bm, int targetWidth) {
        Bitmap finalBitmap = Bitmap.createBitmap(targetWidth, bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);
        //set total background is white
        canvas.drawColor(Color.WHITE);
        //grayscale filter
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        Paint paintBackground = new Paint();
        paintBackground.setColorFilter(new ColorMatrixColorFilter(cm));
        paintBackground.setColor(Color.WHITE);
        canvas.drawRect(0, 0, targetWidth, bm.getHeight(), paintBackground);
        //draw the bitmap
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        // The bitmap is placed flush with the right edge. A bitmap wider than the target is
        // cropped on the left.
        canvas.drawBitmap(bm, (targetWidth - bm.getWidth()) , 0, paint);
        return finalBitmap;
    }

    /**
     * Get the exception code
     * @param e2 exception thrown by the print manager
     * @throws NoSuchFieldException no such field exception
     * @throws IllegalAccessException illegal Access exception
     *@return the exception code
     */
    private static byte getExceptionCode(Throwable e2) throws NoSuchFieldException, IllegalAccessException {
        // Only a public field named exceptionCode of a type readable as a byte works here. Any
        // other exception makes this throw, and callers treat that as an error that is not a
        // printer error.
        Field exceptionCodeField = e2.getClass().getField("exceptionCode");
        return exceptionCodeField.getByte(e2);
    }

}
