// Stand-in for HMS Scan Kit's HmsScanAnalyzerOptions: no options are needed (callers pass null).
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
}
