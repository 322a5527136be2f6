// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    /** The sign-in answer; WeChat hands it over in an intent's extras (toBundle, read back by Resp(Bundle)). */
    public static class Resp extends BaseResp {
        public static final String COMMAND_TYPE = "_wxapi_command_type";
        public static final int COMMAND_SENDAUTH = 1;

        public String code;
        public String state;

        public Resp() {
        }

        public Resp(Bundle bundle) {
            errCode = bundle.getInt("_wxapi_baseresp_errcode");
            transaction = bundle.getString("_wxapi_baseresp_transaction");
            code = bundle.getString("_wxapi_sendauth_resp_token");
            state = bundle.getString("_wxapi_sendauth_resp_state");
        }

        /**
         * Writes only the command type, errcode, transaction, code and state, whereas WeChat's
         * toBundle also writes the error string, openId, url, language and country.
         */
        public void toBundle(Bundle bundle) {
            bundle.putInt(COMMAND_TYPE, COMMAND_SENDAUTH);
            bundle.putInt("_wxapi_baseresp_errcode", errCode);
            bundle.putString("_wxapi_baseresp_transaction", transaction);
            bundle.putString("_wxapi_sendauth_resp_token", code);
            bundle.putString("_wxapi_sendauth_resp_state", state);
        }
    }
}
