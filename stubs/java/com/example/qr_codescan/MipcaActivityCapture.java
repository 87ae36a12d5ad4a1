/*
 * Stand-in for the QR scanner activity (com.example.qr_codescan, a camera screen decoding with ZXing). Compile level
 * for now: the activity ImageCrop.scanQRCode starts for a result with the String extra "result".
 */
package com.example.qr_codescan;

import android.app.Activity;

public class MipcaActivityCapture extends Activity {
}
