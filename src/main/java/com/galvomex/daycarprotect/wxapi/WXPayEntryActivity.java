package com.galvomex.daycarprotect.wxapi;

import com.galvomex.daycarprotect.bean.PayWXEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;

/**
 * Started by WeChat with the answer to a payment; passes its errCode on through EventBus and
 * closes. WeChat's intent is handled as in {@link WXEntryActivity}.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        // Responses that are not payments post nothing, but the screen still closes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode is passed on unchanged; BaseResp.ErrCode.ERR_OK (0) means paid.
            EventBus.getDefault().post(new PayWXEvent(resp.errCode));
        }
        finish();
    }
}
