/*
 * Names the tables and columns of the local database and builds the SQLite REPLACE statements that
 * each write one entity row. Each update…Sql method reads the entity's getters, wraps text values
 * in single quotes after escape doubles any quote inside them, and writes numeric values unquoted.
 * The column constants are public and read at call time, so reassigning one changes the generated
 * SQL. The table names inside the statements are literal, however, and ignore the TABLE_
 * constants. Several tables reuse the same column names, such as id, is_enable and update_time.
 */
package com.galnovik.wireless.emptycave.db;

import com.galnovik.wireless.emptycave.entity.BroadcastSpot;
import com.galnovik.wireless.emptycave.entity.Image;
import com.galnovik.wireless.emptycave.entity.OfflineData;
import com.galnovik.wireless.emptycave.entity.SceneArea;
import com.galnovik.wireless.emptycave.entity.SceneSpot;
import com.galnovik.wireless.emptycave.entity.Voice;

public class DBConst {
  /**
   * 版本表
   */
  public static String TABLE_VERSION = "version";
  public static String COLUMN_VERSION_ID = "version_id";

  public static String DEFAULT_TIME = "20121001000000";

  /**
   * 离线数据表
   */
  public static String TABLE_OFFLINE_DATA = "offline_data";
  public static String COLUMN_DATA_ID = "data_id";
  public static String COLUMN_DATA_NAME = "data_name";
  public static String COLUMN_DATA_ADDRESS = "data_address";
  public static String COLUMN_DATA_SIZE = "data_size";
  public static String COLUMN_IS_ENABLE = "is_enable";
  public static String COLUMN_DATA_LOAD_STATE = "data_load_state";
  public static String COLUMN_DATA_CREATE_TIME = "data_create_time";

  /**
   * 景区表
   */
  public static String TABLE_SCENE_AREA = "scene_area";
  public static String COLUMN_AREA_ID = "id";
  public static String COLUMN_AREA_IMAGE_IDS = "image_ids";
  public static String COLUMN_AREA_IS_ENABLE = "is_enable";
  public static String COLUMN_AREA_UPDATE_TIME = "update_time";
  public static String COLUMN_AREA_DETAIL_MESSAGE = "detail_message";

  /**
   * 转义SQL字符串中的单引号
   */
  private static String escape(Object value) {
    // String.valueOf turns any value into text, so a null field becomes the text null. Each single
    // quote is doubled, so O'Neil becomes O''Neil and stays inside its SQL string literal.
    return String.valueOf(value).replace("'", "''");
  }

  public static String updateSceneAreaSql(SceneArea sceneArea) {
    // REPLACE INTO deletes any row that conflicts on a unique or primary key and inserts this one,
    // so with such a key on id, repeating the call for the same id overwrites the row. The values
    // must follow the column list's order: id, image_ids, is_enable, update_time, detail_message.
    return "REPLACE INTO scene_area(" + COLUMN_AREA_ID
        + "," + COLUMN_AREA_IMAGE_IDS + "," + COLUMN_AREA_IS_ENABLE + ","
        + COLUMN_AREA_UPDATE_TIME + "," + COLUMN_AREA_DETAIL_MESSAGE
        + ") VALUES ('" + escape(sceneArea.getId()) + "','" + escape(sceneArea.getImageIds())
        + "'," + sceneArea.getIsEnable() + ",'" + escape(sceneArea.getUpdateTime())
        + "','" + escape(sceneArea.getDetailMessage()) + "');";
  }

  /**
   * 景点表
   */
  public static String TABLE_SCENE_SPOT = "scene_spot";
  public static String COLUMN_SPOT_ID = "id";
  public static String COLUMN_SPOT_IMAGE_IDS = "image_ids";
  public static String COLUMN_SPOT_VOICE_IDS = "voice_ids";
  public static String COLUMN_SPOT_IS_ENABLE = "is_enable";
  public static String COLUMN_SPOT_UPDATE_TIME = "update_time";
  public static String COLUMN_SPOT_DETAIL_MESSAGE = "detail_message";
  public static String COLUMN_SPOT_AREA_ID = "scene_area_id";
  public static String COLUMN_SPOT_COLLECTION_TYPE_ID = "collection_type_id";
  public static String COLUMN_SPOT_COLLECTION_COUNT = "collection_count";
  public static String COLUMN_SPOT_RANK = "rank";

  public static String updateSceneSpotSql(SceneSpot sceneSpot) {
    // Ten columns and ten values in the same order. The enable flag, collection type, collection
    // count and rank are written unquoted, so their getters must yield numbers for the statement
    // to parse.
    return "REPLACE INTO scene_spot(" + COLUMN_SPOT_ID
        + "," + COLUMN_SPOT_IMAGE_IDS + "," + COLUMN_SPOT_VOICE_IDS + ","
        + COLUMN_SPOT_IS_ENABLE + "," + COLUMN_SPOT_UPDATE_TIME + ","
        + COLUMN_SPOT_DETAIL_MESSAGE + "," + COLUMN_SPOT_AREA_ID + ","
        + COLUMN_SPOT_COLLECTION_TYPE_ID + "," + COLUMN_SPOT_COLLECTION_COUNT
        + "," + COLUMN_SPOT_RANK + ") VALUES ('" + escape(sceneSpot.getId()) + "','"
        + escape(sceneSpot.getImageIds()) + "','" + escape(sceneSpot.getVoiceIds()) + "',"
        + sceneSpot.getIsEnable() + ",'" + escape(sceneSpot.getUpdateTime()) + "','"
        + escape(sceneSpot.getDetailMessage()) + "','" + escape(sceneSpot.getSecneAreaId())
        + "'," + sceneSpot.getCollectionTypeId() + ","
        + sceneSpot.getCollectionCount() + "," + sceneSpot.getRank() + ");";
  }

