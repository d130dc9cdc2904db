/*
 * Holds at most one MediaPlayer and a status value, and all control goes through the binder. play
 * releases any old player, prepares the new one asynchronously and starts it in onPrepared.
 * Completion, errors and a failed setDataSource all end in stop, which releases the player and
 * sends the end broadcast. pause and resume act only in their matching state, and position and
 * duration read 0 until playback has started.
 */
package com.galnovik.wireless.emptycave.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.galnovik.wireless.emptycave.consts.PlayStatus;

/**
 * 语音播放服务：每个 Activity 都绑定它，开始播放时广播 ACTION_AUTOVOICE_START，播完或停止时广播 ACTION_AUTOVOICE_END
 */
public class MusicService extends Service {

	private MediaPlayer mPlayer;
	/**
	 * Moves from Stop to Prepare to Playing, switches between Playing and Pause, and returns to
	 * Stop.
	 */
	private int mPlayStatu = PlayStatus.Stop;
	/**
	 * Keeps the last requested URL even after stop.
	 */
	private String mCurrentMusicUrl = "";
	private final ServiceBinder mBinder = new ServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Releases any player when the service ends, sending the end broadcast if one existed.
		mBinder.stop();
		super.onDestroy();
	}

	public class ServiceBinder extends Binder {

		/**
		 * 播放本地文件或网络地址；换掉正在播放的只释放原来的播放器，不广播 ACTION_AUTOVOICE_END
		 */
		public void play(String url) {
			if (mPlayer != null) {
				mPlayer.release();
			}
			mCurrentMusicUrl = url;
			mPlayer = new MediaPlayer();
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					mPlayStatu = PlayStatus.Playing;
					sendBroadcast(new Intent(PlayStatus.ACTION_AUTOVOICE_START));
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stop();
					// Returning true marks the error as handled, so the completion listener is not
					// called as well.
					return true;
				}
			});
			try {
				mPlayer.setDataSource(url);
				// While the status is Prepare, pause and resume do nothing and position and
				// duration read 0.
				mPlayStatu = PlayStatus.Prepare;
				mPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
				stop();
			}
		}

		public void stop() {
			// A second stop finds no player and sends no second end broadcast.
			if (mPlayer == null) {
				return;
			}
			mPlayer.release();
			mPlayer = null;
			mPlayStatu = PlayStatus.Stop;
			sendBroadcast(new Intent(PlayStatus.ACTION_AUTOVOICE_END));
		}

		public void pause() {
			if (mPlayStatu == PlayStatus.Playing) {
				mPlayer.pause();
				mPlayStatu = PlayStatus.Pause;
			}
		}

		public void resume() {
			if (mPlayStatu == PlayStatus.Pause) {
				mPlayer.start();
				mPlayStatu = PlayStatus.Playing;
			}
		}

		/** 已播放的毫秒数，未在播放或暂停时为 0 */
		public int getCurrentPosition() {
			return isStarted() ? mPlayer.getCurrentPosition() : 0;
		}

		/** 总毫秒数，未在播放或暂停时为 0 */
		public int getDuration() {
			return isStarted() ? mPlayer.getDuration() : 0;
		}

		private boolean isStarted() {
			return mPlayStatu == PlayStatus.Playing || mPlayStatu == PlayStatus.Pause;
		}

		public int getPlayStatu() {
			return mPlayStatu;
		}

		public String getCurrentMusicUrl() {
			return mCurrentMusicUrl;
		}
	}
}
