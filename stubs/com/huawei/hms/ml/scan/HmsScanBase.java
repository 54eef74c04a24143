// Stand-in for HMS Scan Kit's HmsScanBase: the scan type constant the callers use.
package com.huawei.hms.ml.scan;

public class HmsScanBase {
    public static final int QRCODE_SCAN_TYPE = 1;
}
