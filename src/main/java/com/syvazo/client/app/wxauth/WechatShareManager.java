/*
 * Builds WeChat share requests through the Tencent open SDK and sends them with one IWXAPI held by
 * a process-wide instance. Callers get the instance from getInstance, create a content object with
 * one of the getShareContent methods, then pass it with a scene constant to shareByWebchat.
 * shareByWebchat reads the content's share way and hands the content to the matching private
 * sender. That sender fills a WXMediaMessage, stamps a transaction string and calls sendReq.
 * Picture and webpage sends download their image from a URL on the calling thread. Picture,
 * webpage and video sends attach a 160 by 160 PNG thumbnail whenever their source bitmap is
 * obtained.
 */
package com.syvazo.client.app.wxauth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syvazo.client.app.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 微信分享类
 */
public class WechatShareManager {

	/**
	 * Scene values copied from the SDK request class; the one passed to shareByWebchat becomes
	 * req.scene, so TALK targets a chat session and FRENDS the timeline.
	 */
	public static final int WECHAT_SHARE_TYPE_TALK = SendMessageToWX.Req.WXSceneSession;
	public static final int WECHAT_SHARE_TYPE_FRENDS = SendMessageToWX.Req.WXSceneTimeline;
	public static final int WECHAT_SHARE_WAY_TEXT = 1;
	public static final int WECHAT_SHARE_WAY_PICTURE = 2;
	public static final int WECHAT_SHARE_WAY_WEBPAGE = 3;
	public static final int WECHAT_SHARE_WAY_VIDEO = 4;

	/**
	 * Non-static inner base of the four content kinds. Its private constructor is still reachable
	 * by the subclasses nested in this class. Because they are inner classes, each needs an
	 * enclosing manager, which the getShareContent methods supply.
	 */
	public abstract class ShareContent {
		private ShareContent() {
		}

		protected abstract String getContent();

		protected abstract String getPictureResource();

		protected abstract String getTitle();

		protected abstract String getURL();

		protected abstract int getShareWay();
	}

	public class ShareContentText extends ShareContent {
		private String content;

		public ShareContentText(String content) {
			this.content = content;
		}

		protected String getContent() {
			return this.content;
		}

		protected String getPictureResource() {
			return null;
		}

		protected String getTitle() {
			return null;
		}

		protected String getURL() {
			return null;
		}

		protected int getShareWay() {
			return WECHAT_SHARE_WAY_TEXT;
		}

	}

	public class ShareContentPicture extends ShareContent {
		private String pictureResource;

		public ShareContentPicture(String pictureResource) {
			this.pictureResource = pictureResource;
		}

		protected String getPictureResource() {
			return this.pictureResource;
		}

		protected String getContent() {
			return null;
		}

		protected String getTitle() {
			return null;
		}

		protected String getURL() {
			return null;
		}

		protected int getShareWay() {
			return WECHAT_SHARE_WAY_PICTURE;
		}

	}

	/**
	 * The only kind that fills every field. shareWebPage reads all four, and the picture path must
	 * not be null because shareWebPage calls equals on it.
	 */
	public class ShareContentWebpage extends ShareContent {
		private String content, title, url, pictureResource;

		public ShareContentWebpage(String title, String content, String url, String pictureResource) {
			this.title = title;
			this.content = content;
			this.url = url;
			this.pictureResource = pictureResource;
		}

		protected String getContent() {
			return this.content;
		}

		protected String getPictureResource() {
			return this.pictureResource;
		}

		protected String getTitle() {
			return this.title;
		}

		protected String getURL() {
			return this.url;
		}

		protected int getShareWay() {
			return WECHAT_SHARE_WAY_WEBPAGE;
		}
	}

	public class ShareContentVideo extends ShareContent {
		private String url;

		public ShareContentVideo(String url) {
			this.url = url;
		}

		protected String getContent() {
			return null;
		}

		protected String getPictureResource() {
			return null;
		}

		protected String getTitle() {
			return null;
		}

		protected String getURL() {
			return this.url;
		}

		protected int getShareWay() {
			return WECHAT_SHARE_WAY_VIDEO;
		}

	}

	private IWXAPI mWXApi;
	/**
	 * Edge length in pixels for thumbnails. createScaledBitmap forces both sides to this value, so
	 * an 800 by 600 image becomes 160 by 160 without keeping its aspect ratio.
	 */
	private static final int THUMB_SIZE = 160;
	private static WechatShareManager mInstance;
	private Context mContext;

	private ShareContent mShareContentText, mShareContentWebpage, mShareContentVideo, mShareContentPicture;

	private WechatShareManager(Context context) {
		this.mContext = context;
		initWechatShare(context);
	}

