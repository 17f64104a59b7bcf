/*
 * Signals a fetch through the callback given at construction. The JSON and the listener are
 * ignored, and a null callback throws when handle runs.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.BaseAIDLCallback;

public class FetchSupportStateListStep implements IOneStep {

    private FetchStartCallback fetchStartCallback;

    public FetchSupportStateListStep(FetchStartCallback fetchStartCallback) {
        this.fetchStartCallback = fetchStartCallback;
    }

    @Override
    public void handle(String jsonStr, BaseAIDLCallback listener) {
        fetchStartCallback.onFetch();
    }

    public interface FetchStartCallback {
        void onFetch();
    }
}
