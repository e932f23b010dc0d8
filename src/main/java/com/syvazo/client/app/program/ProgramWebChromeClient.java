/*
 * Answers a page's file input by storing the web view's callback in an UploadMessage. It then asks
 * the owner, through ActivityResultStarter, to start the chooser intent that UploadMessage builds
 * from the accepted types.
 */
package com.syvazo.client.app.program;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syvazo.client.app.file.UploadMessage;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 云应用 WebChromeClient，处理页面的文件选择
 */
public class ProgramWebChromeClient extends WebChromeClient {

    public interface ActivityResultStarter {
        void startForResult(Intent intent);
    }

    private final ActivityResultStarter starter;

    private final UploadMessage uploadMessage;

    public ProgramWebChromeClient(ActivityResultStarter starter, Activity activity) {
        this.starter = starter;
        this.uploadMessage = new UploadMessage(activity);
    }

    /**
     * Gives the owner the holder of the pending callback.
     */
    public UploadMessage getUploadMessage() {
        return uploadMessage;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        uploadMessage.setUploadMessageAboveL(filePathCallback);
        starter.startForResult(uploadMessage.openImageChooserActivity(fileChooserParams.getAcceptTypes()));
        // Returning true tells the web view the chooser is handled here, so the stored callback is
        // the one that must answer.
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // The single-file path: keeps the one-Uri callback and passes its single accept type.
        uploadMessage.setUploadMessage(uploadMsg);
        starter.startForResult(uploadMessage.openImageChooserActivity(acceptType));
    }
}
