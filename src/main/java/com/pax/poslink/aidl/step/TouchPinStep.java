/*
 * Relays a touch-PIN event to the callback given at construction and ignores the JSON and the
 * listener. When that callback is null, nothing is logged or called.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.util.LogStaticWrapper;

public class TouchPinStep implements IOneStep {

    private final TouchPinCallback touchPinCallback;

    public TouchPinStep(TouchPinCallback touchPinCallback) {
        this.touchPinCallback = touchPinCallback;
    }

    @Override
    public void handle(String jsonStr, BaseAIDLCallback listener) {
        if (touchPinCallback != null) {
            LogStaticWrapper.getLog().v("onTouchPin");
            touchPinCallback.onTouched();
        }
    }

    public interface TouchPinCallback {
        void onTouched();
    }
}
