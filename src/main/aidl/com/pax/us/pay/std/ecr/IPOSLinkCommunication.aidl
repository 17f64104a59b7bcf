package com.pax.us.pay.std.ecr;

import com.pax.us.pay.std.ecr.IPOSLinkCallback;

// The payment app's communication service: it hands a request frame to the terminal and answers
// with the reply frame. A caller that gives a callback gets the service's events while it runs.
interface IPOSLinkCommunication {
    String doCommunication(String request, String param, IPOSLinkCallback callback);

    boolean cancel();
}