	/**
	 * Encodes the bitmap as PNG into memory. compress runs before the optional recycle because a
	 * recycled bitmap can't be read. When needRecycle is true, the caller must not touch bmp
	 * afterwards.
	 */
	private byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Makes a request id by appending the current epoch milliseconds to the type. For example,
	 * type "video" at 12345 ms gives "video12345", and a null type yields the digits alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Lazily creates the single instance. The context passed on the first call is kept, and
	 * contexts passed on later calls are ignored.
	 */
	public static WechatShareManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new WechatShareManager(context);
		}
		return mInstance;
	}

	private void initWechatShare(Context context) {
		if (mWXApi == null) {
			mWXApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
		}
		mWXApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * Downloads the image at the content's picture URL, wraps the full bitmap as the message's
	 * image object and attaches a scaled thumbnail. Any exception from URL parsing, download or
	 * decoding is caught, and the request is still sent with whatever fields were set before it,
	 * possibly none.
	 */
	private void sharePicture(ShareContent shareContent, int type) {
		String path = shareContent.getPictureResource();
		Bitmap bmp = null;
		WXImageObject imgObj = null;
		WXMediaMessage msg = new WXMediaMessage();
		try (InputStream stream = new URL(path).openStream()) {
			bmp = BitmapFactory.decodeStream(stream);
			imgObj = new WXImageObject(bmp);
			msg.mediaObject = imgObj;

			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			bmp.recycle();
			msg.thumbData = bmpToByteArray(thumbBmp, true); // 设置缩略图
		} catch (Exception e) {

		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("imgshareappdata");
		req.message = msg;
		req.scene = type;
		mWXApi.sendReq(req);
	}

	private void shareText(ShareContent shareContent, int type) {
		String text = shareContent.getContent();
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("textshare");
		req.message = msg;
		req.scene = type;
		mWXApi.sendReq(req);
	}

	/**
	 * Thumbnail comes from the bundled R.drawable.dialog_shape resource rather than from the
	 * network. Title and description are copied from the content, which a ShareContentVideo
	 * returns as null.
	 */
	private void shareVideo(ShareContent shareContent, int type) {
		WXVideoObject video = new WXVideoObject();
		video.videoUrl = shareContent.getURL();
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getContent();
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dialog_shape);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        req.scene = type;
        mWXApi.sendReq(req);
	}

	private void shareWebPage(ShareContent shareContent, int type) {
		WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.getURL();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getContent();
		String path = shareContent.getPictureResource();
		//传递默认网络地址
		if(path.equals(""))
    		path = "https://app.cloudshare.example/official/cloud/cloud.png";
		// Absolute https addresses also start with "http" and pass unchanged. A relative path such
		// as /img/a.png gets the fixed host prepended.
		if(!path.startsWith("http"))
			path = "https://app.cloudshare.example" + path;
        try (InputStream stream = new URL(path).openStream()) {
			Bitmap bmp = BitmapFactory.decodeStream(stream);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
			bmp.recycle();
			msg.thumbData = bmpToByteArray(thumbBmp, true); 
        }catch(Exception e) {
        	
        }
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = type;
        mWXApi.sendReq(req);
	}

	// 创建分享内容
	public ShareContent getShareContentPicture(String path) {
		mShareContentPicture = new ShareContentPicture(path);
		return mShareContentPicture;
	}

	public ShareContent getShareContentText(String content) {
		mShareContentText = new ShareContentText(content);
		return mShareContentText;
	}

	public ShareContent getShareContentVideo(String videoUrl) {
		mShareContentVideo = new ShareContentVideo(videoUrl);
		return mShareContentVideo;
	}

	public ShareContent getShareContentWebpage(String title, String content, String url, String picturePath) {
		mShareContentWebpage = new ShareContentWebpage(title, content, url, picturePath);
		return mShareContentWebpage;
	}

	/**
	 * Routes on the content's own share way rather than its Java class, so a way matching no case
	 * sends nothing. shareType is passed through unchanged as the request scene.
	 */
	public void shareByWebchat(ShareContent shareContent, int shareType) {
		int shareWay = shareContent.getShareWay();
		switch (shareWay) {
		case WECHAT_SHARE_WAY_TEXT:
			shareText(shareContent, shareType);
			break;
		case WECHAT_SHARE_WAY_PICTURE:
			sharePicture(shareContent, shareType);
			break;
		case WECHAT_SHARE_WAY_WEBPAGE:
			shareWebPage(shareContent, shareType);
			break;
		case WECHAT_SHARE_WAY_VIDEO:
			shareVideo(shareContent, shareType);
		}
	}
}
