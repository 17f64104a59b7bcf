package com.pax.poslink.aidl;

// Thrown when more than one host is found.
class MultipleHostException extends Exception {
    /**
     * Carries a fixed message, so callers get no detail about which hosts matched.
     */
    MultipleHostException(){
        super("Multiple Host Found");
    }
}
