/*
 * Shares a bitmap to WeChat through its open SDK, choosing between two routes. When the installed
 * WeChat reports a support level at or above a fixed threshold and the device runs Android 11 or
 * later, the bitmap is saved as a JPEG on an IO thread. It is then exposed through a FileProvider
 * URI with read access granted to the WeChat package, and sent as an image path. Otherwise the
 * bitmap itself is placed in the message. getInstance keeps one shared instance bound to the first
 * Context it receives, and the share scene is passed through unchanged.
 */
package com.galvomex.daycarprotect.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.galvomex.daycarprotect.Global;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class WechatUtils {
	private Context context;
	private IWXAPI api;
	private static final int THUMB_SIZE = 800;
	private static WechatUtils wechatUtils;

	/**
	 * Creates the shared instance on first call; later calls return it and ignore their context
	 * argument.
	 */
	public static WechatUtils getInstance(Context context) {
		if (wechatUtils == null) {
			wechatUtils = new WechatUtils(context);
		}
		return wechatUtils;
	}

	public WechatUtils(Context context) {
		this.context = context;
		api = WXAPIFactory.createWXAPI(context, Global.APP_ID);
	}

	public void sendImageToWeiXin(Bitmap bmp, int shareType) {
		if (bmp == null) {
			return;
		}
		// Both checks must pass for the file route; for example, Android 10 with a new WeChat
		// still embeds the bitmap directly.
		if (checkVersionValid() && checkAndroidNotBelowR()) {
			sendImageToWeiXinOs11(bmp,shareType);
		} else {
			WXImageObject imageObject = new WXImageObject(bmp);
			WXMediaMessage msg = new WXMediaMessage(imageObject);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			req.scene = shareType;
			api.sendReq(req);
		}
	}

	private byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(bmp.getByteCount());
		bmp.copyPixelsToBuffer(byteBuffer);
		return byteBuffer.array();
	}

	public void sendImageToWeiXinOs11(Bitmap bmp, int shareType) {
		if (bmp == null) {
			return;
		}
		// Saving runs on the IO scheduler set inside bitmapSaveFile; the result comes back on the
		// main thread before the URI is built and the request is sent. Any error, including a
		// failed save, is only printed.
		bitmapSaveFile(context, bmp).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<File>() {
					@Override
					public void accept(File file) throws Exception {
						String fileUri = getFileUri(context, file);
						WXImageObject wxImageObject = new WXImageObject();
						// The path given here is a content URI string rather than a filesystem
						// path, so WeChat reads the image through the provider.
						wxImageObject.setImagePath(fileUri);
						WXMediaMessage wxMediaMessage = new WXMediaMessage(wxImageObject);

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.message = wxMediaMessage;
						req.scene = shareType;
						api.sendReq(req);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						throwable.printStackTrace();
					}
				});
	}

	public static Observable<File> bitmapSaveFile(Context context, Bitmap bitmap) {
		return Observable.create(new ObservableOnSubscribe<File>() {
			@Override
			public void subscribe(ObservableEmitter<File> emitter) throws Exception {
				// The millisecond timestamp gives each save its own name, for example img_
				// followed by the current millis and .jpg.
				String imgFileName = "img_" + System.currentTimeMillis() + ".jpg";
				File dir = new File(context.getExternalFilesDir(null), "shareData");
				// An existing shareData folder is emptied of plain files first, so only the newest
				// image stays; subdirectories are left in place.
				if (!dir.exists()) {
					dir.mkdirs();
				} else {
					File[] files = dir.listFiles();
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							//目录下的文件全部删除
							files[i].delete();
						}
					}
				}
				File imageFile = new File(dir, imgFileName);
				OutputStream outputStream = null;
				try {
					outputStream = new BufferedOutputStream(new FileOutputStream(imageFile));
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
					// Flushing before onNext makes sure the JPEG bytes have reached the file
					// before the subscriber reads it.
					outputStream.flush();
					emitter.onNext(imageFile);
					emitter.onComplete();
				} catch (IOException e) {
					// An IO failure goes to the subscriber's error consumer instead of emitting a
					// file.
					emitter.onError(e);
				} finally {
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
							Log.e("aaa", "Failed to close OutputStream.");
						}
					}
				}
			}
		}).subscribeOn(Schedulers.io());
	}

	public String getFileUri(Context context, File file) {
		// A missing file yields null, and that null becomes the image path.
		if (file == null || !file.exists()) {
			return null;
		}
		// The authority is the package name plus .wechatShare; getUriForFile throws
		// IllegalArgumentException unless a provider with that authority covers this directory.
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".wechatShare", file);
		// The grant is made explicitly because the URI is handed over through the SDK, not through
		// an Intent carrying the read flag.
		context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return uri.toString();
	}

	public boolean checkVersionValid() {
		// Compares WeChat's reported support level with a fixed threshold; lower levels fall back
		// to embedding the bitmap.
		return api.getWXAppSupportAPI() >= 654314752;
	}

	public boolean checkAndroidNotBelowR() {
		// R is API level 30, Android 11.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
	}
}
