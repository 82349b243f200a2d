package com.galvomex.daycarprotect.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvomex.daycarprotect.Global;
import com.galvomex.daycarprotect.bean.LoginWXEvent;
import com.galvomex.daycarprotect.bean.ShareWXEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Started by WeChat with the answer to a login (SendAuth) or a share (SendMessageToWX); passes it
 * on through EventBus and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent when WeChat reuses this screen.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // When the intent carries no WeChat answer, onResp is never called; close anyway.
        if (!WXAPIFactory.createWXAPI(this, Global.APP_ID).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not acted on; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // Login: the code on success, an empty code otherwise (as the page expects on failure).
            String code = resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : "";
            // A null code becomes "", so LoginWXEvent never carries null.
            EventBus.getDefault().post(new LoginWXEvent(code == null ? "" : code));
        } else if (resp instanceof SendMessageToWX.Resp) {
            // The share errCode is passed on unchanged; ERR_OK (0) means shared.
            EventBus.getDefault().post(new ShareWXEvent(resp.errCode));
        }
        // Closes after every response, including types not handled above.
        finish();
    }
}
