// Stand-in for the Alipay SDK's AlipayResultActivity, the target of the ttcb_alipaysdk_login return
// scheme. It has nothing to hand back and closes at once.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;

public class AlipayResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
