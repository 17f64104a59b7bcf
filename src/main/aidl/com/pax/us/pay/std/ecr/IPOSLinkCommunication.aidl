package com.pax.us.pay.std.ecr;

import com.pax.us.pay.std.ecr.IPOSLinkCallback;

// The payment app's communication service: it hands a request frame to the terminal and answers
// with the reply frame. A caller that gives a callback gets the service's events while it runs,
// and answers them with sendBack under the same param.
interface IPOSLinkCommunication {
    String doCommunication(String request, String param, IPOSLinkCallback callback);

    void sendBack(String param, String answer);

    boolean cancel();
}
