// Stand-in for the DingTalk share/login SDK: image message object
// (a local path, an online URL, or the PNG bytes of a bitmap).
package com.android.dingtalk.share.ddsharemodule.message;

import android.content.Intent;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class DDImageMessage implements DDMediaMessage.IMediaObject {

    public String mImagePath;
    public String mImageUrl;
    /** PNG bytes of the bitmap given to the constructor (the caller may recycle it). */
    public byte[] mImageData;

    public DDImageMessage() {
    }

    public DDImageMessage(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            mImageData = out.toByteArray();
        }
    }

    @Override
    public void writeTo(Intent intent) {
        intent.putExtra("media_type", "image");
        intent.putExtra("image_path", mImagePath);
        intent.putExtra("image_url", mImageUrl);
        intent.putExtra("image_data", mImageData);
    }
}
