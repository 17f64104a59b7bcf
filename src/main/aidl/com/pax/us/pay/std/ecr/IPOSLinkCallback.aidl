package com.pax.us.pay.std.ecr;

// An event (JSON) from the payment app while a request runs.
interface IPOSLinkCallback {
    void onEvent(String json);
}
