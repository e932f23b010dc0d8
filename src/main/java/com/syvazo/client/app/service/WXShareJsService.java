/*
 * Shares a web page when page script calls Send. It checks that the com.tencent.mm package is
 * installed, builds webpage content through WechatShareManager, and shares it to chat or to the
 * other target depending on ISChat.
 */
package com.syvazo.client.app.service;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.syvazo.client.app.Config;
import com.syvazo.client.app.annotations.JsObject;
import com.syvazo.client.app.common.ActivityManager;
import com.syvazo.client.app.common.BaseJsService;
import com.syvazo.client.app.wxauth.WechatShareManager;

@JsObject("wxMsgShare")
public class WXShareJsService extends BaseJsService {

    private WechatShareManager mShareManager;

    @JavascriptInterface
    public String Send(final  String MTitle, final String MUrl, final String ThumbUrl , final String Content,  final String ISChat ) {
        mShareManager = WechatShareManager.getInstance(ActivityManager.currentActivity());
        if( !Config.isAvilible(ActivityManager.currentActivity(), "com.tencent.mm")){
            Toast.makeText(ActivityManager.currentActivity(),"您还没有安装微信，请先安装微信客户端",Toast.LENGTH_SHORT).show();
            return "error";
        }
        // The argument order here differs from Send's: title, content, url, thumbnail.
        WechatShareManager.ShareContentWebpage mShareContentWebpage  = (WechatShareManager.ShareContentWebpage) mShareManager.getShareContentWebpage(MTitle, Content, MUrl, ThumbUrl);
        // Only the exact string "0" selects WECHAT_SHARE_TYPE_TALK; any other value, including
        // null, selects WECHAT_SHARE_TYPE_FRENDS.
        if("0".equals(ISChat)){
            mShareManager.shareByWebchat(mShareContentWebpage, WechatShareManager.WECHAT_SHARE_TYPE_TALK);
        }else{
            mShareManager.shareByWebchat(mShareContentWebpage, WechatShareManager.WECHAT_SHARE_TYPE_FRENDS);
        }
        // Empty text means a share call was made; the missing-app path returns "error" instead.
        return "" ;

    }

}
