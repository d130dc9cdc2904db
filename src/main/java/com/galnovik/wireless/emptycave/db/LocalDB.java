/*
 * Keeps one shared SQLite handle to the app's Tour.db and offers typed reads and writes over it
 * for offline download records, scene areas and spots, images, voices, broadcast points and
 * collected statistics. Writers turn entity lists into SQL through DBConst and run each statement
 * on the shared handle one by one. Readers walk cursors row by row into entity objects, and
 * getSceneSpotByAreaId calls getIamgeListByIds and getVoiceListByIds for every spot row. create
 * must run once before getInstance returns a usable object, and both reopen the handle whenever it
 * is null or closed.
 */
package com.galnovik.wireless.emptycave.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galnovik.wireless.emptycave.consts.Const;
import com.galnovik.wireless.emptycave.entity.BroadcastSpot;
import com.galnovik.wireless.emptycave.entity.DataCollection;
import com.galnovik.wireless.emptycave.entity.Image;
import com.galnovik.wireless.emptycave.entity.OfflineData;
import com.galnovik.wireless.emptycave.entity.SceneArea;
import com.galnovik.wireless.emptycave.entity.SceneSpot;
import com.galnovik.wireless.emptycave.entity.Voice;
import com.galnovik.wireless.emptycave.util.DES;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 客户端数据库
 */
public class LocalDB {

	/**
	 * Static and public, so every caller and every instance shares this one connection; any code
	 * that closes it makes the next create or getInstance call reopen the file.
	 */
	public static SQLiteDatabase db;
	/**
	 * Set only inside create, so it stays null until create has run at least once.
	 */
	private static LocalDB sInstance = null;

	/**
	 * Opens or creates Tour.db under Const.APPPATH when the handle is missing or closed, then
	 * builds the single instance on first use and returns it.
	 */
	public static LocalDB create() {
		File file = new File(Const.APPPATH + "/" + "Tour.db");
		if (db == null || !db.isOpen()) {
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
		}
		if (sInstance == null) {
			sInstance = new LocalDB();
		}
		return sInstance;
	}

	/**
	 * Reopens the database just like create but never builds the instance, so it returns null if
	 * create has not yet been called.
	 */
	public static LocalDB getInstance() {

		File file = new File(Const.APPPATH + "/" + "Tour.db");
		if (db == null || !db.isOpen()) {
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
		}
		return sInstance;
	}

	// -------------------------------- 离线数据更新及获取---------------------------//
	/**
	 * 将listInit插入到离线数据管理表
	 */
	public void insertOfflineData(List<OfflineData> listInit) {
		// One SQL statement per record, built by DBConst.updateOfflineSql and run on its own, with
		// no shared transaction around the loop; an empty list writes nothing.
		for (OfflineData data : listInit) {
			String sql = DBConst.updateOfflineSql(data);
			db.execSQL(sql);
		}
	}

	/**
	 * Sets the download state of the single offline record whose data id matches, passing the id
	 * as a bound argument.
	 */
	public void updateDownLoadStatus(String data_id,int status) {
		ContentValues cv = new ContentValues();
		cv.put(DBConst.COLUMN_DATA_LOAD_STATE, status);
		StringBuilder whereClause = new StringBuilder()
				.append(DBConst.COLUMN_DATA_ID).append(" = ?");
		db.update(DBConst.TABLE_OFFLINE_DATA, cv, whereClause.toString(), new String[] { data_id });
	}
	
	/**
	 * Moves every offline record from one download state to another in a single update, for
	 * example turning all rows in state 1 into state 0, and leaves rows in other states alone.
	 */
	public void updateDownloadStatus(int fromState, int toState){
		ContentValues cv = new ContentValues();
		cv.put(DBConst.COLUMN_DATA_LOAD_STATE, toState);
		StringBuilder whereClause = new StringBuilder()
				.append(DBConst.COLUMN_DATA_LOAD_STATE).append(" = ")
				.append(fromState);
		db.update(DBConst.TABLE_OFFLINE_DATA, cv, whereClause.toString(), null);
	}
	/**
	 * 从数据库获取所有离线数据
	 * 
	 * @return 所有离线数据对象
	 */
	public List<OfflineData> getAllOfflineData() {

		List<OfflineData> listData = new ArrayList<OfflineData>();
		OfflineData data = null;
		// Only rows flagged as enabled are returned; disabled offline records never reach the
		// caller.
		String whereClause = new StringBuilder().append(DBConst.COLUMN_IS_ENABLE).append("= 1").toString();
		Cursor cursor = db.query(DBConst.TABLE_OFFLINE_DATA, null,
				whereClause, null, null, null, null);
		if (cursor != null) {
			// The loop runs only when the cursor has a first row, so an empty table yields an
			// empty list rather than null.
			boolean result = cursor.moveToFirst();
			while (result && !cursor.isAfterLast()) {
				data = new OfflineData();
				data.setmId(cursor.getString(cursor
						.getColumnIndex(DBConst.COLUMN_DATA_ID)));
				data.setmAddres(cursor.getString(cursor
						.getColumnIndex(DBConst.COLUMN_DATA_ADDRESS)));
				data.setmName(cursor.getString(cursor
						.getColumnIndex(DBConst.COLUMN_DATA_NAME)));
				data.setmSize(cursor.getFloat(cursor
						.getColumnIndex(DBConst.COLUMN_DATA_SIZE)));
				data.setmState(cursor.getInt(cursor
						.getColumnIndex(DBConst.COLUMN_DATA_LOAD_STATE)));
				data.setmCreateTime(cursor.getString(cursor
						.getColumnIndex(DBConst.COLUMN_DATA_CREATE_TIME)));
				listData.add(data);

				cursor.moveToNext();
			}
			cursor.close();
		}

		return listData;
	}

