/*
 * Shows a play bar for one audio item with a relative url and drives the MusicService binder held
 * by the hosting activity. setMusic must be called first: it stores the activity and url and
 * starts a 500 ms main-thread loop that redraws the button, seek bar and times from the service. A
 * click starts, pauses or resumes playback depending on whether the service's current track is
 * this url and on its status.
 */
package com.galnovik.wireless.emptycave.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.UrlSource;
import com.galnovik.wireless.emptycave.consts.Const;
import com.galnovik.wireless.emptycave.consts.PlayStatus;
import com.galnovik.wireless.emptycave.module.base.BaseActivity;
import com.galnovik.wireless.emptycave.service.MusicService;

import java.io.File;
import java.util.Locale;

/**
 * 语音播放条：播放/暂停按钮、进度条、已播放时间和总时间，经由 Activity 绑定的 MusicService 播放
 */
public class PlayMusicView extends LinearLayout implements View.OnClickListener {

	private BaseActivity mActivity;
	// 语音的相对地址
	private String mUrl;
	private ImageView mPlayBtn;
	private SeekBar mSeekBar;
	private TextView mCurrentTime;
	private TextView mTotalTime;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// 每半秒刷新一次按钮、进度和时间
	private final Runnable mUpdater = new Runnable() {
		@Override
		public void run() {
			update();
			mHandler.postDelayed(this, 500);
		}
	};

	public PlayMusicView(Context context) {
		this(context, null);
	}

	public PlayMusicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		inflate(context, R.layout.music_layout, this);
		mPlayBtn = (ImageView) findViewById(R.id.b1);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		mCurrentTime = (TextView) findViewById(R.id.music_current_time);
		mTotalTime = (TextView) findViewById(R.id.music_total_time);
		mPlayBtn.setOnClickListener(this);
	}

	/** 设置要播放的语音（相对地址），已下载到本地的优先播放本地文件 */
	public void setMusic(BaseActivity activity, String url) {
		mActivity = activity;
		mUrl = url;
		// Removing the callback before posting stops repeated setMusic calls from running more
		// than one refresh loop.
		mHandler.removeCallbacks(mUpdater);
		mHandler.post(mUpdater);
	}

	/** 页面关闭时停止播放本条语音 */
	public void release(String url) {
		mHandler.removeCallbacks(mUpdater);
		if (isCurrent(url))
			mActivity.mMusicService.stop();
	}

	@Override
	public void onClick(View v) {
		if (mActivity == null || mActivity.mMusicService == null)
			return;
		MusicService.ServiceBinder service = mActivity.mMusicService;
		// If another track is current or nothing is playing, this url starts afresh. The local
		// copy under Const.APPPATH is used when it exists, otherwise the server url.
		if (!isCurrent(mUrl) || service.getPlayStatu() == PlayStatus.Stop) {
			File file = new File(Const.APPPATH + mUrl);
			service.play(file.exists() ? file.getPath() : UrlSource.getServer()
					+ "/" + mUrl);
		} else if (service.getPlayStatu() == PlayStatus.Playing) {
			service.pause();
		} else if (service.getPlayStatu() == PlayStatus.Pause) {
			service.resume();
		}
		// Redraws at once rather than waiting up to 500 ms for the next loop tick.
		update();
	}

	/** 正在播放（或暂停）的是否为这条语音 */
	private boolean isCurrent(String url) {
		return mActivity != null && mActivity.mMusicService != null && url != null
				&& mActivity.mMusicService.getCurrentMusicUrl().endsWith(url);
	}

	private void update() {
		MusicService.ServiceBinder service = mActivity.mMusicService;
		// A stopped service shows the play button and zero times even when its current url is this
		// one.
		boolean mine = isCurrent(mUrl) && service.getPlayStatu() != PlayStatus.Stop;
		mPlayBtn.setImageResource(mine && service.getPlayStatu() == PlayStatus.Playing ? R.drawable.btn_pause
				: R.drawable.btn_play);
		int position = mine ? service.getCurrentPosition() : 0;
		int duration = mine ? service.getDuration() : 0;
		// Keeping the max at least 1 keeps it positive while the duration is 0.
		mSeekBar.setMax(Math.max(duration, 1));
		mSeekBar.setProgress(position);
		mCurrentTime.setText(formatTime(position));
		mTotalTime.setText(formatTime(duration));
	}

	/** 毫秒转为 分:秒，如 75000 为 01:15 */
	private static String formatTime(int ms) {
		// Minutes do not wrap at 60; for example, 3725000 ms gives 62:05.
		int seconds = ms / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
