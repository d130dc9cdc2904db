/*
 * Drives the hand-painted scenic map on the main tab. It turns each scene spot's stored pixel
 * position or GPS position into RelativeLayout margins over the map view, keeps a name popup above
 * the tapped spot, and runs a background loop that plays a spot's voice when the user comes near
 * it. The constructor sets things up in a fixed order: screen and anchor, view lookup, handler,
 * broadcast receiver, offline prompt, then the voice loop; later steps read fields that earlier
 * ones fill. The map view reports pans and zooms through the shared handler, and each settle
 * rereads its scale, rate and offset and places every marker again. Broadcasts carry location
 * updates, voice start and end, and phone calls. It also parses tourist route JSON into a shared
 * static cache and shows the selected route in the top banner.
 */
package com.galnovik.wireless.emptycave.module.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.galnovik.wireless.emptycave.KApplication;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.UrlSource;
import com.galnovik.wireless.emptycave.consts.Const;
import com.galnovik.wireless.emptycave.consts.PlayStatus;
import com.galnovik.wireless.emptycave.entity.BroadcastSpot;
import com.galnovik.wireless.emptycave.entity.Coordinate;
import com.galnovik.wireless.emptycave.entity.GPSPoint;
import com.galnovik.wireless.emptycave.entity.SceneSpot;
import com.galnovik.wireless.emptycave.entity.TouristRoute;
import com.galnovik.wireless.emptycave.entity.TouristRouteItem;
import com.galnovik.wireless.emptycave.entity.Voice;
import com.galnovik.wireless.emptycave.module.handmap.HandPaintedMapViewE;
import com.galnovik.wireless.emptycave.module.more.OfflineDownloadActivity;
import com.galnovik.wireless.emptycave.module.route.TourRodeActivity;
import com.galnovik.wireless.emptycave.module.route.TouristRouteData;
import com.galnovik.wireless.emptycave.module.scene.SceneSpotDetailActivity;
import com.galnovik.wireless.emptycave.util.GPSListener;
import com.galnovik.wireless.emptycave.util.GPSUtil;
import com.galnovik.wireless.emptycave.util.Lg;
import com.galnovik.wireless.emptycave.util.NetWork;
import com.galnovik.wireless.emptycave.widget.MarqueeTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手绘地图管理类
 */
public class HandMapManager {
    /**
     * Owning activity, which supplies the views, the database (mDB), the selected area, the music
     * service and toasts.
     */
    private MainTabActivity activity;
    // 地图路径
    public static final String MAP_PATH_NAME = "Map/emptycave/";

    /**
     * Handler message that places only the current-position marker again, from mCurrentPoint; the
     * location broadcast sends it only when isLogicMap is false.
     */
    private static final int MSG_MYLOCATION_REFREASH =30001;
    
    // 当前点
    private GPSPoint mCurrentPoint;

    // 地图标准坐标点
    private GPSPoint mStandPoint;

    // 地图标准坐标点对应的图片绝对位置
    private float mStandPointPICX;
    /**
     * Full-size pixel position of the anchor. updateMapParams divides these by 2 to the zoom index
     * on every settle, so they are kept apart from mStandPoint's own picX/picY, which hold the
     * zoomed values.
     */
    private float mStandPointPICY;

    // 屏幕的宽度和高度
    private DisplayMetrics mDMScreen;
    // 地图拉伸的比例,默认为1
    private float mDMapRate = 1.0f;
    // 手绘图实际尺寸与默认手绘图尺寸的比例
    private double mDScale = 1.0;

    protected ImageButton mMapCurrentPositionButton = null;
    protected ImageButton m_btnZoomIn = null;
    protected ImageButton m_btnZoomOut = null;
    protected ImageButton mRouteButton = null;
    /**
     * Speaker animation of the spot whose voice is playing; it is null until the first voice start
     * broadcast assigns it.
     */
    private AnimationDrawable anim;
    
    
    // 本地景点view
    private ArrayList<Pair<GPSPoint, SceneSpot>> mLSIBViewSpot = new ArrayList<Pair<GPSPoint, SceneSpot>>();
    // 初始化数据库中读取的所有景点
    public static ArrayList<SceneSpot> spotList = new ArrayList<SceneSpot>();

    // 点击的目标点
    private GPSPoint mClickPoint;

    /**
     * The popup wraps its content, so updatePopLayout reads the real width and height back from
     * the view rather than from these values.
     */
    int popW = RelativeLayout.LayoutParams.WRAP_CONTENT;
    int popH = RelativeLayout.LayoutParams.WRAP_CONTENT;
    // 弹出窗口
    protected LinearLayout mPOINameLayout = null;
    /**
     * Layout params reused for the popup; updatePopLayout rewrites all four margins on each call.
     */
    private RelativeLayout.LayoutParams popLp;
    // 弹出窗口地点名称
    private RelativeLayout mLLPOINameLayout = null;
    private MarqueeTextView mPOINameTextView = null;

    // 景点图标宽
    private int bw = 60;
    // 景点图标高
    private int bh = 90;

    /**
     * Size of the current-position icon. Unlike spot markers (bw by bh, anchored at bottom
     * centre), this icon is centred on its point.
     */
    private int pw = 70;
    private int ph = 70;

    // 一些补偿数据
    private float mFDiffX = 0;
    /**
     * Together with mFDiffX, the screen offset of the map's pixel origin. A marker's margin is its
     * map pixel plus this offset minus its anchor, and the offset is pushed to mHPMVView through
     * setDiffY and read back with getDiffX/getDiffY.
     */
    private float mFDiffY = 0;

    /**
     * Created in initListener. It receives settle and move messages from the map view and distance
     * messages from the voice thread, so it must exist before startAutoVoice runs.
     */
    private Handler mhandler = null;

