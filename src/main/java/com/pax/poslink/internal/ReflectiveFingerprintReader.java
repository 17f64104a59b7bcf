/*
 * Runs fingerprint open, close, stop, timeout, verify and capture calls against a fingerprint
 * manager loaded at runtime. Capture and image capture go through a separate
 * FingerprintManageProxy singleton that takes a listener of the loaded FingerprintListenerProxy
 * type. The caller's FingerprintListener is wrapped in a FingerprintListenerHandler behind a
 * dynamic proxy of that type, so callbacks from the library become FingerprintResult objects or
 * onError codes. All other calls go directly to the PaxFingerprintManager singleton.
 */
package com.pax.poslink.internal;

import android.content.Context;

import com.pax.poslink.entity.FingerprintResult;
import com.pax.poslink.peripheries.FingerprintReader;
import com.pax.poslink.peripheries.NeptuneBase;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps the fingerprint API loaded at runtime through reflection. Every member is resolved once in
 * the constructor; if any lookup fails the rest stay null, and each later call then fails: a capture
 * reports -1 to its listener, verify returns -1, and the others only print the exception.
 */
public class ReflectiveFingerprintReader implements FingerprintDevice {
  private Class<?> paxManagerClass;
  private Object paxManagerInstance;
  private Object manageProxyInstance;
  private Class<?> manageProxyClass;
  private Class<?> listenerProxyClass;
  private Method fingerCaptureMethod;
  private Method fingerCaptureImgMethod;
  private Method fingerCloseMethod;
  private Method fingerOpenMethod;
  private Method fingerStopMethod;
  private Method fingerVerifyMethod;
  private Method setTimeOutMethod;

  public ReflectiveFingerprintReader(Context context) {
    try {
      ClassLoader loader = NeptuneBase.loadDex(context);
      paxManagerClass = loader.loadClass("com.pax.api.fingerprint.PaxFingerprintManager");
      manageProxyClass = loader.loadClass("com.pax.poslink.libposapi.FingerprintManageProxy");
      Method getInstMtd = paxManagerClass.getMethod("getInstance");
      paxManagerInstance = getInstMtd.invoke(null);
      getInstMtd = manageProxyClass.getMethod("getInstance");
      manageProxyInstance = getInstMtd.invoke(null);
      listenerProxyClass = loader.loadClass("com.pax.poslink.libposapi.FingerprintListenerProxy");
      // The capture methods are looked up with listenerProxyClass from the same loader, so the
      // dynamic proxy built in capture matches their parameter type.
      fingerCaptureMethod = manageProxyClass.getMethod("fingerCapture", int.class, listenerProxyClass);
      fingerCaptureImgMethod = manageProxyClass.getMethod("fingerCaptureImg", int.class, int.class, listenerProxyClass);
      fingerCloseMethod = paxManagerClass.getMethod("fingerClose");
      fingerOpenMethod = paxManagerClass.getMethod("fingerOpen");
      fingerStopMethod = paxManagerClass.getMethod("fingerStop");
      fingerVerifyMethod = paxManagerClass.getMethod("fingerVerify", int.class, byte[].class, byte[].class);
      setTimeOutMethod = paxManagerClass.getMethod("setTimeOut", int.class);
    } catch (Exception e) {
      LogStaticWrapper.getLog().exceptionLog(e);
    }
  }

  @Override
  public void close() {
    try {
      fingerCloseMethod.invoke(paxManagerInstance);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void open() {
    try {
      fingerOpenMethod.invoke(paxManagerInstance);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void stop() {
    try {
      fingerStopMethod.invoke(paxManagerInstance);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void capture(int timeoutInMills, FingerprintReader.FingerprintListener listener) {
    try {
      InvocationHandler invocationHandler = new FingerprintListenerHandler(listener);
      // The proxy is defined in the class loader of manageProxyClass so that listenerProxyClass is
      // visible to it. If the constructor left these fields null, the resulting exception is
      // caught and the listener gets onError(-1); a null listener makes the catch block itself
      // throw.
      Object proxy = Proxy.newProxyInstance(manageProxyClass.getClassLoader(),
              new Class<?>[]{listenerProxyClass}, invocationHandler);
      fingerCaptureMethod.invoke(manageProxyInstance, timeoutInMills, proxy);
    } catch (Exception e) {
      e.printStackTrace();
      listener.onError(-1);
    }
  }

  @Override
  public void captureImage(int timeoutInMills, int imgType, FingerprintReader.FingerprintListener listener) {
    try {
      InvocationHandler invocationHandler = new FingerprintListenerHandler(listener);
      Object proxy = Proxy.newProxyInstance(manageProxyClass.getClassLoader(),
              new Class<?>[]{listenerProxyClass}, invocationHandler);
      // Uses the same proxy setup as capture, with imgType passed before the proxy.
      fingerCaptureImgMethod.invoke(manageProxyInstance, timeoutInMills, imgType, proxy);
    } catch (Exception e) {
      e.printStackTrace();
      listener.onError(-1);
    }
  }

  @Override
  public int verify(int timeoutInMills, byte[] templateData, byte[] appData) {
    try {
      // The reflective result is unboxed to int, and the device's value is returned unchanged.
      return (int) fingerVerifyMethod.invoke(paxManagerInstance, timeoutInMills, templateData, appData);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // A failed call returns -1.
    return -1;
  }

  @Override
  public void setTimeout(int timeoutInMills) {
    try {
      setTimeOutMethod.invoke(paxManagerInstance, timeoutInMills);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Translates the library's listener calls into calls on the caller's FingerprintListener. Only
   * onSuccess and onError are handled; any other method invoked on the proxy returns null.
   */
  private static class FingerprintListenerHandler implements InvocationHandler {

    private FingerprintReader.FingerprintListener listener;

    public FingerprintListenerHandler(FingerprintReader.FingerprintListener listener) {
      this.listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      String methodName = method.getName();
      if ("onSuccess".equals(methodName)) {
        LogStaticWrapper.getLog().v("Scan Success ...");
        Object fingerprintResult = args[0];
        // The result's type is only known at runtime, so its image, quality and feature code are
        // read through their getters by name. A failing getter throws out of invoke to the library
        // that made the callback.
        byte[] captureImage = (byte[]) fingerprintResult.getClass().getMethod("getCaptureImage")
                .invoke(fingerprintResult);
        FingerprintResult result = new FingerprintResult();
        result.setCaptureImage(captureImage);
        int imageQuality = (int) fingerprintResult.getClass().getMethod("getImageQuality")
                .invoke(fingerprintResult);
        result.setImageQuality(imageQuality);
        byte[] featureCode = (byte[]) fingerprintResult.getClass().getMethod("getFeatureCode")
                .invoke(fingerprintResult);

        result.setFeatureCode(featureCode);
        listener.onSuccess(result);
      } else if ("onError".equals(methodName)) {
        LogStaticWrapper.getLog().v("Scan Error...");
        // The error code is forwarded unchanged.
        int err = (int) args[0];
        listener.onError(err);
      }
      return null;
    }
  }
}
