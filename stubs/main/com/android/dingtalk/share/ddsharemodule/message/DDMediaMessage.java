// Stand-in for the DingTalk share/login SDK: a shared message and its object.
package com.android.dingtalk.share.ddsharemodule.message;

import android.content.Intent;

public class DDMediaMessage {

    /** Common type of the message objects (text, image, web page, ...). */
    public interface IMediaObject {
        void writeTo(Intent intent);
    }

    public IMediaObject mMediaObject;
    public String mTitle;
    public String mContent;
    public String mThumbUrl;

    void writeTo(Intent intent) {
        intent.putExtra("title", mTitle);
        intent.putExtra("content", mContent);
        intent.putExtra("thumb_url", mThumbUrl);
        if (mMediaObject != null) {
            mMediaObject.writeTo(intent);
        }
    }
}
