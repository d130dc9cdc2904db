/*
 * Shared base for the app's screens: onCreate sets up a MyQuery, the image loader, a LocalDB
 * (except in LoadingActivity) and a binding to MusicService, and onDestroy undoes the binding and
 * frees the loader's temporary bitmap. Subclasses send network requests through sendRequest or
 * sendRequestWithDialog, naming a public method of this activity that receives the JSON reply.
 * checkVersion uses this to fetch app and hand-drawn map updates and to upload collected data. A
 * mClicked flag, set by synchronizeClick and cleared by unsynchronizeClick, blocks key, touch and
 * trackball input in between. Back on the main tab screen goes through a confirm dialog that ends
 * the process.
 */
package com.galnovik.wireless.emptycave.module.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.galnovik.wireless.emptycave.KApplication;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.UrlSource;
import com.galnovik.wireless.emptycave.consts.Const;
import com.galnovik.wireless.emptycave.db.LocalDB;
import com.galnovik.wireless.emptycave.module.main.MainTabActivity;
import com.galnovik.wireless.emptycave.service.MusicService;
import com.galnovik.wireless.emptycave.service.UpdateService;
import com.galnovik.wireless.emptycave.util.ImageLoader;
import com.galnovik.wireless.emptycave.util.Lg;
import com.galnovik.wireless.emptycave.util.NetWork;
import com.galnovik.wireless.emptycave.util.ZipFun;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {

	protected ProgressDialog loadDialog = null;
	/**
	 * Stays null in LoadingActivity, which is why exit checks it before closing the database.
	 */
	public LocalDB mDB = null;
	public MusicService.ServiceBinder mMusicService; 
	public MyQuery mQ;
	public ImageLoader mImageLoader;
	private boolean mClicked = false;
	/**
	 * True until the first onResume, which picks the left-push transition; every later resume uses
	 * the right-push pair.
	 */
	private boolean isFirst = true;
	public boolean isLatestVersion = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 
		super.onCreate(savedInstanceState);
		mQ = new MyQuery(this);
		// LoadingActivity gets no LocalDB here, so mDB stays null on that screen.
		if(!(this instanceof LoadingActivity)){
			
			mDB = LocalDB.create();
		}
		mImageLoader = new ImageLoader(mQ);
		Intent intentMusic = new Intent(this, MusicService.class);
		// Bound through the application context, so the unbind in onDestroy goes through the same
		// context.
		getApplicationContext().bindService(intentMusic, musicServiceConnection, BIND_AUTO_CREATE);
		
	}
	@Override
	protected void onResume() {
		if(isFirst){
			isFirst = false;
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		else{
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		if (musicServiceConnection != null)
			getApplicationContext().unbindService(musicServiceConnection);
		// Frees the loader's temporary bitmap once the activity is torn down.
		mImageLoader.recyleTempBitmap();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// On the main tab screen, back asks for confirmation through exit and the event is
		// consumed; elsewhere the activity finishes and the event still goes on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(this instanceof MainTabActivity){
				exit();
				return true;
			}
			else{
				finish();
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * One Toast shared by both toast helpers; reusing it lets a new message replace the text of
	 * the current toast instead of queueing another. Empty or null text is ignored.
	 */
	private Toast m_Toast; 
	public void MakeToast(String strToast){
		if(!TextUtils.isEmpty(strToast)){
			if(m_Toast == null)
				m_Toast = Toast.makeText(BaseActivity.this, "", Toast.LENGTH_SHORT);
			
			m_Toast.setText(strToast);
			m_Toast.setDuration(Toast.LENGTH_SHORT);
			
			m_Toast.show();
		}
	};
	/**
	 * Same as MakeToast with the long duration; because the instance is shared, the duration is
	 * set again on every call.
	 */
	protected void MakeToastLong(String strToast){
		if(!TextUtils.isEmpty(strToast)){
			if(m_Toast == null)
				m_Toast = Toast.makeText(BaseActivity.this, "", Toast.LENGTH_LONG);
			m_Toast.setText(strToast);
			m_Toast.setDuration(Toast.LENGTH_LONG);
			m_Toast.show();
		}
	};
	/**
	 * Shows the shared loading dialog and falls back to the default text when the message is
	 * empty. The message is applied only when the dialog is created, so a second call before
	 * dismissDialog keeps the old text.
	 */
	protected void showDialog(String message){
		if(TextUtils.isEmpty(message))
			message = "加载中……";
		if(loadDialog == null){
			loadDialog = new ProgressDialog(this);
			loadDialog.setMessage(message);
			loadDialog.setCancelable(true);
			loadDialog.setIndeterminate(true);
			loadDialog.setInverseBackgroundForced(false);
			loadDialog.setCanceledOnTouchOutside(false);			
		}
		loadDialog.show();		
	}
	
	/**
	 * Dropping the reference makes the next showDialog build a fresh dialog with its own message.
	 */
	protected void dismissDialog(){
		if(loadDialog != null){
			loadDialog.dismiss();	
			loadDialog = null;
		}
	}
	

	/**
	 * On connect, stores the music binder, keeping any existing one, and then calls the
	 * AfterMusicOn hook. On disconnect the binder is cleared, so users of mMusicService must
	 * handle null.
	 */
	protected ServiceConnection musicServiceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			mMusicService = null;
		}		
		public void onServiceConnected(ComponentName name, IBinder service) {
			if(mMusicService == null)
				mMusicService = (MusicService.ServiceBinder)service;
			Lg.d("wc","music start");			
			AfterMusicOn();			
		}
	};
	/**
	 * Empty hook run each time the music service connects; subclasses override it to use
	 * mMusicService.
	 */
	protected void AfterMusicOn() {};
	
	/**
	 * Builds a new indeterminate dialog for each request, so concurrent sendRequestWithDialog
	 * calls don't share one.
	 */
	private ProgressDialog makeProgressDialog() {
		ProgressDialog pd = new ProgressDialog(mQ.getContext());
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		pd.setInverseBackgroundForced(false);
		pd.setCanceledOnTouchOutside(false); 
		pd.setMessage("加载中……");
		
		return pd;
	}
	public Boolean getUserLoginState(){		
		return KApplication.s_preferences.getUserloginState();		
	}
	
	/**
	 * Sends a JSON request only when the network is available; otherwise it shows a toast. The
	 * reply is delivered on the UI thread to the public method of this activity named by callback,
	 * with the (String url, JSONObject json, AjaxStatus status) shape used by the response methods
	 * below. Null or empty params send no parameters.
	 */
	public <T> void sendRequest(String url, Map<String, Object> params,
			String callback) {
		if (NetWork.isNetEnable(this)) {
			AjaxCallback<T> cb = new AjaxCallback<T>();
			cb.url(url).type((Class<T>) JSONObject.class)
					.handler(this, callback);
			cb.uiCallback(true);
			cb.timeout(6000);
			
			if (params != null && params.size() != 0) {
				cb.params(params);
			}
			mQ.ajax(cb);
		} else {
			MakeToast("当前网络连接不可用");
		}
	}// 向服务器发送请求

	public <T> void sendRequestWithDialog(String url,
			Map<String, Object> params, String callback) {
		if (NetWork.isNetEnable(this)) {
			Dialog pd = makeProgressDialog();
			
			AjaxCallback<T> cb = new AjaxCallback<T>();
			cb.url(url).type((Class<T>) JSONObject.class)
					.handler(this, callback);
			cb.uiCallback(true);
			cb.timeout(6000);
			if (params != null && params.size() != 0) {
				cb.params(params);
			}
			// Attaching the dialog to the query shows it for the duration of this request.
			mQ.progress(pd).ajax(cb);
		} else {
			MakeToast("当前网络连接不可用");
		}
	}
	
	/**
	 * Fires three independent requests: the app version, the hand-drawn map packages, and an
	 * upload of the collected data from mDB. Their replies may arrive in any order.
	 */
	public void checkVersion() {
		sendRequest(UrlSource.getUpdateVersionUrl(), null,
				"updateVersionResponse");// 更新程序
		sendRequest(UrlSource.getUpdateHandMapUrl(), null,
				"updateHandMapResponse");// 更新手绘地图
		// 提交采集数据
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("Result", mDB.getCollectData());
		sendRequest(UrlSource.getDataCollectUrl(), param, "dataCollect");
	}
	public void checkVersionWithDialog() {
		// Uses the version reply handler that prompts on every call and reports a missing reply.
		sendRequestWithDialog(UrlSource.getUpdateVersionUrl(), null, "updateVersionResponseAlways");
	}
	/**
	 * For each Result entry whose VersionCode is above the stored map version, downloads the file
	 * named by Url under APPPATH, unzips it into APPPATH/Map/, and only then records that version.
	 * Downloads run in parallel and each stores its own version when it finishes. Any JSON error,
	 * such as a missing Result array, ends the loop for the remaining entries.
	 */
	public void updateHandMapResponse(String url, JSONObject json,
			AjaxStatus status) {
		if (json != null) {
			try {
				for(int i = 0; i < json.getJSONArray("Result").length() ; i++){
					// 1 下载更新文件到本地
					String urlString = json.getJSONArray("Result").getJSONObject(i)
							.optString("Url");
					final int version = json.getJSONArray("Result").getJSONObject(i).getInt("VersionCode");
					if(version > KApplication.s_preferences.gethandMapVersion()){
						File target = new File(Const.APPPATH + "/",
								urlString);
						// Entries whose path resolves outside APPPATH, for example through ..
						// segments, are skipped.
						if (!isInsideFolder(new File(Const.APPPATH + "/"), target)) {
							continue;
						}
						mQ.download(UrlSource.getServer() + "/"+urlString, target, new AjaxCallback<File>() {
							@Override
							public void callback(String url, File file,
									AjaxStatus status) {
								if (file != null) {
									ZipFun.unZip(file.getPath(),Const.APPPATH+"/Map/");
									KApplication.s_preferences.setHandMapVersion(version);
								}
							}
						});
					}
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
	}
	/**
	 * Compares canonical paths, with a trailing separator added to the base. Example: base /a/app
	 * becomes /a/app/, so /a/app/m.zip passes while /a/appdata/m.zip, which shares the prefix
	 * /a/app, fails.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}
	/**
	 * Offers the update only when the server VersionCode is above the installed versionCode, and
	 * only once per server version. The code is saved before the dialog is shown, so with
	 * installed 5, server 6 and stored 6 nothing appears. When the installed version is not older,
	 * isLatestVersion is set. Choosing update starts UpdateService with the download url and the
	 * app name resource id.
	 */
	public void updateVersionResponse(String url, JSONObject json,
			AjaxStatus status) {
		try {
			if (json != null) {
				int version = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionCode;
				if (version < json.optInt("VersionCode")) {
					final String downUrl = json.getString("Url");
					final AlertDialog.Builder alert = new AlertDialog.Builder(
							this);
					if (KApplication.s_preferences.getAppUpdateVersion() != json.optInt("VersionCode")) {
						KApplication.s_preferences.setAppUpdateVersion(json.optInt("VersionCode"));
						alert.setTitle("软件升级")
								.setMessage("发现新版本,建议立即更新使用.")
								.setPositiveButton("更新",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent updateIntent = new Intent(
														BaseActivity.this,
														UpdateService.class);
												updateIntent.putExtra("titleId",
														R.string.app_name);
												updateIntent.putExtra("url",
														downUrl);
												startService(updateIntent);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								alert.create().show();
					}
				} else {
					isLatestVersion = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	};
	
	/**
	 * Same comparison as updateVersionResponse but without the stored-version check, so the dialog
	 * appears on every call that finds a newer version; a null reply gives a toast.
	 */
	public void updateVersionResponseAlways(String url, JSONObject json,
			AjaxStatus status) {
		if (json != null) {
			try {
				int version = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionCode;
				if (version < json.optInt("VersionCode")) {
					final String downUrl = json.getString("Url");
					final AlertDialog.Builder alert = new AlertDialog.Builder(
							this);
					alert.setTitle("软件升级")
							.setMessage("发现新版本,建议立即更新使用.")
							.setPositiveButton("更新",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent updateIntent = new Intent(
													BaseActivity.this,
													UpdateService.class);
											updateIntent.putExtra("titleId",
													R.string.app_name);
											updateIntent.putExtra("url",
													downUrl);
											startService(updateIntent);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
					alert.create().show();
				} else {
					isLatestVersion = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			MakeToast("网络不给力！");
		}
	};
	;
	/**
	 * On confirmation, closes the database when this activity opened one, stops UpdateService and
	 * ends the whole process with System.exit.
	 */
	public void exit() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage("确认退出吗？");
		b.setTitle("退出");
		b.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mDB != null)
					LocalDB.db.close();
				Intent updateIntent = new Intent(
						BaseActivity.this,
						UpdateService.class);
				stopService(updateIntent);
				dialog.dismiss();
				System.exit(0);
			}
		});
		b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.create().show();
	}
	/**
	 * Key, touch and trackball dispatch all return false while mClicked is set, so input is
	 * dropped between synchronizeClick and the reset.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(mClicked){
			return false;
		}		
		return  super.dispatchKeyEvent(event);
	}
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return super.dispatchPopulateAccessibilityEvent(event);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(mClicked){			
			return false;
		}		
		return  super.dispatchTouchEvent(ev);
	}
	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		if(mClicked){			
			return false;
		}		
		return  super.dispatchTrackballEvent(ev);
	}
	/**
	 * Clears mClicked when a message arrives; returning false still lets the Handler's own
	 * handleMessage run.
	 */
	private Handler mClickHandler = new Handler(new Handler.Callback() {		
		@Override
		public boolean handleMessage(Message msg) {
			mClicked = false;
			return false;
		}
	});
	public void synchronizeClick(){
		mClicked = true;
	}
	public void unsynchronizeClick(){
		// Clears the flag through the handler rather than directly, so the reset runs on a later
		// pass of the main looper, after the current message has finished.
		mClickHandler.sendEmptyMessage(0);
	}
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	};

}