    /**
     * Top route banner; it stays hidden until refreshRoute shows it.
     */
    private RelativeLayout mapTopRoute;
    // 路线详情
    private RelativeLayout mapTopRouteName;
    private TextView mapTopRouteTitle;
    private ImageView mapTopRouteTitleImage;
    private LinearLayout mapTopRouteDetail;
    private TextView mapTopRouteInfoTxt;
    private TextView mapTopRouteNameTxt;
    private TextView mapTopRouteIndex;
    private SharedPreferences.Editor editor;

    private TranslateAnimation mShowAction;
    private TranslateAnimation mHiddenAction;

    /**
     * Makes pointLocation use stored spot pixel positions, hides the my-location button in
     * initListener, and stops location broadcasts from moving the current-position marker.
     */
    private boolean isLogicMap = true;

    // HandPaintedMapView Numeric
    private HandPaintedMapViewE mHPMVView;

    /**
     * 主界面
     */
    private RelativeLayout mRLPOILayout;
    private ImageButton mIBVoice;
    private GPSListener gpsListener = null;
    /**
     * Scene spot id whose voice the loop last started. The voice thread writes it and the receiver
     * reads it; an empty value means no spot is being animated.
     */
    private String currentBroadCastSceneId = "";
    /**
     * 景点marker点击监听.
     */
    View.OnClickListener mManyPOIClickListener = new View.OnClickListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v) {
            // Brings the tapped marker above overlapping markers. The tag is the pair set in
            // initPOIData, so the cast holds for every spot button.
            v.bringToFront();
            Pair<GPSPoint, SceneSpot> tpart = (Pair<GPSPoint, SceneSpot>) v.getTag();
            mClickPoint = tpart.first;
            SceneSpot clickpoi = tpart.second;
            mPOINameLayout.setTag(clickpoi);
            String name = clickpoi.getName();

            mPOINameTextView.setText(name);
            // The overlay stays hidden until the handler receives MSG_SETTLED, which repositions every
            // marker and shows it again.
            mRLPOILayout.setVisibility(View.INVISIBLE);

            // 一些补偿数据
            mFDiffX += mDMScreen.widthPixels / 2 - mClickPoint.getLp().leftMargin - bw / 2;
            mFDiffY += mDMScreen.heightPixels / 2 - mClickPoint.getLp().topMargin - bh;
            // The added amounts move the marker's anchor, its bottom centre, to the middle of the
            // screen. Example: a screen 1080 wide, leftMargin 200 and bw 60 give 540 - 200 - 30 =
            // 310 pixels added to mFDiffX. The map view then receives the new offset.
            mHPMVView.setDiffY(mFDiffX, mFDiffY);
        }
    };

    /**
     * Registered in initReceiver and removed in unregisterReceiver; it handles the five actions in
     * that filter.
     */
    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction()
                    .equals("galnovik.action.navicn.broadcast.refreshlocator")) {
                // Only the coordinates are copied here. The marker's margins are recomputed by
                // MSG_MYLOCATION_REFREASH or by the next pointLocation.
                mCurrentPoint.setLat(KApplication.currentCoordinate
                        .getdLatitude());
                mCurrentPoint.setLng(KApplication.currentCoordinate
                        .getdLongitude());
                if (!isLogicMap) {
                    mhandler.sendEmptyMessage(MSG_MYLOCATION_REFREASH);
                }

            }else if(intent.getAction().equals(PlayStatus.ACTION_AUTOVOICE_END)){
                // Restores the static icon of the spot that was announced and clears the id, so a
                // later end broadcast does nothing.
                if (!TextUtils.isEmpty(currentBroadCastSceneId)) {
                    for (int i = 0; i < mLSIBViewSpot.size(); i++) {
                        if (mLSIBViewSpot.get(i).second.getId().equals(currentBroadCastSceneId)) {
                            anim.stop();
                            mLSIBViewSpot.get(i).first.getButton()
                                    .setBackgroundResource(R.drawable.handmap_icon_scene);
                            break;
                        }
                    }
                    currentBroadCastSceneId = "";
                }
                
            }else if(intent.getAction().equals(PlayStatus.ACTION_AUTOVOICE_START)){
                // The id is set by the voice thread before playback starts. performClick centres
                // the map on the spot and shows its popup, and then the speaker animation replaces
                // the static icon. A spot still animated from the voice before it gets its icon back.
                if (!TextUtils.isEmpty(currentBroadCastSceneId)) {
                    if (anim != null && anim.getCallback() instanceof View) {
                        anim.stop();
                        ((View) anim.getCallback()).setBackgroundResource(R.drawable.handmap_icon_scene);
                    }
                    for (int i = 0; i < mLSIBViewSpot.size(); i++) {
                        if (mLSIBViewSpot.get(i).second.getId().equals(currentBroadCastSceneId)) {
                            mLSIBViewSpot.get(i).first.getButton()
                                    .setBackgroundResource(R.anim.anim_laba);
                            mLSIBViewSpot.get(i).first.getButton()
                                    .performClick();
                            
                            // The cast needs R.anim.anim_laba to be an animation-list drawable;
                            // getBackground returns the instance set on this button just above.
                            anim = (AnimationDrawable) mLSIBViewSpot.get(i).first.getButton().getBackground();
                            anim.start();
                            break;
                        }
                    }
                }
            }else if (intent
                    .getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                // A call stops playback and, through pauseMap, ends the voice loop and drops the
                // GPS listener; restartMap later undoes the pause.
                activity.mMusicService.stop();
                pauseMap();
            } else if (intent
                    .getAction().equals("android.intent.action.PHONE_STATE")) {
                activity.mMusicService.stop();
                pauseMap();
            }
        }
    };

    /**
     * Keyed by broadcast spot id. The value becomes true once the spot's voice is started while
     * inside its distance, and false when the user is at or beyond that distance, so each entry
     * into a spot's range starts at most one voice. A missing key counts as false.
     */
    private Map<String, Boolean> isVoiceEnable = new HashMap<String, Boolean>();

    /**
     * Constructor
     * 
     * @param mainTabActivity
     */
    public HandMapManager(MainTabActivity mainTabActivity) {
        // With auto voice on, a GPSListener is created at once if GPS is open; otherwise openGPS
        // asks the user. Without a listener the shared coordinate is reset to (0, 0).
        activity = mainTabActivity;
        if (KApplication.s_preferences.getAutoVoice()) {
            if (!GPSListener.isGPSOPen(activity)) {
                openGPS();
            }else{
                gpsListener=new GPSListener(activity);
            }
        }
        if (gpsListener == null) {
            KApplication.currentCoordinate=new Coordinate(0,0);
        }
        // Slides the route detail down into place from one own height above, over 500 ms;
        // mHiddenAction does the reverse.
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(500);

        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f);
        mHiddenAction.setDuration(500);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The detail is hidden only after the slide-up ends, so it stays visible while it
                // animates.
                mapTopRouteDetail.setVisibility(View.GONE);

            }
        });
        // 获取地图初始化参数
        initContent();
        // 初始化视图
        initItems();
        // The order matters. initListener needs mHPMVView and the location button from initItems,
        // and startAutoVoice needs mhandler because its thread posts to it.
        initListener();
        initReceiver();
        checkOffline();
        startAutoVoice();
    }

    /**
     * Stops the voice loop after its current 3 s sleep and drops the GPS listener; the map views
     * stay as they are.
     */
    public void pauseMap() {
        mbIsThreadRun = false;
        if (gpsListener != null) {
            gpsListener.removeListener();
            gpsListener=null;
        }
    }

    /**
     * Resumes after pauseMap. It matches the voice button to the preference, recreates the GPS
     * listener if auto voice is on, and starts a new voice loop only if the old one was stopped.
     */
    public void restartMap() {
        if (KApplication.s_preferences.getAutoVoice()) {
            mIBVoice.setBackgroundResource(R.drawable.auto_voice_4);
        }else {
            mIBVoice.setBackgroundResource(R.drawable.close_auto_voice);
        }
        if (gpsListener == null) {
           KApplication.currentCoordinate=new Coordinate(0, 0);
        }
        if (KApplication.s_preferences.getAutoVoice() && gpsListener == null) {
            if (!GPSListener.isGPSOPen(activity)) {
                openGPS();
            }else {
                gpsListener=new GPSListener(activity);
                activity.MakeToast("自动播报开启");
            }
        }
        // The flag must be true before startAutoVoice, or the new thread's while test fails at
        // once.
        if (!mbIsThreadRun) {
            mbIsThreadRun = true;          
            startAutoVoice();
        }
    }

    /**
     * 页面销毁时注销 initReceiver 注册的广播接收器
     */
    public void unregisterReceiver() {
        // Must pair with initReceiver; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        activity.unregisterReceiver(mFinishReceiver);
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("galnovik.action.navicn.broadcast.refreshlocator");
        filter.addAction(PlayStatus.ACTION_AUTOVOICE_END);
        filter.addAction(PlayStatus.ACTION_AUTOVOICE_START);
        filter.addAction("android.intent.action.PHONE_STATE");
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        activity.registerReceiver(mFinishReceiver, filter);
    }

    /**
     * Offers the offline download once. It is skipped when it was already offered or when Wi-Fi is
     * not enabled, and the flag is stored right after the dialog shows, whatever the user picks.
     */
    private void checkOffline() {
        boolean offlineState = KApplication.s_preferences.getOfflineState();
        if (offlineState || !NetWork.isWifiEnable(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.offline_tips);
        builder.setPositiveButton(R.string.offline_dialog_confirm_yes,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity,
                                OfflineDownloadActivity.class);
                        activity.startActivity(intent);
                    }
                });
        builder.setNegativeButton(R.string.offline_dialog_confirm_no,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
        KApplication.s_preferences.setOfflineState(true);
    }

    /**
     * 初始化内容
     */
    public void initContent() {
        // Must run before initItems. It fills the screen metrics used for every right and bottom
        // margin, the anchor point, and the starting map rate that initItems passes to the map
        // view.
        mDMScreen = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDMScreen);

        mStandPoint = new GPSPoint(0, 0);

        editor = KApplication.sharedPreferences.edit();

        // The anchor pairs this GPS position with pixel (2626, 2215) on the full-size map, and
        // every GPS-placed point is measured from it.
        mStandPoint.setLng(114.39827728271484);
        mStandPoint.setLat(30.478036880493164);

        mStandPoint.setPicX(2626);
        mStandPoint.setPicY(2215);

        mStandPointPICX = 2626;
        mStandPointPICY = 2215;
        mDMapRate=4.608f;
    }

    /**
     * 初始化监听
     */
    protected void initListener() {
        // The location button is hidden before it can be clicked. The handler below is shared with
        // the map view and the voice thread.
        if (isLogicMap) {
            // 设置我的位置按钮为不可用
            mMapCurrentPositionButton.setVisibility(View.INVISIBLE);
        }
        mhandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                boolean breturn = true;
                switch (msg.what) {
                case HandPaintedMapViewE.MSG_SETTLED:
                    updateMapParams();
                    updatePOIView();
                    // The overlay is hidden on MSG_MOVING and shown again only after every marker
                    // has been placed, so markers never lag behind a moving map.
                    mRLPOILayout.setVisibility(View.VISIBLE);
                    break;
                case HandPaintedMapViewE.MSG_MOVING:
                    mRLPOILayout.setVisibility(View.INVISIBLE);
                    break;
                // Distance reports from the voice thread are consumed without any action;
                // returning true marks them as handled.
                case 999:
                    break;
                // Places only the current-position marker again, without waiting for the map to
                // settle.
                case MSG_MYLOCATION_REFREASH:
                    calculatePointLocation(mCurrentPoint);
                    mRLPOILayout.updateViewLayout(
                            mCurrentPoint.getButton(), mCurrentPoint.getLp());
                    break;
                default:
                    // Unknown messages return false, so the Handler falls back to its own
                    // handleMessage.
                    breturn = false;
                    break;
                }
                return (breturn);
            }
        });
        mHPMVView.setHandle(mhandler);
    }

    /**
     * Looks up the views and wires the click listeners, then builds the popup, reads the map
     * parameters, creates the markers and places them. Each step uses fields the step before
     * fills, so the order must stay.
     */
    protected void initItems() {
        // 初始化
        mRLPOILayout = (RelativeLayout) activity
                .findViewById(R.id.rl_mainmap);

        mapTopRoute = (RelativeLayout) activity
                .findViewById(R.id.map_top_route);
        mapTopRouteName = (RelativeLayout) activity
                .findViewById(R.id.map_top_route_name);
        mapTopRouteDetail = (LinearLayout) activity
                .findViewById(R.id.map_top_route_detail);
        mapTopRouteTitle = (TextView) activity
                .findViewById(R.id.map_route_title);
        mapTopRouteInfoTxt = (TextView) activity
                .findViewById(R.id.route_info_txt);
        mapTopRouteNameTxt = (TextView) activity
                .findViewById(R.id.route_name_txt);
        mapTopRouteIndex = (TextView) activity
                .findViewById(R.id.route_line_index);
        mapTopRouteTitleImage = (ImageView) activity
                .findViewById(R.id.map_route_title_image);

        this.m_btnZoomIn = (ImageButton) activity
                .findViewById(R.id.map_zoomin);
        this.m_btnZoomOut = (ImageButton) activity
                .findViewById(R.id.map_zoomout);
        this.mRouteButton = (ImageButton) activity
                .findViewById(R.id.map_route);
        this.mMapCurrentPositionButton = (ImageButton) activity
                .findViewById(R.id.map_current_position);
        mIBVoice = (ImageButton) activity.findViewById(R.id.map_voice);
        m_btnZoomIn.setOnClickListener(mapClickListener);
        m_btnZoomOut.setOnClickListener(mapClickListener);
        mapTopRouteName.setOnClickListener(mapClickListener);
        mapTopRouteDetail.setOnClickListener(mapClickListener);
        mMapCurrentPositionButton.setOnClickListener(mapClickListener);
        mRouteButton.setOnClickListener(mapClickListener);
        mIBVoice.setOnClickListener(mapClickListener);
        if (KApplication.s_preferences.getAutoVoice()) {
            mIBVoice.setBackgroundResource(R.drawable.auto_voice_4);
        }else {
            mIBVoice.setBackgroundResource(R.drawable.close_auto_voice);
        }
        mHPMVView = (HandPaintedMapViewE) activity
                .findViewById(R.id.hpmv_main);
        // Gives the view the starting rate from initContent; updateMapParams then reads it back
        // together with the view's scale and offset.
        mHPMVView.setMapRate(mDMapRate);
        // 初始化弹出窗口
        initPop();
        // 更新地图参数
        updateMapParams();
        // 初始化地点数据
        initPOIData();
        // 更新地图地点
        this.updatePOIView();
    }

    /**
     * 初始化弹出窗口
     */
    public void initPop() {
        // 初始化弹出窗口
        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, kept hidden, and added to the POI layout before any marker;
        // updatePopLayout brings it to the front when it is shown.
        mPOINameLayout = (LinearLayout) layoutInflater.inflate(
                R.layout.poi_name, null);

        popLp = new RelativeLayout.LayoutParams(popW, popH);
        mLLPOINameLayout = (RelativeLayout) mPOINameLayout
                .findViewById(R.id.ll_poiname_info);
        mPOINameTextView = (MarqueeTextView) mPOINameLayout
                .findViewById(R.id.poi_name_text);

        mLLPOINameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,
                        SceneSpotDetailActivity.class);
                // The detail screen gets the spot's index in the static spotList; a spot that is
                // not in the list gives -1.
                intent.putExtra("index", spotList
                        .indexOf((SceneSpot) mPOINameLayout.getTag()));
                activity.startActivity(intent);
            }
        });

        mPOINameLayout.setVisibility(View.INVISIBLE);
        // 添加点击窗口
        mRLPOILayout.addView(mPOINameLayout);
    }

    /**
     * 更新弹出窗口布局位置
     */
    public void updatePopLayout() {
        // Placement uses the popup's current width and height, which are zero before its first
        // layout pass.
        mPOINameLayout.setVisibility(View.VISIBLE);
        // 带向最前面
        mPOINameLayout.bringToFront();
        // 修改位置
        popLp.leftMargin = mClickPoint.getLp().leftMargin
                - mPOINameLayout.getWidth() / 2 + bw / 2;
        // Centres the popup over the marker with its bottom at the marker's top edge. Example:
        // marker leftMargin 500, popup width 200 and bw 60 give 500 - 100 + 30 = 430. The right
        // and bottom margins are the screen size minus the left or top margin and the popup size.
        popLp.rightMargin = mDMScreen.widthPixels - popLp.leftMargin
                - mPOINameLayout.getWidth();
        popLp.topMargin = mClickPoint.getLp().topMargin
                - mPOINameLayout.getHeight();
        popLp.bottomMargin = mDMScreen.heightPixels - popLp.topMargin
                - mPOINameLayout.getHeight();
        mRLPOILayout.updateViewLayout(mPOINameLayout, popLp);
    }

    /**
     * Inverse of calculatePointLocation. Given margins already set on p, it computes the map
     * offset that puts p's map pixel at those margins and pushes it to the map view. The current
     * point uses its centre (pw/2, ph/2) and spots use their bottom centre (bw/2, bh). p's start
     * position is updated as well.
     */
    public void calculateDiffLocation(GPSPoint p) {
        GPSPoint Py = new GPSPoint(p.getLat(), mStandPoint.getLng());
        // North-south leg: the point shares the anchor's longitude, so the distance covers only
        // the latitude difference, and dividing by the rate turns it into map pixels.
        double distancey = GPSUtil.distance(Py, mStandPoint) / mDMapRate;

        GPSPoint Px = new GPSPoint(mStandPoint.getLat(), p.getLng());
        double distancex = GPSUtil.distance(Px, mStandPoint) / mDMapRate;

        double tx = distancex;
        if (p.getLng() - mStandPoint.getLng() > 0) {
            tx += mStandPoint.getStartX();
        } else {
            tx = -tx + mStandPoint.getStartX();
        }

        double ty = distancey;
        if (p.getLat() - mStandPoint.getLat() < 0) {
            ty += mStandPoint.getStartY();
        } else {
            ty = -ty + mStandPoint.getStartY();
        }
        if (p == mCurrentPoint) {
            mFDiffX = (float) (p.getLp().leftMargin - tx + pw / 2);
            mFDiffY = (float) (p.getLp().topMargin - ty + ph / 2);
        } else {
            mFDiffX = (float) (p.getLp().leftMargin - tx + bw / 2);
            mFDiffY = (float) (p.getLp().topMargin - ty + bh);
        }
        p.setStartX(tx);
        p.setStartY(ty);
        mHPMVView.setDiffY(mFDiffX, mFDiffY);
    }

    /**
     * 初始化点数据
     */
    private void initPOIData() {
        // 初始化中心点
        mCurrentPoint = new GPSPoint(mStandPoint.getLat(),
                mStandPoint.getLng());
        // Creates the hidden current-position marker first, then one button per scene spot of the
        // area, then loads the broadcast spots for all their voices. The current point stays at
        // (0, 0) until a location broadcast fills it.
        mCurrentPoint.setButton(new ImageButton(activity));
        mCurrentPoint.getButton().setBackgroundResource(
                R.drawable.icon_map_center);
        mCurrentPoint.getButton().setVisibility(View.GONE);
        mCurrentPoint.setLp(new RelativeLayout.LayoutParams(pw, ph));
        mCurrentPoint.setLat(0);
        mCurrentPoint.setLng(0);
        
        // The current-position button is added before the spot buttons, so spot markers draw above
        // it.
        mRLPOILayout.addView(mCurrentPoint.getButton(), mCurrentPoint.getLp());

        // 初始化景点
        spotList.clear();
        // The static list is cleared and replaced by the area's spots from the database; the
        // popup's detail link and the voice thread both read this list.
        spotList = activity.mDB.getSceneSpotByAreaId(activity.mArea.getId());

        for (SceneSpot spot : spotList) {
            GPSPoint tpoint = new GPSPoint(spot.getLatitude(),
                    spot.getLongitude());
            tpoint.setButton(new ImageButton(activity));
            // Each button's tag is its own (GPS point, spot) pair, which the click listener reads
            // back.
            tpoint.getButton().setOnClickListener(mManyPOIClickListener);
            tpoint.setLp(new RelativeLayout.LayoutParams(bw, bh));

            Pair<GPSPoint, SceneSpot> tpart = new Pair<GPSPoint, SceneSpot>(
                    tpoint, spot);
            tpoint.getButton().setTag(tpart);
            mLSIBViewSpot.add(tpart);
            mLSIBViewSpot.get(mLSIBViewSpot.size() - 1).first.getButton()
                    .setBackgroundResource(R.drawable.handmap_icon_scene);
            // Buttons are added with zero-margin params; updatePOIView gives them their real
            // positions at the end of initItems.
            mRLPOILayout.addView(tpoint.getButton(), tpoint.getLp());
        }

        // Joins every spot's comma-separated voice ids, each followed by a comma. Example: spots
        // with "3,4" and "7" give "3,4,7,".
        String idString="";
        for (int i = 0; i < spotList.size(); i++) {
            idString+=spotList.get(i).getVoiceIds()+",";
        }
        mLSVoiceViewSpot=activity.mDB.getBroadcastSpotsByVoiceIds(idString);
    }

    /**
     * 定坐标
     */
    public void pointLocation() {
        // 改变起始位置
        mStandPoint.setStartX(mStandPoint.getPicX() * mDScale);
        // Computes margins for the anchor, the current point and every spot. It only sets layout
        // params, and updatePOIView applies them. Spot markers sit at bottom centre: left = x +
        // offset - bw/2 and top = y + offset - bh.
        mStandPoint.setStartY(mStandPoint.getPicY() * mDScale);
        // 初始化左右间距值
        mStandPoint.getLp().leftMargin = (int) (mStandPoint.getStartX()
                + mFDiffX - bw / 2f);
        mStandPoint.getLp().rightMargin = mDMScreen.widthPixels
                - mStandPoint.getLp().leftMargin - bw;
        // 初始化上下间距值
        mStandPoint.getLp().topMargin = (int) (mStandPoint.getStartY()
                + mFDiffY - bh);
        mStandPoint.getLp().bottomMargin = mDMScreen.heightPixels
                - mStandPoint.getLp().topMargin - bh / 2;
        // Must follow the anchor's StartX/StartY update above, because GPS placement measures from
        // those values.
        calculatePointLocation(mCurrentPoint);
        // 地点
        for (int i = 0; i < mLSIBViewSpot.size(); i++) {
            GPSPoint p = mLSIBViewSpot.get(i).first;
            // Stored pixel positions are halved per zoom level. Example: pixelX 8000 at zoom 2
            // gives 2000. A stored -1 (no pixel position) stays negative, and the spot is placed by
            // its GPS position.
            if(isLogicMap){
                p.setPicX((float) mLSIBViewSpot.get(i).second.getPixelX()
                        / Math.pow(2, mHPMVView.getMapZIndex()));
                p.setPicY((float) mLSIBViewSpot.get(i).second.getPixelY()
                        / Math.pow(2, mHPMVView.getMapZIndex()));
            }
            if (p.getPicX() < 0) {
                calculatePointLocation(p);
            } else {
                // 绝对宽高
                p.setStartX(p.getPicX() * mDScale);
                // Scaled position is the zoomed pixel times mDScale. Example: picX 2000 with scale
                // 1.5 gives 3000, and an offset of -2500 gives leftMargin 3000 - 2500 - 30 = 470.
                p.setStartY(p.getPicY() * mDScale);
                // 初始化左右间距值
                p.getLp().leftMargin = (int) (p.getStartX() + mFDiffX - bw / 2);
                p.getLp().rightMargin = mDMScreen.widthPixels
                        - p.getLp().leftMargin - bw;
                // 初始化上下间距值
                p.getLp().topMargin = (int) (p.getStartY() + mFDiffY - bh);
                p.getLp().bottomMargin = mDMScreen.heightPixels
                        - p.getLp().topMargin - bh / 2;
            }
        }
    }

    /**
     * 更新地图任务视图 更新规定 如果够有绝对坐标，就用绝对坐标。如果没有，就用GPS坐标。
     */
    public void updatePOIView() {
        // Recomputes all margins and applies them to the current-position button and to each spot
        // button. It makes the spot buttons visible and moves the popup if a spot was tapped.
        this.pointLocation();

        mRLPOILayout.updateViewLayout(mCurrentPoint.getButton(),
                mCurrentPoint.getLp());

        for (int i = 0; i < mLSIBViewSpot.size(); i++) {

            // 更新View
            GPSPoint p = mLSIBViewSpot.get(i).first;
            mRLPOILayout.updateViewLayout(p.getButton(), p.getLp());
            p.getButton().setVisibility(View.VISIBLE);
        }

        // Before the first tap mClickPoint is null, and the popup stays where it is.
        if (mPOINameLayout != null && mClickPoint != null) {

            updatePopLayout();
        }
    }

    /**
     * 根据经纬度换算到屏幕的点的参数上
     * 
     * @param p
     */
    public void calculatePointLocation(GPSPoint p) {
        // 经度 x
        // 纬度 y
        GPSPoint Py = new GPSPoint(p.getLat(), mStandPoint.getLng());
        // Splits p's offset from the anchor into a north-south leg and an east-west leg, each
        // measured with GPSUtil.distance and divided by mDMapRate to give map pixels. East adds to
        // the anchor's x and west subtracts; south adds to y, since screen y grows downward, and
        // north subtracts. Example: 46.08 distance units east at rate 4.608 is 10 pixels, so
        // anchor x 2626 gives x 2636.
        double distancey = GPSUtil.distance(Py, mStandPoint) / mDMapRate;

        GPSPoint Px = new GPSPoint(mStandPoint.getLat(), p.getLng());
        double distancex = GPSUtil.distance(Px, mStandPoint) / mDMapRate;

        double tx = distancex;
        if (p.getLng() - mStandPoint.getLng() > 0) {
            tx += mStandPoint.getStartX();
        } else {
            tx = -tx + mStandPoint.getStartX();
        }

        double ty = distancey;
        if (p.getLat() - mStandPoint.getLat() < 0) {
            ty += mStandPoint.getStartY();
        } else {
            ty = -ty + mStandPoint.getStartY();
        }
        // The current-position icon is centred on its point, while spot markers sit with their
        // bottom centre on it.
        if (p == mCurrentPoint) {
            // 左右间距   // 上下     
            p.getLp().leftMargin = (int) (mFDiffX + tx - pw / 2);
            p.getLp().rightMargin = mDMScreen.widthPixels
                    - p.getLp().leftMargin - pw;

            p.getLp().topMargin = (int) (mFDiffY + ty - ph / 2);
            p.getLp().bottomMargin = mDMScreen.heightPixels
                    - p.getLp().topMargin - ph / 2;
        } else {
            p.getLp().leftMargin = (int) (mFDiffX + tx - bw / 2);
            p.getLp().rightMargin = mDMScreen.widthPixels
                    - p.getLp().leftMargin - bw;

            p.getLp().topMargin = (int) (mFDiffY + ty - bh);
            p.getLp().bottomMargin = mDMScreen.heightPixels
                    - p.getLp().topMargin - bh / 2;
        }
        // Stored so that setMyLocation can test the point against the map bounds.
        p.setStartX(tx);
        p.setStartY(ty);
    }

    /**
     * 根据地图的变化，更新参数
     */
    private void updateMapParams() {
        // 地图标准点对应的坐标
        mStandPoint.setPicX(mStandPointPICX / Math.pow(2,
                mHPMVView.getMapZIndex()));
        // Both anchor pixels are divided by 2 to the zoom index. Example: zoom index 1 gives
        // (1313, 1107.5). Scale, rate and offset are then read from the view, replacing whatever
        // this class last set.
        mStandPoint.setPicY(mStandPointPICY / Math.pow(2,
                mHPMVView.getMapZIndex()));
        // 地图放大倍数
        mDScale = mHPMVView.getMapScale();
        // 地图尺寸伸
        mDMapRate = mHPMVView.getMapRate();

        // Replaces the offset built up by marker taps, so after each settle the view's value is
        // the one in use.
        mFDiffX = mHPMVView.getDiffX();
        mFDiffY = mHPMVView.getDiffY();
    }

    /**
     * 设置我的位置
     */
    private void setMyLocation() {
        // 判断是否在地图内
        if (mCurrentPoint.getStartX() <= 0
                || mCurrentPoint.getStartY() <= 0
                || mCurrentPoint.getStartX() >= mHPMVView.getPicX()
                || mCurrentPoint.getStartY() >= mHPMVView.getPicY()) {
            // 当前点不在地图上内景点上
            activity.MakeToast("当前位置不在地图内");
        } else {
            // 设置我得位置
            mCurrentPoint.getButton().setVisibility(View.VISIBLE);

            // 经纬度转屏幕尺寸
            // 初始化左右间距值
            mCurrentPoint.getLp().leftMargin = mDMScreen.widthPixels / 2
                    - bw / 2;
            // Reached only when the point lies inside the map picture. Until a location broadcast
            // arrives the point is at (0, 0), which is west of the anchor, so its x is negative
            // and the toast branch runs. In this branch the icon goes to screen centre, sized as a
            // spot marker, and calculateDiffLocation finds the offset that pans the map under it.
            mCurrentPoint.getLp().rightMargin = mDMScreen.widthPixels
                    - mCurrentPoint.getLp().leftMargin - bw;

            // 初始化上下间距值
            mCurrentPoint.getLp().topMargin = mDMScreen.heightPixels / 2
                    - bh;
            mCurrentPoint.getLp().bottomMargin = mDMScreen.heightPixels
                    - mCurrentPoint.getLp().topMargin - bh / 2;

            calculateDiffLocation(mCurrentPoint);
        }
    }
    
    /**
     * Modal prompt that the back key cannot cancel. The positive button hands off to
     * GPSListener.openGPS, and the negative one turns auto voice off. Neither button creates a
     * GPSListener; restartMap creates one later if GPS is open by then.
     */
    private void openGPS(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("自动播报需要开启GPS卫星定位");
        builder.setCancelable(false);
        builder.setPositiveButton("开启定位", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                GPSListener.openGPS(activity);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("关闭播报",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KApplication.s_preferences.setAutoVoice(false);
                        mIBVoice.setBackgroundResource(R.drawable.close_auto_voice);
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 模拟按钮监听
     */
    private View.OnClickListener mapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every click is bracketed by synchronizeClick and unsynchronizeClick on the activity.
            activity.synchronizeClick();
            switch (v.getId()) {
            case R.id.map_top_route_name:
                if (mapTopRouteDetail.getVisibility() == View.GONE) {
                    mapTopRouteTitleImage.setImageResource(R.drawable.xiangshang);
                    mapTopRouteTitle.setText("收起");
                    mapTopRouteDetail.startAnimation(mShowAction);
                    mapTopRouteDetail.setVisibility(View.VISIBLE);
                    break;
                }
                // 详情已展开时，点击标题同样收起详情
            case R.id.map_top_route_detail:
                if (mapTopRouteDetail.getVisibility() == View.VISIBLE) {
                    mapTopRouteTitleImage.setImageResource(R.drawable.xiangxia);
                    mapTopRouteTitle.setText("详情");
                    mapTopRouteDetail.startAnimation(mHiddenAction);
                }
                break;
            // 放大
            case R.id.map_zoomin:
                mHPMVView.ZoomInScale();
                break;
            // 缩小
            case R.id.map_zoomout:
                mHPMVView.ZoomOutScale();
                break;
            // 定位当前位置
            case R.id.map_current_position:
                setMyLocation();
                break;
            // 路线
            case R.id.map_route:
                Intent i = new Intent(activity, TourRodeActivity.class);
                i.putExtra("areaId", activity.mArea.getId());
                // Started for a result with request code 100.
                activity.startActivityForResult(i, 100);
                break;
            case R.id.map_voice:
                // Toggles auto voice. Turning it off also stops playback and drops the GPS
                // listener; turning it on creates a listener or asks to open GPS. The running loop
                // keeps polling and checks the preference on each pass.
                if (KApplication.s_preferences.getAutoVoice()) {
                    mIBVoice.setBackgroundResource(R.drawable.close_auto_voice);
                    KApplication.s_preferences.setAutoVoice(false);
                    activity.MakeToast("自动播报关闭");
                    activity.mMusicService.stop();
                    if (gpsListener != null) {
                        gpsListener.removeListener();
                        gpsListener=null;
                    }
                }else {
                    mIBVoice.setBackgroundResource(R.drawable.auto_voice_4);
                    KApplication.s_preferences.setAutoVoice(true);
                    if (KApplication.s_preferences.getAutoVoice()&&gpsListener==null) {
                        if (!GPSListener.isGPSOPen(activity)) {
                            openGPS();
                        }else {
                            gpsListener=new GPSListener(activity);
                            activity.MakeToast("自动播报开启");
                        }
                    }
                }
                break;
            default:
                break;
            }
            activity.unsynchronizeClick();
        }
    };

    /**
     * 上部 我们旅游路线 start----------------------------------------------
     */
    
    public void refreshRoute() {
        // Needs a non-empty cache and a selectedIndex that is valid for it and for NumberItem and
        // ColorItem. parseColor throws IllegalArgumentException on an unknown colour string.
        mapTopRouteInfoTxt.setText(TouristRouteData.cacheTouristRoutes.get(
                TouristRouteData.selectedIndex).getItemString());
        mapTopRouteIndex
                .setText(TouristRouteData.NumberItem[TouristRouteData.selectedIndex]);
        mapTopRouteIndex
                .setTextColor(Color
                        .parseColor(TouristRouteData.ColorItem[TouristRouteData.selectedIndex]));
        mapTopRouteNameTxt
                .setText(TouristRouteData.cacheTouristRoutes.get(TouristRouteData.selectedIndex)
                        .getName());
        mapTopRoute.setVisibility(View.VISIBLE);
        // postInvalidate only asks for a redraw, so it may be called off the UI thread.
        mHPMVView.postInvalidate();
    }

    /**
     * Cleared by pauseMap to end the loop; it is volatile so that the voice thread sees the
     * change.
     */
    private volatile boolean mbIsThreadRun = true;
    // 最新一轮播报循环的编号：暂停后3秒内又开始时，还在睡眠的旧循环醒来见编号变了就停下
    private volatile int mVoiceLoop;
    /**
     * Broadcast spots for the area's voices, filled at the end of initPOIData; while it is null
     * the loop skips every check.
     */
    private ArrayList<BroadcastSpot> mLSVoiceViewSpot=null;
    
    /**
     * Every 3 s, each pass checks every broadcast spot with a non-zero position against the shared
     * coordinate. It starts at most one voice and then breaks out of the spot loop. Spots are
     * checked in list order, so an earlier match wins when several spots are in range.
     */
    private void startAutoVoice(){
        final int loop = ++mVoiceLoop;
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                while (mbIsThreadRun && loop == mVoiceLoop) {
                    Lg.e("autovoice", "once");
                    if (mLSVoiceViewSpot!=null&&KApplication.s_preferences
                            .getAutoVoice()) {
                        for (int i = 0; i < mLSVoiceViewSpot.size(); i++) {
                            BroadcastSpot point = mLSVoiceViewSpot.get(i);
                            Coordinate coordinate = new Coordinate(point.getLon(), point.getLat());
                            // A spot at exactly (0, 0) has no position and is never checked.
                            if (point.getLat() != 0 || point.getLon() != 0) {
                                double distance = GPSUtil.distance(KApplication.currentCoordinate, coordinate);
                                Message msg=new Message();
                                msg.what=999;
                                msg.obj=distance+"";
                                mhandler.sendMessage(msg);
                                // A spot triggers inside its distance when its angle is -1 (any
                                // heading) or the current bearing is positive and within 30 of the
                                // angle. The difference is taken around the circle, so bearing 350
                                // against angle 10 counts as 20.
                                if (distance<point.getDistance()&&(point.getAngle()==-1||(KApplication.currentbearing>0&&
                                        Math.abs((KApplication.currentbearing-point.getAngle()+540)%360-180)<30))) {
                                    if(point!=null&&(isVoiceEnable.get(point.getId())==null||
                                            !isVoiceEnable.get(point.getId()))){
                                        // Only the first voice returned for the id is played.
                                        Voice voice = activity.mDB.getVoiceListByIds(point.getVoiceId()).get(0);
                                        final String filepath = Const.APPPATH + voice.getVoiceAddress();
                                        File tfile = new File(filepath);
                                        final  String url=UrlSource.getServer() + "/"+voice.getVoiceAddress();
                                        try {
                                            // 未在播放，或正在播放的不是本段语音时才播报
                                            if ((activity.mMusicService.getPlayStatu() == PlayStatus.Playing &&
                                                    !activity.mMusicService
                                                    .getCurrentMusicUrl()
                                                    .contains(voice.getVoiceAddress()))||activity.mMusicService.getPlayStatu() != PlayStatus.Playing) {
                                                // The spot is marked before playback starts. If
                                                // neither a local file nor a network is available,
                                                // it is not tried again until the user leaves its
                                                // range and comes back.
                                                isVoiceEnable.put(point.getId(), true);
                                                // The scene id ends up as the last spot in spotList
                                                // whose voice list contains this voice; the receiver
                                                // animates that spot when the start broadcast
                                                // arrives.
                                                for (int j = 0; j < spotList.size(); j++) {
                                                    ArrayList<String> voiceArray = new ArrayList<String>(Arrays.asList(spotList.get(j).getVoiceIds().split(",")));
                                                    if(voiceArray.indexOf(point.getVoiceId())!=-1){
                                                        currentBroadCastSceneId = spotList.get(j).getId();
                                                    }
                                                }
                                                // A downloaded file under Const.APPPATH is
                                                // preferred; the server URL is used only when the
                                                // network is up.
                                                if (tfile.exists()) {
                                                    activity.mMusicService.play(filepath);
                                                    break;
                                                }else {
                                                    if (NetWork.isNetEnable(activity)) {
                                                        activity.mMusicService.play(url);
                                                        break;
                                                    }
                                                }
                                            } 
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }                    
                                }else if(distance>=point.getDistance()){
                                    isVoiceEnable.put(point.getId(), false);
                                }
                            }
                        }
                    }
                    // The sleep runs after every pass, even when auto voice is off, so a paused
                    // loop ends within about 3 s.
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Callback for a JSON request. A null result means the request failed and shows a network
     * toast; otherwise a parse failure shows a data error toast.
     */
    public void initTouristRouteData(String url, JSONObject result, AjaxStatus status) {
        if (result == null) {
            activity.MakeToast("网络不给力！");
        } else {
            if (!parseTouristRouteData(result)) {
                activity.MakeToast("数据获取错误");
            }
        }
    }

    /**
     * Routes are appended to the static cache without clearing it, and the selection resets to the
     * first route. A missing "Result" or "LineItemList" throws and returns false, and the cache is
     * emptied, so the route screen asks the server again.
     */
    private boolean parseTouristRouteData(JSONObject result) {
        try {
            JSONArray resultArray = result.getJSONArray("Result");
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject tourJsonObject = (JSONObject) resultArray.get(i);
                TouristRoute tr = new TouristRoute();
                tr.setId(tourJsonObject.optString("Id"));
                tr.setName(tourJsonObject.optString("Name"));
                tr.setPrice(tourJsonObject.optString("Price"));
                tr.setRemark(tourJsonObject.optString("Remark"));
                // TouristRouteItem
                ArrayList<TouristRouteItem> triArrayList = new ArrayList<TouristRouteItem>();
                for (int j = 0; j < tourJsonObject.getJSONArray("LineItemList")
                        .length(); j++) {
                    TouristRouteItem tri = new TouristRouteItem();
                    tri.setId(((JSONObject) tourJsonObject.getJSONArray(
                            "LineItemList").get(j)).optString("Id"));
                    tri.setName(((JSONObject) tourJsonObject.getJSONArray(
                            "LineItemList").get(j)).optString("Name"));
                    // Item pixel coordinates come from the "Longitude" and "Latitude" keys as
                    // ints. optInt gives 0 when a key is missing or not numeric, and optString
                    // gives an empty string when a key is missing.
                    tri.setPixelCoordinateX(((JSONObject) tourJsonObject
                            .getJSONArray("LineItemList").get(j))
                            .optInt("Longitude"));
                    tri.setPixelCoordinateY(((JSONObject) tourJsonObject
                            .getJSONArray("LineItemList").get(j))
                            .optInt("Latitude"));
                    triArrayList.add(tri);
                }
                tr.setTouristRouteItems(triArrayList);
                TouristRouteData.cacheTouristRoutes.add(tr);
            }
            // The banner is refreshed only when the cache holds a route, because refreshRoute
            // indexes into it.
            if (TouristRouteData.cacheTouristRoutes.size() > 0) {
                TouristRouteData.selectedIndex = 0;
                refreshRoute();
            }
            return true;
        } catch (Exception e) {
            TouristRouteData.cacheTouristRoutes.clear();
            return false;
        }
    }
}
