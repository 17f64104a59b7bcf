package com.pax.us.pay.std.ecr;

// A card-cache change or an error from the detect service, as JSON {"code":..., "data":...}.
interface QChipListener {
    void onTransEnd(String qChipData);
}
