// Stand-in for the QR scanner screen, which needs a camera that can't be had here: it hands back the text given in its intent, or "cancelled".
package cn.hugo.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class CaptureActivity extends Activity {

    // The result code the caller reads as "scan cancelled".
    private static final int RESULT_CANCELLED = 5;
    private static final String KEY_RESULT = "scan_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(KEY_RESULT);
        if (TextUtils.isEmpty(text)) {
            setResult(RESULT_CANCELLED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(KEY_RESULT, text));
        }
        finish();
    }
}
