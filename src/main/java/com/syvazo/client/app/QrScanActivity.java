package com.syvazo.client.app;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 扫码界面，结果以 "SCAN_RESULT" 返回
 */
public class QrScanActivity extends CaptureActivity {
}
