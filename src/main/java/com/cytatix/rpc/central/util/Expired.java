package com.cytatix.rpc.central.util;

import java.util.Date;

public class Expired {

    /**
     * True once the date has passed; no date means no expiry.
     */
    public static boolean isExpired(Date expiryDate) {
        return expiryDate != null && expiryDate.before(new Date());
    }
}
