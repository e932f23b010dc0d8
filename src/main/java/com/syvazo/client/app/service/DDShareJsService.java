/*
 * Shares a web page to the DD app when page script calls it. Send creates a fresh share API for
 * the current activity and runs checkDing to confirm the app is installed and supports the API.
 * Only when that check returns empty text does Send build and send a webpage message. The other
 * private helpers build image, text, DDZhiFuBaoMesseage and SendAuth requests on the same
 * iddShareApi field, so each of them depends on Send having assigned it first.
 */
package com.syvazo.client.app.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDImageMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDTextMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDZhiFuBaoMesseage;
import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.android.dingtalk.share.ddsharemodule.plugin.SignatureCheck;
import com.syvazo.client.app.R;
import com.syvazo.client.app.annotations.JsObject;
import com.syvazo.client.app.common.ActivityManager;
import com.syvazo.client.app.common.BaseJsService;

import java.io.File;

@JsObject("ddMsgShare")
public class DDShareJsService extends BaseJsService {

    private static final String CURRENT_USING_APP_ID = "";
    private static final String ONLINE_APP_ID = "";
    private static final String ONLINE_PACKAGE_NAME = "com.syvazo.client.app";
    private static final String ONLINE_SIGNATURE = "";
    /**
     * Share API handle, replaced on every Send call. checkDing and every send helper dereference
     * it, so calling them before any Send throws NullPointerException.
     */
    private IDDShareApi iddShareApi;
    /**
     * Returns empty text when sharing may go ahead; otherwise it returns the same message it shows
     * as a toast. Installation is checked before API support, so a missing app is reported ahead
     * of an old one.
     */
    private String checkDing() {
        if (!iddShareApi.isDDAppInstalled()) {
            Toast.makeText(ActivityManager.currentActivity(), "手机未安装钉钉", Toast.LENGTH_SHORT).show();
            return "手机未安装钉钉";
        } else if (!iddShareApi.isDDSupportAPI()) {
            Toast.makeText(ActivityManager.currentActivity(), "当前钉钉版本不支持分享到好友", Toast.LENGTH_SHORT).show();
            return "当前钉钉版本不支持分享到好友";
        }

        // Support is judged by comparing the minimum API level a SendAuth request needs with the
        // level the installed app reports. For example, needing 3 against a reported 2 fails the
        // check.
        int mSupportVersion = new SendAuth.Req().getSupportVersion();
        int mCurrentVersion = this.iddShareApi.getDDSupportAPI();
        boolean supportSendAuth = mSupportVersion <= mCurrentVersion;
        if (!supportSendAuth) {
            Toast.makeText(ActivityManager.currentActivity(), "", Toast.LENGTH_SHORT).show();
            return "";
        }
        return "";
    }

