/*
 * Stand-in for ShareSDK's OnekeyShare share dialog, which no registry serves; only the members this
 * app calls. show() shows no dialog: it shares to the platform set with setPlatform (or the first
 * platform when none is set), binds that platform's account, and reports a completed share to the
 * callback on the main thread.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare {

	/** ShareSDK 中"分享"动作的编号 */
	private static final int ACTION_SHARE = 9;

	private int mNotificationIcon;
	private String mNotificationTitle;
	private String mTitle;
	private String mText;
	private String mVenueName;
	private String mVenueDescription;
	private double mLatitude;
	private double mLongitude;
	private boolean mSilent;
	private String mPlatform;
	private PlatformActionListener mCallback;

	public void setNotification(int icon, String title) {
		mNotificationIcon = icon;
		mNotificationTitle = title;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setVenueName(String venueName) {
		mVenueName = venueName;
	}

	public void setVenueDescription(String venueDescription) {
		mVenueDescription = venueDescription;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public void setSilent(boolean silent) {
		mSilent = silent;
	}

	public void setPlatform(String platform) {
		mPlatform = platform;
	}

	public void setCallback(PlatformActionListener callback) {
		mCallback = callback;
	}

	public void show(Context context) {
		Platform[] platforms = ShareSDK.getPlatformList(context);
		Platform target = platforms[0];
		if (mPlatform != null) {
			for (Platform platform : platforms) {
				if (platform.getName().equals(mPlatform)) {
					target = platform;
				}
			}
		}
		final Platform platform = target;
		final PlatformActionListener callback = mCallback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				platform.authorize();
				if (callback != null) {
					callback.onComplete(platform, ACTION_SHARE,
							new HashMap<String, Object>());
				}
			}
		});
	}
}
