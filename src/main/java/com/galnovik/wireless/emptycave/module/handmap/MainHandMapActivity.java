/*
 * Shows a hand-painted map in HandPaintedMapViewE with a layer of buttons on top: a
 * current-location marker, scene POIs and a name popup. Their RelativeLayout margins are
 * recomputed whenever the map stops moving. A reference point ties one latitude/longitude to one
 * picture pixel. Points with picture coordinates are placed by scaling them, and points with only
 * latitude/longitude are placed by measuring their north-south and east-west distance from the
 * reference and dividing by the map rate. The map view reports panning through the handler:
 * MSG_MOVING hides the layer, and MSG_SETTLED reloads zoom index, scale, rate and pan offset from
 * the view and repositions everything. Location broadcasts update the current point and post
 * MSG_MYLOCATION_REFREASH, and clicking a POI or the current-position button writes a new pan
 * offset back to the view.
 */
package com.galnovik.wireless.emptycave.module.handmap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galnovik.wireless.emptycave.KApplication;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.entity.BroadcastSpot;
import com.galnovik.wireless.emptycave.entity.GPSPoint;
import com.galnovik.wireless.emptycave.entity.SceneSpot;
import com.galnovik.wireless.emptycave.module.base.BaseActivity;
import com.galnovik.wireless.emptycave.util.GPSListener;
import com.galnovik.wireless.emptycave.util.GPSUtil;
import com.galnovik.wireless.emptycave.widget.MarqueeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainHandMapActivity extends BaseActivity implements
        View.OnClickListener {


    public static final String MAP_FILEPATH_HUAQINGCHI = "Map/lt_huaqingchi/";

    protected ImageButton mMapCurrentPositionButton = null;

    protected ImageButton m_btnZoomIn = null;

    protected ImageButton m_btnZoomOut = null;

    /**
     * Posted by the location broadcast receiver and handled in the handler callback, which moves
     * the current-location marker.
     */
    private static final int MSG_MYLOCATION_REFREASH = 30001;

    /**
     * Handled by the callback as a no-op that still counts as consumed.
     */
    private static final int MSG_VOICE_REFREASH = 30000;

    private HandPaintedMapViewE mHPMVView;

    /**
     * One pair per placed POI: its screen point (holding the button and layout params) and its
     * scene data; the button's tag holds the same pair for the click listener.
     */
    private ArrayList<Pair<GPSPoint, SceneSpot>> mLSIBViewSpot = new ArrayList<Pair<GPSPoint, SceneSpot>>();

    private RelativeLayout mRLPOILayout;

    /**
     * Reference picture coordinates at zoom index 0, kept apart from mStandPoint so
     * updateMapParams can divide them by 2^z each time without compounding earlier divisions.
     */
    private float mStandPointPICX;

    private float mStandPointPICY;

    /**
     * 画面分辨率
     */
    private DisplayMetrics mDMScreen;

    /**
     * Reference point linking a known latitude/longitude to a picture pixel; every
     * latitude/longitude placement measures its distance from this point.
     */
    private GPSPoint mStandPoint;

    private SharedPreferences.Editor editor;

    int popW = RelativeLayout.LayoutParams.WRAP_CONTENT;

    int popH = RelativeLayout.LayoutParams.WRAP_CONTENT;

    private RelativeLayout.LayoutParams popLp;

    protected LinearLayout mPOINameLayout = null;
    private RelativeLayout mLLPOINameLayout = null;
    private MarqueeTextView mPOINameTextView = null;

    /**
     * Size of a POI button (bw x bh); a POI is anchored at its bottom centre, so placement
     * subtracts bw/2 horizontally and the full bh vertically.
     */
    private int bw = 55;
    private int bh = 78;
    /**
     * Size of the current-location marker (pw x ph), which is anchored at its centre instead, so
     * both halves are subtracted.
     */
    private int pw = 70;
    private int ph = 70;

    /**
     * Divisor that turns a GPSUtil distance into map pixels; seeded in initContent, passed to the
     * view, then read back from the view on each update.
     */
    private float mDMapRate = 1.0f;

    private double mDScale = 1.0;

    /**
     * Current pan offset of the map in screen pixels; a point's margin is its scaled map position
     * plus this offset.
     */
    private float mFDiffX = 0.0f, mFDiffY = 0.0f;

    private Handler mhandler = null;

    private List<BroadcastSpot> mLSVoiceViewSpot = null;

    private boolean mbIsThreadRun = true;

    private ImageButton mIBVoice;

    private Map<Integer, Boolean> isVoiceEnable = new HashMap<Integer, Boolean>();

    // 当前位置
    private GPSPoint mCurrentPoint;

    // 被点击的POI
    private GPSPoint mClickPoint;

    /**
     * When true, the current-position button is hidden, location broadcasts don't move the marker,
     * and POI picture coordinates are recomputed from message fields 4 and 5 at every zoom level.
     */
    private boolean isLogicMap = false;

    GPSListener gpsListener = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_mainmap_tabmap);
        // Created before the init calls and removed in onDestroy.
        gpsListener = new GPSListener(this);
        // initContent runs first because initItems reads mDMapRate and mStandPoint; initListener
        // runs last because it uses the buttons found in initItems.
        initContent();
        initItems();
        initListener();

    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("galnovik.action.navicn.broadcast.refreshlocator");
        // Registered here and unregistered in onPause so the two always pair up; unregistering a
        // receiver that isn't registered throws IllegalArgumentException.
        this.registerReceiver(mFinishReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mFinishReceiver);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mbIsThreadRun = false;
        // Frees the map view's bitmap and stops GPS updates once the activity is gone.
        mHPMVView.releaseBitmap();
        gpsListener.removeListener();
        System.gc();
    }

    @Override
    protected void AfterMusicOn() {
        mLSVoiceViewSpot = new ArrayList<BroadcastSpot>();
    }


    /**
     * 初始化一些内容
     */
    public void initContent() {

        //获取屏幕px信息
        mDMScreen = new DisplayMetrics();
        // Fills in the screen pixel size used for all right/bottom margins and for centring.
        getWindowManager().getDefaultDisplay().getMetrics(mDMScreen);

        //基准点坐标
        mStandPoint = new GPSPoint(0, 0);

        editor = KApplication.sharedPreferences.edit();
        // Pairs this latitude/longitude with picture pixel (2626, 2215); these are the unzoomed
        // coordinates that updateMapParams divides by 2^z.
        mStandPoint.setLng(110.27259063720703);
        mStandPoint.setLat(31.44364356994629);
        mStandPoint.setPicX(2626);
        mStandPoint.setPicY(2215);

        mStandPointPICX = 2626f;
        mStandPointPICY = 2215f;

        // Initial map rate handed to the map view in initItems before the first updateMapParams
        // reads it back.
        mDMapRate = 4.608f;

    }

    protected void initListener() {

        mIBVoice.setOnClickListener(this);
        m_btnZoomIn.setOnClickListener(this);
        m_btnZoomOut.setOnClickListener(this);
        mMapCurrentPositionButton.setOnClickListener(this);

        // A logic map has no latitude/longitude placement for the marker, so the button to jump to
        // it is hidden.
        if (isLogicMap) {
            mMapCurrentPositionButton.setVisibility(View.INVISIBLE);
        }

        mhandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                boolean breturn = true;
                switch (msg.what) {
                    // 语音播放相关的处理
                    case 999:
                        break;
                    case MSG_VOICE_REFREASH:
                        break;

                    // POI位置刷新
                    case HandPaintedMapViewE.MSG_SETTLED:
                        // The fresh scale, rate and pan offset must be loaded before
                        // updatePOIView, because every margin is computed from them.
                        updateMapParams();
                        updatePOIView();
                        mRLPOILayout.setVisibility(View.VISIBLE);
                        break;
                    // 隐藏POI图层
                    case HandPaintedMapViewE.MSG_MOVING:
                        // Hidden while the map pans so the buttons don't lag behind the moving
                        // picture.
                        mRLPOILayout.setVisibility(View.INVISIBLE);
                        break;
                    //更新当前位置信息
                    case MSG_MYLOCATION_REFREASH:
                        //重新计算偏移距离，使用经纬度
                        calculatePointLocation(mCurrentPoint);
                        //更新位置信息,直接使用经纬度
                        mRLPOILayout.updateViewLayout(mCurrentPoint
                                .getButton(), mCurrentPoint.getLp());
                        // The marker is created GONE in initPOIData and updatePOIView never shows
                        // it, so it first appears on the first location refresh.
                        mCurrentPoint.getButton().setVisibility(View.VISIBLE);
                        break;
                    default:
                        breturn = false;
                        break;
                }
                return breturn;
            }
        });

        // Lets the map view post MSG_MOVING and MSG_SETTLED into the callback above.
        mHPMVView.setHandle(mhandler);
    }


    protected void initItems() {
        mRLPOILayout = (RelativeLayout) findViewById(R.id.rl_mainmap);

        m_btnZoomIn = (ImageButton) findViewById(R.id.map_zoomin);
        m_btnZoomOut = (ImageButton) findViewById(R.id.map_zoomout);
        mMapCurrentPositionButton = (ImageButton) findViewById(R.id.map_current_position);

        mIBVoice = (ImageButton) findViewById(R.id.map_voice);
        // Defaults to true, so voice shows as on until the preference is first written.
        if (KApplication.sharedPreferences.getBoolean("autovoice",
                true)) {
            mIBVoice.setImageResource(R.drawable.icon_voice_on);
        } else {
            mIBVoice.setImageResource(R.drawable.icon_voice_off);
        }

        mHPMVView = (HandPaintedMapViewE) findViewById(R.id.hpmv_main);
        // Set before updateMapParams, which reads the rate back from the view.
        mHPMVView.setMapRate(mDMapRate);

        // The popup is created and the POI data built before the first updatePOIView, which needs
        // mCurrentPoint and the popup layout.
        initPop();
        updateMapParams();
        initPOIData();
        updatePOIView();
    }


    public void onClick(View v) {

        // Paired with unsynchronizeClick at the end so each click is handled inside that bracket.
        synchronizeClick();

        switch (v.getId()) {

            // 语音操作
            case R.id.map_voice:
                // Flips the stored flag and the icon together; commit writes the preference
                // synchronously.
                if (KApplication.sharedPreferences.getBoolean("autovoice",
                        true)) {
                    mIBVoice.setImageResource(R.drawable.icon_voice_off);
                    editor.putBoolean("autovoice", false);
                } else {
                    mIBVoice.setImageResource(R.drawable.icon_voice_on);
                    editor.putBoolean("autovoice", true);
                }
                editor.commit();
                break;

            // 地图放大功能，响应map_zoomin事件
            case R.id.map_zoomin:
                mHPMVView.ZoomInScale();
                break;
            // 地图缩小功能，响应map_zoomout事件
            case R.id.map_zoomout:
                mHPMVView.ZoomOutScale();
                break;
            case R.id.map_current_position:
                //视觉定位
                setMyLocation();
                break;
            default:
                break;
        }

        unsynchronizeClick();
    }

    public void initPop() {
        // Inflated with no parent, so its size comes from popLp when updatePopLayout repositions
        // it.
        mPOINameLayout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.poi_name, null);
        popLp = new RelativeLayout.LayoutParams(this.popW, this.popH);

        mLLPOINameLayout = (RelativeLayout) mPOINameLayout.findViewById(R.id.ll_poiname_info);
        mPOINameTextView = (MarqueeTextView) mPOINameLayout.findViewById(R.id.poi_name_text);

        mLLPOINameLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


            }
        });

        // Kept hidden until a POI is clicked and updatePopLayout shows it.
        mPOINameLayout.setVisibility(View.INVISIBLE);

        mRLPOILayout.addView(mPOINameLayout);
    }

    /**
     * 点击POI后 popWindow消失，镜头移动到中心点
     */
    View.OnClickListener mManyPOIClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Raises the clicked button above overlapping POIs.
            v.bringToFront();

            @SuppressWarnings("unchecked")
            Pair<GPSPoint, SceneSpot> tpart = (Pair<GPSPoint, SceneSpot>) v.getTag();

            mClickPoint = tpart.first;
            SceneSpot clickpoi = tpart.second;
            mPOINameLayout.setTag(clickpoi);
            // Field 1 of the comma-separated detail message is the name shown in the popup.
            String messages[] = clickpoi.getDetailMessage().split(",");
            mPOINameTextView.setText(messages[1]);
            // The POI layer is hidden while the map pans. Message MSG_SETTLED shows it again after
            // repositioning.
            mRLPOILayout.setVisibility(View.INVISIBLE);

            // 定位到中心点
            mFDiffX += mDMScreen.widthPixels / 2 - mClickPoint.getLp().leftMargin - bw / 2;
            mFDiffY += mDMScreen.heightPixels / 2 - mClickPoint.getLp().topMargin - bh;
            // Sends both offsets to the map view, which moves the picture so the clicked POI lands
            // in the centre.
            mHPMVView.setDiffY(mFDiffX, mFDiffY);

        }
    };

    public void updatePopLayout() {

        mPOINameLayout.setVisibility(View.VISIBLE);
        mPOINameLayout.bringToFront();

        // Centres the popup over the button: its left edge sits half its own width left of the
        // button's centre, and its bottom edge sits at the button's top. Before the popup is first
        // laid out, getWidth and getHeight return 0.
        popLp.leftMargin = mClickPoint.getLp().leftMargin
                - mPOINameLayout.getWidth() / 2 + bw / 2;
        popLp.rightMargin = mDMScreen.widthPixels - popLp.leftMargin
                - mPOINameLayout.getWidth();
        popLp.topMargin = mClickPoint.getLp().topMargin
                - mPOINameLayout.getHeight();
        popLp.bottomMargin = mDMScreen.heightPixels - popLp.topMargin
                - mPOINameLayout.getHeight();

        mRLPOILayout.updateViewLayout(mPOINameLayout, popLp);

    }

    /**
     * 计算运行到中心点所需要移动的步长
     */
    public void calculateDiffLocation(GPSPoint p) {

        // This point shares the reference longitude, so the distance measures only the latitude
        // difference, which is the vertical offset.
        GPSPoint py = new GPSPoint(p.getLat(), mStandPoint.getLng());

        double distancey = GPSUtil.distance(py, mStandPoint) / mDMapRate;

        // Shares the reference latitude, so only the longitude difference counts, which is the
        // horizontal offset.
        GPSPoint px = new GPSPoint(mStandPoint.getLat(), p.getLng());

        double distancex = GPSUtil.distance(px, mStandPoint) / mDMapRate;

        double tx = distancex;

        // East of the reference moves right; otherwise left.
        if (p.getLng() - mStandPoint.getLng() > 0) {

            tx = tx + mStandPoint.getStartX();
        } else {
            tx = mStandPoint.getStartX() - tx;
        }

        double ty = distancey;

        // Picture y grows downward, so a latitude below the reference adds to Y.
        if (p.getLat() - mStandPoint.getLat() < 0) {
            ty = ty + mStandPoint.getStartY();
        } else {
            ty = mStandPoint.getStartY() - ty;
        }

        // The marker is anchored at its centre and POIs at their bottom centre, so each undoes a
        // different anchor.
        if (p == mCurrentPoint) {
            mFDiffX = (float) (p.getLp().leftMargin - tx + pw / 2);
            mFDiffY = (float) (p.getLp().topMargin - ty + ph / 2);
        } else {
            mFDiffX = (float) (p.getLp().leftMargin - tx + bw / 2);
            mFDiffY = (float) (p.getLp().topMargin - ty + bh);
        }
        // Stores the map position so setMyLocation's range check and later placements use it.
        p.setStartX(tx);
        p.setStartY(ty);

        mHPMVView.setDiffY(mFDiffX, mFDiffY);

    }

    /**
     * 初始化POI的位置
     */
    private void initPOIData() {

        // The marker starts at latitude/longitude 0 after this reset and stays GONE until a
        // location broadcast gives it real values.
        mCurrentPoint = new GPSPoint(mStandPoint.getLat(), mStandPoint.getLng());
        mCurrentPoint.setButton(new ImageButton(this));
        mCurrentPoint.getButton().setBackgroundResource(R.drawable.icon_map_center);
        mCurrentPoint.getButton().setVisibility(View.GONE);
        mCurrentPoint.setLp(new RelativeLayout.LayoutParams(pw, ph));
        mCurrentPoint.setLat(0);
        mCurrentPoint.setLng(0);
        mRLPOILayout.addView(mCurrentPoint.getButton(), mCurrentPoint.getLp());

        List<SceneSpot> spotList = new ArrayList<SceneSpot>();
        // 遍历这些poi信息，并将其添加到地图上
        for (SceneSpot spot : spotList) {
            // Fields 2 and 3 are latitude and longitude, in that order, matching GPSPoint's
            // constructor.
            String messages[] = spot.getDetailMessage().split(",");
            //经纬度有效性判断
            if (!TextUtils.isEmpty(messages[2]) && !TextUtils.isEmpty(messages[3])) {
                //设置button位置数据
                GPSPoint tpoint = new GPSPoint(Double.parseDouble(messages[2]), Double.parseDouble(messages[3]));
                tpoint.setButton(new ImageButton(this));
                tpoint.getButton().setOnClickListener(mManyPOIClickListener);
                tpoint.setLp(new RelativeLayout.LayoutParams(bw, bh));
                //关联景点详细信息
                Pair<GPSPoint, SceneSpot> tpart = new Pair<GPSPoint, SceneSpot>(tpoint, spot);
                tpoint.getButton().setTag(tpart);
                mLSIBViewSpot.add(tpart);
                // The list's last entry is tpoint itself, so this sets the scene icon on the
                // button just created.
                mLSIBViewSpot.get(mLSIBViewSpot.size() - 1).first.getButton().setBackgroundResource(R.drawable.handmap_icon_scene);
                mRLPOILayout.addView(tpoint.getButton(), tpoint.getLp());
            }

        }

    }

    /**
     * 定位，根据经纬度或者图片坐标设置POI位置
     */
    public void pointLocation() {

        mStandPoint.setStartX(mStandPoint.getPicX() * mDScale);
        mStandPoint.setStartY(mStandPoint.getPicY() * mDScale);
        // The reference uses bw / 2f (27.5) while the POI branch below uses integer bw / 2 (27).
        mStandPoint.getLp().leftMargin = (int) (mStandPoint.getStartX() + mFDiffX - bw / 2f);
        mStandPoint.getLp().rightMargin = mDMScreen.widthPixels - mStandPoint.getLp().leftMargin - bw;
        mStandPoint.getLp().topMargin = (int) (mStandPoint.getStartY() + mFDiffY - bh);
        mStandPoint.getLp().bottomMargin = mDMScreen.heightPixels - mStandPoint.getLp().topMargin - bh / 2;

        //根据经纬度更新当前位置
        calculatePointLocation(mCurrentPoint);

        // 定位
        for (int i = 0; i < mLSIBViewSpot.size(); i++) {
            GPSPoint p = mLSIBViewSpot.get(i).first;
            //如果是逻辑地图,重新计算PicX，PicY
            if (isLogicMap) {
                String messages[] = mLSIBViewSpot.get(i).second.getDetailMessage().split(",");
                // On a logic map, raw picture coordinates in fields 4 and 5 are scaled to the zoom
                // level; e.g. 4000 at zoom index 2 becomes 4000 / 4 = 1000.
                p.setPicX(Float.parseFloat(messages[4]) /
                        Math.pow(2, mHPMVView.getMapZIndex()));
                p.setPicY(Float.parseFloat(messages[5]) /
                        Math.pow(2, mHPMVView.getMapZIndex()));
            }
            //如果picX,picY异常，则根据经纬度计算位置
            if (p.getPicX() < 0) {
                calculatePointLocation(p);
            } else {
                //根据Pic信息更新位置
                p.setStartX(p.getPicX() * mDScale);
                p.setStartY(p.getPicY() * mDScale);
                p.getLp().leftMargin = (int) (p.getStartX() + mFDiffX - bw / 2);
                p.getLp().rightMargin = mDMScreen.widthPixels - p.getLp().leftMargin - bw;
                p.getLp().topMargin = (int) (p.getStartY() + mFDiffY - bh);
                p.getLp().bottomMargin = mDMScreen.heightPixels - p.getLp().topMargin - bh / 2;
            }
        }

    }

    /**
     * 更新POI在地图上的显示
     */
    public void updatePOIView() {
        // Computes all margins before pushing them to the views below.
        pointLocation();

        mRLPOILayout.updateViewLayout(mCurrentPoint.getButton(), mCurrentPoint.getLp());
        for (int i = 0; i < mLSIBViewSpot.size(); i++) {
            GPSPoint p = mLSIBViewSpot.get(i).first;
            mRLPOILayout.updateViewLayout(p.getButton(), p.getLp());
            p.getButton().setVisibility(View.VISIBLE);
        }

        // The popup follows only once a POI has been clicked.
        if (mPOINameLayout != null && mClickPoint != null) {
            updatePopLayout();
        }
    }

    /**
     * 计算Point的位置.
     */
    public void calculatePointLocation(GPSPoint p) {
        GPSPoint py = new GPSPoint(p.getLat(), mStandPoint.getLng());
        double distancey = GPSUtil.distance(py, mStandPoint) / mDMapRate;
        GPSPoint px = new GPSPoint(mStandPoint.getLat(), p.getLng());
        double distancex = GPSUtil.distance(px, mStandPoint) / mDMapRate;
        double tx = distancex;

        if (p.getLng() - mStandPoint.getLng() > 0) {

            tx = tx + mStandPoint.getStartX();
        } else {
            tx = mStandPoint.getStartX() - tx;
        }

        double ty = distancey;

        if (p.getLat() - mStandPoint.getLat() < 0) {
            ty = ty + mStandPoint.getStartY();
        } else {
            ty = mStandPoint.getStartY() - ty;
        }
        if (p == mCurrentPoint) {
            p.getLp().leftMargin = (int) (mFDiffX + tx - pw / 2);
            p.getLp().rightMargin = mDMScreen.widthPixels - p.getLp().leftMargin - pw;
            p.getLp().topMargin = (int) (mFDiffY + ty - ph / 2);
            p.getLp().bottomMargin = mDMScreen.heightPixels - p.getLp().topMargin - ph / 2;
        } else {
            p.getLp().leftMargin = (int) (mFDiffX + tx - bw / 2);
            p.getLp().rightMargin = mDMScreen.widthPixels - p.getLp().leftMargin - bw;
            p.getLp().topMargin = (int) (mFDiffY + ty - bh);
            p.getLp().bottomMargin = mDMScreen.heightPixels - p.getLp().topMargin - bh / 2;
        }
        // 记录当前的位置
        p.setStartX(tx);
        p.setStartY(ty);
    }


    /**
     * 更新地图的各种参数
     **/
    private void updateMapParams() {

        // The reference picture coordinates are halved for each zoom index step; e.g. 2626 at
        // index 1 gives 1313.
        mStandPoint.setPicX(mStandPointPICX / Math.pow(2, mHPMVView.getMapZIndex()));
        mStandPoint.setPicY(mStandPointPICY / Math.pow(2, mHPMVView.getMapZIndex()));
        mDScale = mHPMVView.getMapScale();    //当前缩放等级
        mDMapRate = mHPMVView.getMapRate();    //当前缩放比率
        mFDiffX = mHPMVView.getDiffX();    //当前坐标x轴偏移量
        mFDiffY = mHPMVView.getDiffY();    //当前坐标y轴偏移量
    }


    /**
     * 将地图移动到当前位置点
     */
    private void setMyLocation() {

        // If the current position lies on or outside the edges 0 to the view's getPicX/getPicY,
        // only a toast is shown and the map doesn't move.
        if (mCurrentPoint.getStartX() <= 0
                || mCurrentPoint.getStartY() <= 0 ||
                mCurrentPoint.getStartX() >= mHPMVView.getPicX() ||
                mCurrentPoint.getStartY() >= mHPMVView.getPicY())
            MakeToast("");
        else {
            // Pins the marker at screen centre first; calculateDiffLocation then derives the pan
            // offset that puts its map position there.
            mCurrentPoint.getLp().leftMargin = mDMScreen.widthPixels / 2 - pw / 2;
            mCurrentPoint.getLp().rightMargin = mDMScreen.widthPixels - mCurrentPoint.getLp().leftMargin - pw;
            mCurrentPoint.getLp().topMargin = mDMScreen.heightPixels / 2 - ph / 2;
            mCurrentPoint.getLp().bottomMargin = mDMScreen.heightPixels - mCurrentPoint.getLp().topMargin - ph / 2;

            calculateDiffLocation(mCurrentPoint);
        }

    }

    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Copies the global coordinate into the current point, shows it, and leaves the marker
            // move to the handler through MSG_MYLOCATION_REFREASH.
            if (intent.getAction().equals("galnovik.action.navicn.broadcast.refreshlocator")) {
                mCurrentPoint.setLat(KApplication.currentCoordinate.getdLatitude());
                mCurrentPoint.setLng(KApplication.currentCoordinate.getdLongitude());
                MakeToast("当前位置:" + KApplication.currentCoordinate.getdLatitude()
                        + "," + KApplication.currentCoordinate.getdLongitude());
                //更新当前位置点
                if (!isLogicMap)
                    mhandler.sendEmptyMessage(MSG_MYLOCATION_REFREASH);
            }
        }
    };
}
