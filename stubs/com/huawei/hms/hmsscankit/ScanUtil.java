// Stand-in for HMS Scan Kit's ScanUtil: buildBitmap encodes a QR code with ZXing (size, margin,
// colours, logo centred at 1/5 of the size with high error correction); startScan starts the
// scanner, an activity for action "com.huawei.hms.hmsscankit.SCAN", for the request code, which
// answers with an HmsScan under the extra "SCAN_RESULT".
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;

import java.util.EnumMap;
import java.util.Map;

public class ScanUtil {

    public static Bitmap buildBitmap(String content, int type, int width, int height,
                                     HmsBuildBitmapOption options) throws WriterException {
        if (content == null || content.isEmpty()) throw new WriterException("content is empty", null);
        // This stub builds only QR codes and throws for any other type, while Scan Kit's
        // buildBitmap also builds other formats such as Data Matrix, PDF417 and linear barcodes.
        if (type != HmsScanBase.QRCODE_SCAN_TYPE) throw new WriterException("unsupported type " + type, null);
        if (options == null) options = new HmsBuildBitmapOption.Creator().create();
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, options.margin);
        hints.put(EncodeHintType.ERROR_CORRECTION,
                options.logo != null ? ErrorCorrectionLevel.H : ErrorCorrectionLevel.M);
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (com.google.zxing.WriterException | IllegalArgumentException e) {
            throw new WriterException(e.getMessage(), e);
        }
        int w = m.getWidth(), h = m.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = m.get(x, y) ? options.color : options.backgroundColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        Bitmap logo = options.logo;
        if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
            float s = Math.min(w / 5f / logo.getWidth(), h / 5f / logo.getHeight());
            float lw = logo.getWidth() * s, lh = logo.getHeight() * s;
            RectF dst = new RectF((w - lw) / 2, (h - lh) / 2, (w + lw) / 2, (h + lh) / 2);
            new Canvas(bitmap).drawBitmap(logo, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return bitmap;
    }

    /** Returns 0 when the scanner was started, -1 when no activity handles the scan action. */
    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        try {
            activity.startActivityForResult(new Intent("com.huawei.hms.hmsscankit.SCAN"), requestCode);
            return 0;
        } catch (ActivityNotFoundException e) {
            Log.w("ScanUtil", "no scanner for the scan action", e);
            return -1;
        }
    }
}
