/*
 * Lists offline data packages and drives their download and unzip. On creation it requests a URL
 * built from the newest create time already in the local table, and getOfflineResult stores the
 * returned items; initContent then loads every stored row into the list and creates one
 * RangeDownloader per row, indexed by list position. The downloaders report through one Handler
 * whose messages carry that position in arg1, so the row list, the downloader list and the adapter
 * must keep the same order. Rows start at state 0, are 2 while downloading, 1 after a tap pauses
 * them, 9 after a finished download, 8 while unzipping and 3 after unzip end.
 */
package com.galnovik.wireless.emptycave.module.more;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.UrlSource;
import com.galnovik.wireless.emptycave.consts.DownloadStatus;
import com.galnovik.wireless.emptycave.db.DBConst;
import com.galnovik.wireless.emptycave.entity.OfflineData;
import com.galnovik.wireless.emptycave.module.base.BaseActivity;
import com.galnovik.wireless.emptycave.util.NetWork;
import com.galnovik.wireless.emptycave.util.RangeDownloader;
import com.galnovik.wireless.emptycave.util.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineDownloadActivity extends BaseActivity  implements View.OnClickListener, AdapterView.OnItemClickListener{

	private ListView mOfflineDownloadList;
	private Handler mHandler = null;
	private List<OfflineData> mOfflineData = new ArrayList<OfflineData>();
	private DataListAdapter mAdapter = null;
	/**
	 * Holds one downloader per row, added in row order in initContent; get(position) relies on
	 * that alignment.
	 */
	private List<RangeDownloader> mOfflineDataLoader = new ArrayList<RangeDownloader>();
	private SharedPreferences mSharedPreferences;
	/**
	 * While true, dispatchTouchEvent and dispatchTrackballEvent drop every event; onItemClick sets
	 * it at its end and the message posted by unsynchronizeClick clears it.
	 */
	private boolean mClickable;
	private String downloadUrl = "";
	// 下载中滚出屏幕的行的进度写到这一行上（不显示），免得每条进度消息都新建一行
	private View mOffscreenRow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_download_list);

		// The URL is built from the newest create time stored in the offline table and kept in a
		// field so getOfflineResult can recognise its own response.
		downloadUrl = UrlSource.getOfflineDataUrl(mDB.getMaxTimeSpot(DBConst.TABLE_OFFLINE_DATA, DBConst.COLUMN_DATA_CREATE_TIME));
		sendRequestWithDialog(downloadUrl, null, "getOfflineResult");

		initViews();
	}

	/**
	 * 获取离线包数据回调
	 * @param url
	 * @param result
	 * @param status
	 */
	public void getOfflineResult(String url, JSONObject result, AjaxStatus status){
		// Any non-null result reaches initContent, even when the URL does not match, so the list
		// is built from whatever the database already holds; a null result only toasts and the
		// list never gets an adapter.
		if(result != null){
			if(url.equals(downloadUrl)){
				JSONArray dataArray = result.optJSONArray("Result");
				
				List<OfflineData> dataList = new ArrayList<OfflineData>();
				if(dataArray != null){
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject obj = dataArray.optJSONObject(i);
						if(obj != null){
							OfflineData data = new OfflineData();
							data.setmId(obj.optString("Id"));
							data.setmName(obj.optString("ResourceName"));
							data.setmAddres(obj.optString("DownloadUrl"));
							data.setmSize(obj.optDouble("Size"));
							// Every fetched item starts at state 0, which a tap turns into a
							// download.
							data.setmState(0);
							data.setmCreateTime(obj.optString("CreateTime"));
							data.setIsEnable(obj.optInt("IsEnable"));
							dataList.add(data);
						}
					}
					// Runs only when the Result array exists; an empty array still inserts an
					// empty list.
					mDB.insertOfflineData(dataList);
				}
			}
			
			initContent();
			
		} else {
			MakeToast("网络不给力！");
		}
	}
	
	private void initViews(){
		mQ.id(R.id.Navigateleft).visibility(View.VISIBLE).clicked(this);
		mQ.id(R.id.NavigateTitle).text(R.string.offline_title);
		mOfflineDownloadList = (ListView)findViewById(R.id.lv_offline_download);
		
	}
	
	/**
	 * The Handler must exist before the loop below, since each RangeDownloader is created with it,
	 * the shared preferences and its row index.
	 */
	private void initContent(){
		mOfflineData = mDB.getAllOfflineData();
		mSharedPreferences = getSharedPreferences("offline_prefs", Context.MODE_PRIVATE);
		mAdapter = new DataListAdapter(OfflineDownloadActivity.this, mOfflineData);
		mOfflineDownloadList.setAdapter(mAdapter);
		mOfflineDownloadList.setOnItemClickListener(OfflineDownloadActivity.this);
		
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// arg1 is the list position and arg2 the progress value. For MESSAGE_UNZIP_END, obj holds the
				// path of the file that gets deleted. A row off screen is written to one reused row
				// that is not shown; the adapter shows its state once it scrolls into view.
				View v = mOfflineDownloadList.getChildAt(msg.arg1 - mOfflineDownloadList.getFirstVisiblePosition());
				// getChildAt returns null for an index outside the visible children; for example,
				// position 12 with first visible 5 looks up child 7, while position 2 gives index
				// -3 and so null.
				if (v == null) {
					mOffscreenRow = mAdapter.getView(msg.arg1, mOffscreenRow, mOfflineDownloadList);
					v = mOffscreenRow;
				}
				TextView tv = (TextView)v.findViewById(R.id.tv_downloadinfo_progress);
				ProgressBar progressBar= (ProgressBar)v.findViewById(R.id.offline_progress_bar);
				// Progress in arg2 is drawn against the item size truncated to int; a size of
				// 2048.7 gives a maximum of 2048.
				progressBar.setMax((int)mOfflineData.get(msg.arg1).getmSize());
				ImageView iv = (ImageView)v.findViewById(R.id.iv_downloadinfo_down);
				switch (msg.what) {
				case DownloadStatus.MESSAGE_UPDATE_DOWNLOAD_PROGRESS:
					// Progress messages change only the row's views and its in-memory state; the
					// database keeps its earlier state until a pause, a finish or onDestroy.
					mOfflineData.get(msg.arg1).setmState(2);
					tv.setText(R.string.offline_states_downloading);
					progressBar.setProgress(msg.arg2);
					progressBar.setVisibility(View.VISIBLE);
					break;
				case DownloadStatus.MESSAGE_DOWNLOAD_FINISH:
					// The row and the database both get state 9. A later tap on state 9 starts
					// unZipFile and shows 8.
					mOfflineData.get(msg.arg1).setmState(9);
					mDB.updateDownLoadStatus(mOfflineData.get(msg.arg1).getmId(), 9);
					tv.setText(getString(R.string.offline_states_down_over));
					iv.setBackgroundResource(R.drawable.btn_downloading);
					break;
				case DownloadStatus.MESSAGE_UNZIP_END:
					// State 3 is stored, the list is redrawn, and the path in obj is deleted; obj
					// must be non-null here or toString throws.
					mOfflineData.get(msg.arg1).setmState(3);
					mDB.updateDownLoadStatus(mOfflineData.get(msg.arg1).getmId(), 3);
					mAdapter.notifyDataSetChanged();
					File file = new File(msg.obj.toString());
					file.delete();
					break;
				case DownloadStatus.MESSAGE_UNZIP_START:
					mOfflineData.get(msg.arg1).setmState(8);
					mAdapter.notifyDataSetChanged();
					break;
				// Errors only show a toast and leave the row's state as it was, so a failed
				// download stays at 2 and a later tap pauses it.
				case DownloadStatus.MESSAGE_UNZIP_ERROR:
					MakeToast(getString(R.string.offline_states_unzip_error));
					break;
				case DownloadStatus.MESSAGE_DOWNLOAD_ERROR:
					MakeToast(getString(R.string.offline_states_down_error));
					break;
				case DownloadStatus.MESSAGE_DOWNLOAD_START:
					mOfflineData.get(msg.arg1).setmState(2);
					tv.setText(R.string.offline_states_downloading);
					progressBar.setProgress(msg.arg2);
					progressBar.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				// Returning false lets the Handler's own handleMessage run as well, which does
				// nothing by default.
				return false;
			}
		});
		
		for (int i = 0; i < mOfflineData.size(); i++) {
			mOfflineDataLoader.add(new RangeDownloader(mHandler, 
					mSharedPreferences, i));
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Posts the message that will clear mClickable; because synchronizeClick sets it at the
		// end, events are dropped from the end of this tap until that message is handled.
		unsynchronizeClick();
		OfflineData data = mOfflineData.get(position);
		if(NetWork.isNetEnable(this)){
			switch (data.getmState()) {
				case 0:
						// Without Wi-Fi the tap only adds a suggestion toast and still starts the
						// download.
						if(!NetWork.isWifiEnable(this)){
							MakeToast(getString(R.string.suggest_network_wifi));
						}
						data.setmState(2);
						mAdapter.notifyDataSetChanged();
						mOfflineDataLoader.get(position).download(data.getmAddres(), data.getmName());
					break;
				// A paused row resumes through the same download call; the database keeps state 1
				// until the download finishes or is paused again.
				case 1:
						data.setmState(2);
						mAdapter.notifyDataSetChanged();
						mOfflineDataLoader.get(position).download(data.getmAddres(), data.getmName());
					break;
				case 2:
						mDB.updateDownLoadStatus(data.getmId(), 1);
						data.setmState(1);
						mAdapter.notifyDataSetChanged();
						mOfflineDataLoader.get(position).cancel();
					break;
				case 9:
						data.setmState(8);
						mAdapter.notifyDataSetChanged();
						mOfflineDataLoader.get(position).unZipFile(data.getmAddres(), data.getmName());
					break;
				// Taps on rows in states 3 and 8 change nothing.
				default:
					break;
			}
		} else {
			// With no network no tap changes state, so even a running download cannot be paused.
			MakeToast(getString(R.string.network_error));
		}	
		synchronizeClick();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.Navigateleft:
				this.finish();
				break;

			default:
				break;
		}
	}
	
	class DataListAdapter extends BaseAdapter{

		private Context context;
		private List<OfflineData> mDataInfo = new ArrayList<OfflineData>();
		public DataListAdapter(Context icontext,List<OfflineData> ilist) {
			this.context = icontext;
			mDataInfo = ilist;
		}
		@Override
		public int getCount() {
			
			// Counts the list passed in, which initContent makes the same object as mOfflineData,
			// so changes the handler makes to rows appear after notifyDataSetChanged.
			return mDataInfo.size();
		}

		@Override
		public Object getItem(int position) {
			
			return mDataInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			OfflineData data = mDataInfo.get(position);
			
			// Recycled rows keep views from their previous use, so the icon is shown again and each
			// state below sets its own text and icon.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.offline_download_item, null);
			}
			
			TextView tvName = (TextView)convertView.findViewById(R.id.tv_downloadinfo_name);
			tvName.setText(mDataInfo.get(position).getmName());
			
			TextView tvSize = (TextView)convertView.findViewById(R.id.tv_downloadinfo_size);
			tvSize.setText((TextUtil.getFileSizeText(mDataInfo.get(position).getmSize())));
			
			TextView tvStatu = (TextView)convertView.findViewById(R.id.tv_downloadinfo_progress);
			ImageView iv = (ImageView)convertView.findViewById(R.id.iv_downloadinfo_down);
			
			ProgressBar progressBar= (ProgressBar)convertView.findViewById(R.id.offline_progress_bar);
			// Uses the same truncated size maximum as the handler, so a redrawn row keeps the
			// scale of the progress updates.
			progressBar.setMax((int)mDataInfo.get(position).getmSize());
			iv.setVisibility(View.VISIBLE);
			switch (data.getmState()) {
			case 0:
					tvStatu.setText(R.string.offline_states_undown);
					iv.setBackgroundResource(R.drawable.btn_download);
				break;
			case 2:
					tvStatu.setText(R.string.offline_states_downloading);
					iv.setBackgroundResource(R.drawable.btn_downloading);
					progressBar.setVisibility(View.VISIBLE);
				break;
			case 1:
					tvStatu.setText(R.string.offline_states_pause);
					iv.setBackgroundResource(R.drawable.btn_download);
				break;
			case 9:
				tvStatu.setText(R.string.offline_states_pause);
				break;
			case 8:
				tvStatu.setText(R.string.offline_states_unziping);
				iv.setBackgroundResource(R.drawable.btn_downloading);
				break;
			case 3:
				tvStatu.setText(R.string.offline_states_over);
				iv.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
			
			return convertView;
		}
		
	}

	@Override
    public void synchronizeClick(){
        mClickable = true;
    }

    @Override
    public void unsynchronizeClick(){
        // Only posts to mClickHandler; the flag is cleared later, when that message is handled.
        mClickHandler.sendEmptyMessage(0);
    }

	/**
     * 重置点击锁定状态
     */
    private Handler mClickHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
        	mClickable = false;
			return false;
		}
	});

	    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While mClickable is true the event is dropped and reported as unhandled.
        return mClickable ? false : super.dispatchTouchEvent(ev);
    }

	    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return mClickable ? false : super.dispatchTrackballEvent(ev);
    }

	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	// On exit a running download is saved as 1 and cancelled, and an unzip in progress is
	    	// saved as 9, so on the next visit a tap on that row starts the unzip again.
	    	for (int i = 0; i < mOfflineData.size(); i++) {
					
				if(mOfflineData.get(i).getmState() == 2){
					mDB.updateDownLoadStatus(mOfflineData.get(i).getmId(), 1);
					mOfflineDataLoader.get(i).cancel();
				}  
				if(mOfflineData.get(i).getmState() == 8){
	    			mDB.updateDownLoadStatus(mOfflineData.get(i).getmId(), 9);
	    			mOfflineDataLoader.get(i).cancel();
	    		}
			}
	    	
	    }

}