	/**
	 * 获取数据库中最大的更新时间
	 * 
	 * @param TableName
	 *            表名
	 * @param timeName
	 *            更新时间的列名
	 * @return 最大更新时间中的数字部分，没有时返回默认时间
	 */
	public String getMaxTimeSpot(String TableName, String timeName) {
		String timeStr = DBConst.DEFAULT_TIME;
		// The table and column names go straight into the SQL text, so both must be real
		// identifiers in this schema.
		String sqlStr = "select Max(" + timeName + ") from " + TableName;
		Cursor cursor = db.rawQuery(sqlStr, null);
		// MAX over an empty table gives one row holding NULL, which this check treats the same as
		// no row and keeps the default time.
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			timeStr = cursor.getString(0);
			// 去掉所有非数字字符
			Pattern p = Pattern.compile("\\D*", Pattern.DOTALL);
			Matcher m = p.matcher(timeStr);
			timeStr = m.replaceAll("");
		}
		if (cursor != null) {
			cursor.close();
		}
		// If the stored value had no digits at all the result is empty, and the default time is
		// used instead.
		if (TextUtils.isEmpty(timeStr)) {
			timeStr = DBConst.DEFAULT_TIME;
		}
		return timeStr;
	}

	// ------------------------------------------------------------------------//

	public void updateSceneData(List<SceneArea> listArea,
			List<SceneSpot> listSpot, List<Image> listImage) {
		// Writes areas first, then spots, then images, one statement each, with no transaction
		// grouping the three lists.
		String sql;
		for (SceneArea area : listArea) {
			sql = DBConst.updateSceneAreaSql(area);
			db.execSQL(sql);
		}
		for (SceneSpot spot : listSpot) {
			sql = DBConst.updateSceneSpotSql(spot);
			db.execSQL(sql);
		}
		for (Image image : listImage) {
			sql = DBConst.updateImageSql(image);
			db.execSQL(sql);
		}
	}

	// -------------------------------插入声音数据--------------------------//
	public void updateVoiceData(List<Voice> lisVoice,
			List<BroadcastSpot> mPointList) {
		// Voices are written before broadcast points, each statement built by DBConst and run
		// separately.
		String sql_voice;
		for (Voice voice : lisVoice) {
			sql_voice = DBConst.updateVoiceSql(voice);
			db.execSQL(sql_voice);
		}
		String sql_point;
		for (BroadcastSpot point : mPointList) {
			sql_point = DBConst.updatePointSql(point);
			db.execSQL(sql_point);
		}
	}

	// -----------------------------------获取数据库场景数据开始----------------------------------------//

	public SceneArea getSceneArea() {
		SceneArea area = null;
		// Reads only enabled areas and keeps just the first matching row, ignoring any others.
		String whereClause = new StringBuilder()
				.append(DBConst.COLUMN_AREA_IS_ENABLE).append(" = 1")
				.toString();
		Cursor cursor = db.query(DBConst.TABLE_SCENE_AREA, null, whereClause,
				null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				area = new SceneArea(cursor.getString(cursor
						.getColumnIndex(DBConst.COLUMN_AREA_DETAIL_MESSAGE)));
				area.setId(cursor.getString(cursor
						.getColumnIndex(DBConst.COLUMN_AREA_ID)));
				area.setImageIds(cursor.getString(cursor
						.getColumnIndex(DBConst.COLUMN_AREA_IMAGE_IDS)));
			}
			cursor.close();
		}
		// Never returns null; with no enabled area the caller gets an empty SceneArea.
		return area == null ? new SceneArea() : area;
	}

	public ArrayList<Image> getIamgeListByIds(String ids) {
		ArrayList<Image> listimage = new ArrayList<Image>();
		if (!TextUtils.isEmpty(ids)) {
			// A non-empty string always splits into at least one element, so the placeholder list
			// built below is never empty.
			String[] iamgeArray = ids.split(",");
			if (iamgeArray != null && iamgeArray.length > 0) {
				String inClause = "";
				// Builds one "?" per id so the ids are bound as arguments, for example "a,b,c"
				// gives "(?,?,?)" with the array as its values.
				for (int i = 0, size = iamgeArray.length; i < size; i++) {
					inClause += "?,";
				}
				if (!TextUtils.isEmpty(inClause)) {
					inClause = "(" + inClause.substring(0, inClause.length() - 1)
							+ ")";
				}
				String whereClause = new StringBuilder()
						.append(DBConst.COLUMN_IMAGE_ID).append(" in ")
						.append(inClause).toString();
				// Results come back ordered by rank, highest first, not in the order the ids were
				// given.
				Cursor cursor = db.query(DBConst.TABLE_IMAGE, null, whereClause,
						iamgeArray, null, null, DBConst.COLUMN_IMAGE_RANK + " desc");
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						Image image = new Image();
						image.setId(cursor.getString(cursor
								.getColumnIndex(DBConst.COLUMN_IMAGE_ID)));
						image.setName(cursor.getString(cursor
								.getColumnIndex(DBConst.COLUMN_IMAGE_NAME)));
						image.setUrl(cursor.getString(cursor
								.getColumnIndex(DBConst.COLUMN_IMAGE_URL)));
						image.setRank(cursor.getInt(cursor
								.getColumnIndex(DBConst.COLUMN_IMAGE_RANK)));
						listimage.add(image);
						cursor.moveToNext();
					}
					cursor.close();
				}
			}
		}
		return listimage;

	}

	public ArrayList<Voice> getVoiceListByIds(String ids) {

		ArrayList<Voice> voices = new ArrayList<Voice>();
		if (!TextUtils.isEmpty(ids)) {
			// Same placeholder scheme as the image lookup, for example two ids give "(?,?)"; no
			// ordering is applied to the results.
			String[] voiceIds = ids.split(",");
			if (voiceIds != null && voiceIds.length > 0) {
				String inClause = "";
				for (int i = 0, size = voiceIds.length; i < size; i++) {
					inClause += "?,";
				}
				if (!TextUtils.isEmpty(inClause)) {
					inClause = "(" + inClause.substring(0, inClause.length() - 1)
							+ ")";
				}
				String whereClause = new StringBuilder()
						.append(DBConst.COLUMN_VOICE_ID).append(" in ")
						.append(inClause).toString();
				Cursor cursor = db.query(DBConst.TABLE_VOICE, null,
						whereClause, voiceIds, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						Voice voice = new Voice(cursor.getString(cursor
								.getColumnIndex(DBConst.COLUMN_VOICE_ID)),
								cursor.getString(cursor
										.getColumnIndex(DBConst.COLUMN_VOICE_DETAIL_MESSAGE)));
						voices.add(voice);
						cursor.moveToNext();
					}
					cursor.close();
				}
			}
		}
		return voices;
	}

	/**
	 * Returns the enabled spots of one area, and for every spot row runs two further queries to
	 * fill its images and voices.
	 */
	public ArrayList<SceneSpot> getSceneSpotByAreaId(String id) {
		ArrayList<SceneSpot> listSpot = new ArrayList<SceneSpot>();
		String whereClause = new StringBuilder()
				.append(DBConst.COLUMN_SPOT_AREA_ID).append(" = ?")
				.append(" and ").append(DBConst.COLUMN_SPOT_IS_ENABLE)
				.append("=1").toString();
		Cursor cursor = db.query(DBConst.TABLE_SCENE_SPOT, null, whereClause,
				new String[] { String.valueOf(id) }, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SceneSpot sceneSpot = new SceneSpot(cursor.getString(cursor
						.getColumnIndex(DBConst.COLUMN_SPOT_DETAIL_MESSAGE)));
				sceneSpot.setId(cursor.getString(cursor
						.getColumnIndex(DBConst.COLUMN_SPOT_ID)));
				sceneSpot.setSecneAreaId(cursor.getString(cursor
						.getColumnIndex(DBConst.COLUMN_SPOT_AREA_ID)));
				sceneSpot.setImages(getIamgeListByIds(cursor.getString(cursor
						.getColumnIndex(DBConst.COLUMN_SPOT_IMAGE_IDS))));
				sceneSpot.setVoices(getVoiceListByIds(cursor.getString(cursor
						.getColumnIndex(DBConst.COLUMN_SPOT_VOICE_IDS))));
				// The raw comma-separated voice id string is kept next to the loaded voices, so
				// callers can pass it on to getBroadcastSpotsByVoiceIds.
				sceneSpot.setVoiceIds(cursor.getString(cursor
						.getColumnIndex(DBConst.COLUMN_SPOT_VOICE_IDS)));
				listSpot.add(sceneSpot);
				cursor.moveToNext();
			}
			cursor.close();

		}
		return listSpot;
	}
	/**
	 * 获取播放点数据
	 * @param idString 语音id集合，以逗号分隔
	 * @return 播放点集合
	 */
	public ArrayList<BroadcastSpot> getBroadcastSpotsByVoiceIds(String idString) {
		String whereClause = null;
		String[] whereArgs = null;
		// Splits the ids with no empty check first, and matches broadcast points by voice id
		// through bound "?" placeholders.
		String[] voiceIds = idString.split(",");
		if (voiceIds != null && voiceIds.length > 0) {
			String inClause = "";
			for (int i = 0, size = voiceIds.length; i < size; i++) {
				inClause += "?,";
			}
			if (!TextUtils.isEmpty(inClause)) {
				inClause = "(" + inClause.substring(0, inClause.length() - 1)
						+ ")";
			}
			whereClause = new StringBuilder()
					.append(DBConst.COLUMN_BROADCAST_VOICE_ID)
					.append(" in ").append(inClause).toString();
			whereArgs = voiceIds;
		}
		ArrayList<BroadcastSpot> points = new ArrayList<BroadcastSpot>();
		Cursor cursor = db.query(DBConst.TABLE_BROADCAST_SPOT, null,
				whereClause, whereArgs, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				BroadcastSpot point = new BroadcastSpot();
				try {
					// The coordinate column holds longitude before latitude, split on the literal
					// text "SEPARATOR", so "120.5SEPARATOR30.2" gives lon 120.5 and lat 30.2.
					point.setLat(Float
							.parseFloat(cursor
									.getString(
											cursor.getColumnIndex(DBConst.COLUMN_BROADCAST_COORDINATE))
									.split("SEPARATOR")[1].trim()));

					point.setLon(Float
							.parseFloat(cursor
									.getString(
											cursor.getColumnIndex(DBConst.COLUMN_BROADCAST_COORDINATE))
									.split("SEPARATOR")[0].trim()));
				} catch (Exception e) {

					// A missing, unparsable or one-part coordinate resets both values to zero
					// rather than skipping the row.
					point.setLat(0);
					point.setLon(0);
				}
				point.setId(cursor.getString(cursor
						.getColumnIndex(DBConst.COLUMN_BROADCAST_ID)));
				// Distance is stored as text and parsed here, and this parse sits outside the try
				// block.
				point.setDistance(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex(DBConst.COLUMN_BROADCAST_DISTANCE))));
				point.setAngle(cursor.getInt(cursor
						.getColumnIndex(DBConst.COLUMN_BROADCAST_ANGLE)));
				point.setVoiceId(cursor.getString(cursor
						.getColumnIndex(DBConst.COLUMN_BROADCAST_VOICE_ID)));
				points.add(point);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return points;
	}

	// -----------------------------------获取数据库场景数据结束----------------------------------------//
	//---------------------------------数据汇总---------------------------//
	public void insertCollectData(DataCollection collectData){
		// Each call adds a new row built by ContentValueClass from the given object.
		db.insert(DBConst.TABLE_DATA_COLLECTION, null, ContentValueClass.setDataCollection(collectData));
	}
	/**
	 * 清空数据汇总表
	 */
	public void clearDataCollect(){
		// Deletes every row in the collection table with no condition, typically once the summary
		// has been sent.
		db.delete(DBConst.TABLE_DATA_COLLECTION, null, null);
	}
	/**
	 * 获取汇总数据
	 */
	public String getCollectData(){
		// Type 1 and type 2 summaries are read separately, and either one may be missing.
		DataCollection dataPraiseCollect = DataCollection.getDataCollectionByType(db, 1);
		DataCollection dataCollect = DataCollection.getDataCollectionByType(db, 2);
		ArrayList<String> dataCollecList = new ArrayList<String>();
		if(dataPraiseCollect != null){
			// Each summary found is turned into a JSON string, and missing ones are skipped.
			dataCollecList.add(JSON.toJSONString(dataPraiseCollect));
		}
		if(dataCollect != null){
			dataCollecList.add(JSON.toJSONString(dataCollect));
		}
		// The list prints as "[json1, json2]", or "[]" when both are absent, and that whole text
		// is then passed to DES.encryptForDES.
		return DES.encryptForDES(dataCollecList.toString());
	}
	//---------------------------------数据汇总---------------------------//
}
