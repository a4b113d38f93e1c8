package brirorio.helpermax.glass.barcode.zxing;

import android.os.Bundle;

import com.google.zxing.Result;

/**
 * 扫码结果回调。ScanManager calls it on the main thread; SimpleDecodeThread calls it on its own
 * decode thread.
 */
public interface ScanListener {

    void scanResult(Result rawResult, Bundle bundle);

    void scanError(Exception e);
}