    /**
     * Compares the package name, the APP_ID and the MD5 signature of the main activity's package
     * with the constants. It stops at the first mismatch with a toast and returns false, and
     * returns true only when all three match.
     */
    private boolean checkShareToDingDingValid() {
        // 检查包名
        if (!TextUtils.equals(ONLINE_PACKAGE_NAME, ActivityManager.currentActivity().getPackageName())) {
            Toast.makeText(ActivityManager.currentActivity(), "包名与线上申请的不匹配", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 检查 APP_ID
        if (!TextUtils.equals(ONLINE_APP_ID, CURRENT_USING_APP_ID)) {
            Toast.makeText(ActivityManager.currentActivity(), "APP_ID 与生成的不匹配", Toast.LENGTH_SHORT).show();
            return false;
        }

        // 检查签名
        if (!TextUtils.equals(ONLINE_SIGNATURE, SignatureCheck.getMD5Signature(ActivityManager.mainActivity(), ActivityManager.mainActivity().getPackageName()))) {
            Toast.makeText(ActivityManager.currentActivity(), "签名与线上生成的不符", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Sends the SendAuth request only when the app's reported API level reaches the request's
     * support version; otherwise it shows a toast and sends nothing.
     */
    private void sendAuth() {
        SendAuth.Req req = new SendAuth.Req();

        req.scope = "sns_login";
        req.state = "test";
        boolean supportSendAuth = req.getSupportVersion() <= this.iddShareApi.getDDSupportAPI();
        if (!supportSendAuth) {
            Toast.makeText(ActivityManager.currentActivity(), "钉钉版本过低，不支持登录授权", Toast.LENGTH_SHORT).show();
            return;
        }
        this.iddShareApi.sendReq(req);
    }

    /**
     * Shares the launcher icon as decoded bitmap data. The flag chooses sendReqToDing over
     * sendReq, the same switch the other image helpers use.
     */
    private void sendByteImage(boolean sendToDing) {
        Bitmap bmp = BitmapFactory.decodeResource(ActivityManager.mainActivity().getResources(), R.mipmap.ic_launcher);
        DDImageMessage imageObject = new DDImageMessage(bmp);
        if (bmp != null) {
            bmp.recycle();
        }

        DDMediaMessage mediaMessage = new DDMediaMessage();
        mediaMessage.mMediaObject = imageObject;

        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = mediaMessage;
        if (sendToDing) {
            this.iddShareApi.sendReqToDing(req);
        } else {
            this.iddShareApi.sendReq(req);
        }
    }

    private void sendLocalImage(boolean sendToDing) {
        String res = "/storage/emulated/0/Android/data/com.alibaba.android.rimet/cache/outter_share/4AEC3689513A9FA35177B83009490937.jpg";
        File file = new File(res);
        // A missing file is reported in a long toast that includes its path, and no request is
        // sent.
        if (!file.exists()) {
            Toast.makeText(ActivityManager.currentActivity(), "" + " path = " + res, Toast.LENGTH_LONG).show();
            return;
        }

        // This message carries only the file path, whereas sendByteImage builds its message from a
        // bitmap.
        DDImageMessage imageObject = new DDImageMessage();
        imageObject.mImagePath = res;

        DDMediaMessage mediaMessage = new DDMediaMessage();
        mediaMessage.mMediaObject = imageObject;

        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = mediaMessage;

        if (sendToDing) {
            this.iddShareApi.sendReqToDing(req);
        } else {
            this.iddShareApi.sendReq(req);
        }
    }

    private void sendOnlineImage(boolean sendToDing) {
        DDImageMessage imageObject = new DDImageMessage();
        imageObject.mImageUrl = "https://img-download.pchome.net/download/1k1/ut/5a/ouzdgm-1dzc.jpg";

        DDMediaMessage mediaMessage = new DDMediaMessage();
        mediaMessage.mMediaObject = imageObject;

        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = mediaMessage;
        if (sendToDing) {
            this.iddShareApi.sendReqToDing(req);
        } else {
            this.iddShareApi.sendReq(req);
        }
    }

    /**
     * Wraps the given text in a text message and always sends it with sendReq; there is no
     * sendReqToDing variant here.
     */
    private void sendTextMessage(String Text) {
        DDTextMessage textObject = new DDTextMessage();
        textObject.mText =Text ;

        DDMediaMessage mediaMessage = new DDMediaMessage();
        mediaMessage.mMediaObject = textObject;

        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = mediaMessage;

        this.iddShareApi.sendReq(req);
    }

    /**
     * Builds the webpage share used by Send: title, content and thumbnail URL go onto the media
     * message, and the link goes onto the webpage object.
     */
    private void sendWebPageMessage(String MTitle, String MUrl,
                                    String ThumbUrl, String Content) {

        DDWebpageMessage webPageObject = new DDWebpageMessage();
        // Link choice: an empty MUrl is replaced by a fixed image URL. Otherwise MUrl is appended
        // to url, and url is reset to the prefix held there only when MUrl starts with neither
        // http nor dingtalk. A null MUrl fails the empty check and then throws on startsWith.
        String url="";
        if("".equals(MUrl)){
            url="https://app.syvazo.com/official/nticloud/cloud.png";
        }else{
            if(!MUrl.startsWith("http")&&!MUrl.startsWith("dingtalk")){
                url="";
            }
            url=url+MUrl;
        }
        webPageObject.mUrl = url;

        DDMediaMessage mediaMessage = new DDMediaMessage();
        mediaMessage.mMediaObject = webPageObject;
        mediaMessage.mTitle = MTitle;
        mediaMessage.mContent = Content;
        mediaMessage.mThumbUrl = ThumbUrl ;//network url
        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = mediaMessage;

        this.iddShareApi.sendReq(req);
    }

    /**
     * Sends a DDZhiFuBaoMesseage with a fixed link and title through the same flag-selected send
     * call as the image helpers.
     */
    private void sendZFBMessage(boolean sendToDing) {
        DDZhiFuBaoMesseage zfbObject = new DDZhiFuBaoMesseage();
        zfbObject.mUrl="http://www.baidu.com";
        DDMediaMessage mediaMessage = new DDMediaMessage();
        mediaMessage.mMediaObject = zfbObject;
        mediaMessage.mTitle ="钉钉红包标题这是一个很长很长的标题";
        mediaMessage.mContent =  "";
        mediaMessage.mThumbUrl= "";//缩略图链接
        SendMessageToDD.Req req = new SendMessageToDD.Req();
        req.mMediaMessage = mediaMessage;
        if (sendToDing) {
            this.iddShareApi.sendReqToDing(req);
        } else {
            this.iddShareApi.sendReq(req);
        }
    }

    /**
     * Shows no dialog. It sends up to three separate image requests in the order local, byte,
     * online, and the local one is skipped when its file is missing.
     */
    private void showImageShareDialog(boolean sendToDing) {
        sendLocalImage(sendToDing);
        sendByteImage(sendToDing);
        sendOnlineImage(sendToDing);
    }


    /**
     * Called from page script. It creates a new API bound to the current activity on each call,
     * then returns checkDing's text: empty after a share was sent, the warning otherwise.
     */
    @JavascriptInterface
    public String Send( final  String MTitle,    final String MUrl,    final String ThumbUrl ,  final String Content   ) {
        String checkResult="";
        this.iddShareApi = DDShareApiFactory.createDDShareApi(ActivityManager.currentActivity(), CURRENT_USING_APP_ID, true);
        checkResult=checkDing() ;
        // The reference comparison matches because every value checkDing returns is a string
        // literal, and equal literals share one interned instance. A computed empty string would
        // not match.
        if( checkResult=="") {
            sendWebPageMessage(MTitle, MUrl, ThumbUrl, Content);
        }
        return  checkResult;
    }

}