  /**
   * 图片表
   */
  public static String TABLE_IMAGE = "image";
  public static String COLUMN_IMAGE_ID = "id";
  public static String COLUMN_IMAGE_NAME = "name";
  public static String COLUMN_IMAGE_URL = "url";
  public static String COLUMN_IMAGE_RANK = "rank";

  public static String updateImageSql(Image image) {
    // Columns are listed as id, name, rank, url, not in the order of the constants above, and the
    // values follow that same order; rank is written inside quotes.
    return "REPLACE INTO image(" + COLUMN_IMAGE_ID + ","
        + COLUMN_IMAGE_NAME + "," + COLUMN_IMAGE_RANK + "," + COLUMN_IMAGE_URL
        + ") VALUES ('" + escape(image.getId()) + "','" + escape(image.getName()) + "','"
        + image.getRank() + "','" + escape(image.getUrl()) + "');";
  }

  /**
   * 语音表
   */
  public static String TABLE_VOICE = "voice";
  public static String COLUMN_VOICE_ID = "id";
  public static String COLUMN_VOICE_UPDATE_TIME = "update_time";
  public static String COLUMN_VOICE_DETAIL_MESSAGE = "detail_message";

  public static String updateVoiceSql(Voice voice) {
    // Three text columns, all escaped: id, update_time and detail_message.
    return "REPLACE INTO voice(" + COLUMN_VOICE_ID + ","
        + COLUMN_VOICE_UPDATE_TIME + "," + COLUMN_VOICE_DETAIL_MESSAGE
        + ") VALUES ('" + escape(voice.getId()) + "','" + escape(voice.getUpdateTime()) + "','"
        + escape(voice.getDetailMessage()) + "');";
  }

  /**
   * 广播点表
   */
  public static String TABLE_BROADCAST_SPOT = "broadcast_spot";
  public static String COLUMN_BROADCAST_ID = "id";
  public static String COLUMN_BROADCAST_DISTANCE = "distance";
  public static String COLUMN_BROADCAST_COORDINATE = "coordinate";
  public static String COLUMN_BROADCAST_VOICE_ID = "voice_id";
  public static String COLUMN_BROADCAST_ANGLE = "angle";

  public static String updatePointSql(BroadcastSpot point) {
    // distance is written bare while angle is wrapped in quotes; the coordinate text is escaped
    // and stored as one string.
    return "REPLACE INTO broadcast_spot("
        + COLUMN_BROADCAST_ID + "," + COLUMN_BROADCAST_DISTANCE + ","
        + COLUMN_BROADCAST_COORDINATE + "," + COLUMN_BROADCAST_VOICE_ID + ","
        + COLUMN_BROADCAST_ANGLE + ") VALUES ('" + escape(point.getId()) + "',"
        + point.getDistance() + ",'" + escape(point.getCoodinate()) + "','"
        + escape(point.getVoiceId()) + "','" + point.getAngle() + "');";
  }

  /**
   * 离线数据表
   */
  public static String updateOfflineSql(OfflineData mOfflineData) {
    // Size, enable flag and load state go in unquoted, so they must be numeric; id, name, address
    // and create time are escaped text.
    return "REPLACE INTO offline_data(" + COLUMN_DATA_ID
        + "," + COLUMN_DATA_NAME + "," + COLUMN_DATA_ADDRESS + ","
        + COLUMN_DATA_SIZE + "," + COLUMN_IS_ENABLE + ","
        + COLUMN_DATA_LOAD_STATE + "," + COLUMN_DATA_CREATE_TIME
        + ") VALUES ('" + escape(mOfflineData.getmId()) + "','"
        + escape(mOfflineData.getmName()) + "','" + escape(mOfflineData.getmAddres()) + "',"
        + mOfflineData.getmSize() + "," + mOfflineData.getIsEnable() + ","
        + mOfflineData.getmState() + ",'" + escape(mOfflineData.getmCreateTime())
        + "');";
  }

  /**
   * 数据采集表
   */
  public static String TABLE_DATA_COLLECTION = "data_collection";
  /**
   * These are the keys ContentValueClass.setDataCollection uses; it fills operatorType,
   * createTime, arg_1 and arg_4.
   */
  public static String COLUMN_OPERATORTYPE = "operatorType";
  public static String COLUMN_CREATETIME = "createTime";
  public static String COLUMN_ARG_1 = "arg_1";
  public static String COLUMN_ARG_2 = "arg_2";
  public static String COLUMN_ARG_3 = "arg_3";
  public static String COLUMN_ARG_4 = "arg_4";

}
