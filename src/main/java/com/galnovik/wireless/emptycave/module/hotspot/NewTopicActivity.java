/*
 * Collects topic text and at most one picture, then posts them as a form and, on success, puts the
 * returned topic into the shared list. The camera and gallery buttons start external activities,
 * and onActivityResult keeps the returned image in mPicture, highlights the icon for the source
 * used and shows a preview. Save checks the text, compresses any picture to JPEG bytes and sends
 * the request. The reply goes to postTopicResult, the callback named in the request, which checks
 * it against postUrl before changing the list.
 */
package com.galnovik.wireless.emptycave.module.hotspot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.UrlSource;
import com.galnovik.wireless.emptycave.entity.Topic;
import com.galnovik.wireless.emptycave.entity.UserInfo;
import com.galnovik.wireless.emptycave.module.base.BaseActivity;
import com.galnovik.wireless.emptycave.module.main.HotFocusManager;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发布热聊话题：正文，可带一张拍照或从相册选的图片。成功后新话题排在热聊列表最前，
 * 以结果码 457 通知话题页刷新。
 */
public class NewTopicActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes that let onActivityResult tell which picker returned.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	/**
	 * URL of the last post request; postTopicResult treats a reply for any other URL as a network
	 * failure.
	 */
	private String postUrl;
	/**
	 * Latest picked image; each new pick replaces it, so a post carries at most one picture.
	 */
	private Bitmap mPicture;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_post);
		mQ.id(R.id.NavigateTitle).text("发布话题");
		mQ.id(R.id.Navigateleft).visibility(View.VISIBLE).clicked(this);
		mQ.id(R.id.Navigateright).background(R.drawable.post_save)
				.visibility(View.VISIBLE).clicked(this);
		mQ.id(R.id.post_camera).clicked(this);
		mQ.id(R.id.post_pic).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Navigateleft:
			finish();
			break;
		case R.id.post_camera:
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			break;
		case R.id.post_pic:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
			break;
		case R.id.Navigateright:
			String content = mQ.id(R.id.contentEdit).getText().toString();
			// Whitespace-only text is rejected, but the untrimmed text is what gets sent.
			if (TextUtils.isEmpty(content.trim())) {
				MakeToast("内容不能为空");
				break;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Content", content);
			params.put("CreateUserId", UserInfo.getInstance().getId());
			params.put("Type", 2);
			if (mPicture != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The JPEG is compressed at quality 80 into memory and sent as a byte array under
				// "Picture".
				mPicture.compress(Bitmap.CompressFormat.JPEG, 80, out);
				params.put("Picture", out.toByteArray());
			}
			postUrl = UrlSource.postTopicUrl();
			sendRequestWithDialog(postUrl, params, "postTopicResult");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns here, and any picture picked earlier stays in mPicture.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			if (requestCode == REQUEST_CAMERA) {
				// Without an output URI, the camera returns only a small thumbnail bitmap in the
				// "data" extra.
				mPicture = (Bitmap) data.getExtras().get("data");
				mQ.id(R.id.post_camera).image(R.drawable.post_camera_green);
				mQ.id(R.id.post_pic).image(R.drawable.post_pic);
			} else if (requestCode == REQUEST_GALLERY) {
				// 大图按比例缩小到边长约1024再上传
				Uri uri = data.getData();
				BitmapFactory.Options o = new BitmapFactory.Options();
				// The first pass reads only the size and allocates no pixels. The stream is opened
				// again below because this pass consumes it.
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, o);
				// Example: a 4000x3000 image gives 4000/1024 = 3, which the decoder rounds down to
				// the power of two 2, so about 2000x1500 is decoded. An 800-pixel image gives 0,
				// which is raised to 1 (full size).
				o.inSampleSize = Math.max(1, Math.max(o.outWidth, o.outHeight) / 1024);
				o.inJustDecodeBounds = false;
				mPicture = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, o);
				mQ.id(R.id.post_pic).image(R.drawable.post_pic_green);
				mQ.id(R.id.post_camera).image(R.drawable.post_camera);
			}
		} catch (Exception e) {
			// If decoding throws, mPicture keeps its previous value, and the preview below shows
			// that older image.
			e.printStackTrace();
		}
		if (mPicture != null) {
			mQ.id(R.id.post_picture).image(mPicture).visibility(View.VISIBLE);
		}
	}

	public void postTopicResult(String url, JSONObject result, AjaxStatus status) {
		// A missing reply and a reply for another URL both show the network toast.
		if (result != null && url.equals(postUrl)) {
			if (result.optInt("Code") == 1 && result.optJSONObject("Result") != null) {
				// addFirst places the new topic at the front of the list under key 1, so it is
				// shown first without reloading.
				HotFocusManager.mDataMap.get(1).addFirst(new Topic(result.optJSONObject("Result")));
				// The result code must be set before finish so the calling activity receives it.
				setResult(457);
				finish();
			} else {
				MakeToast("发布失败");
			}
		} else {
			MakeToast("网络不给力！");
		}
	}
}
