package com.pax.us.pay.std.ecr;

import com.pax.us.pay.std.ecr.QChipListener;

// The payment app's detect service: detects card-cache changes for the mode bits given.
interface IQChip {
    String doQchip(byte mode, QChipListener listener);

    void stopQChip();
}
