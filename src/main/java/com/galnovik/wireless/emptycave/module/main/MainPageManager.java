/*
 * Builds and drives the home screen of the main tab activity: it reads the current scene area held
 * by the activity, loads that area's images from the local database into a swipeable pager with
 * dot indicators, fills the address, intro, phone and opening-time views, and marks the
 * recommended months and the current month. Praise and heart taps flip flags and counters kept in
 * the shared preferences, restyle the icons and, when an area exists, log a row to the activity's
 * database. The public result methods parse JSON replies into entity lists for the database, or
 * update the badge and counters on screen. The constructor runs getAreaAndImages before initView
 * because initData, reached from initView, reads the loaded image list.
 */
package com.galnovik.wireless.emptycave.module.main;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.galnovik.wireless.emptycave.KApplication;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.entity.BroadcastSpot;
import com.galnovik.wireless.emptycave.entity.DataCollection;
import com.galnovik.wireless.emptycave.entity.Image;
import com.galnovik.wireless.emptycave.entity.SceneArea;
import com.galnovik.wireless.emptycave.entity.SceneSpot;
import com.galnovik.wireless.emptycave.entity.Voice;
import com.galnovik.wireless.emptycave.module.base.MyQuery;
import com.galnovik.wireless.emptycave.module.map.PublicMapActivity;
import com.galnovik.wireless.emptycave.util.DateTimeTool;
import com.galnovik.wireless.emptycave.util.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页管理类
 */
public class MainPageManager implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Owning activity; every view lookup and the area, database (mDB) and query helper (mQ) come
     * from it.
     */
    private MainTabActivity mActivity;
    private ViewPager mViewPager;
    private LinearLayout mMainSpotContainer;
    private TextView mMainName;
    private ImageView mMainPraiseImg;
    private ImageView mMainHeartImg;
    private LinearLayout mMainPraise;
    private LinearLayout mMainHeart;
    private TextView mMainPraiseNum;
    private TextView mMainHeartNum;
    /**
     * Position of the focused page and dot; starts at 0 to match the first dot being focused in
     * initDots, and onPageSelected moves it.
     */
    private int mCurIndex;
    /**
     * One dot per pager page, index for index; stays null when there are no images, since initDots
     * is then never called.
     */
    private ImageView[] mDots;
    private List<View> mViews;
    /**
     * Images of the current area in the order the database returns them; page i shows image i, and
     * its name is shown when that page is selected. Null when the area is missing or has no image
     * ids.
     */
    private List<Image> mImageList;
    private Calendar mCurCalendar = Calendar.getInstance();
    /**
     * Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, matching the cases in initMonth;
     * for example January gives 0 + 1 = 1. Taken once, when the manager is created.
     */
    private int mCurMonthIndex = mCurCalendar.get(Calendar.MONTH) + 1;
    private TextView mMonth1;
    private TextView mMonth2;
    private TextView mMonth3;
    private TextView mMonth4;
    private TextView mMonth5;
    private TextView mMonth6;
    private TextView mMonth7;
    private TextView mMonth8;
    private TextView mMonth9;
    private TextView mMonth10;
    private TextView mMonth11;
    private TextView mMonth12;
    /**
     * The month view of the current month; initMonth always sets it because mCurMonthIndex is
     * always in 1 to 12.
     */
    private TextView mCurMonth;
    private ImageLoader mImageLoader;

    /**
     * Order matters: the image list must be loaded before initView builds the pages from it.
     */
    public MainPageManager(MainTabActivity activity) {
        mActivity = activity;
        getAreaAndImages();
        initView();
    }

    /**
     * 获取到当前景区和景区的图片列表
     */
    private void getAreaAndImages() {
        // Without an area, mImageList stays null and initData adds no pages.
        if (mActivity.mArea != null) {
            String imageIds = mActivity.mArea.getImageIds();
            if (!TextUtils.isEmpty(imageIds)) {
                // The ids are the comma-joined string that getSceneResult stores for the area.
                mImageList = mActivity.mDB.getIamgeListByIds(mActivity.mArea.getImageIds());
            }
        }
    }

    private void initView() {
        mViewPager = (ViewPager) mActivity.findViewById(R.id.main_viewpager);
        mViewPager.setOnPageChangeListener(this);
        mMainName = (TextView) mActivity.findViewById(R.id.main_name);
        mMainSpotContainer = (LinearLayout) mActivity.findViewById(R.id.main_spot_container);
        mMainPraise = (LinearLayout) mActivity.findViewById(R.id.ll_main_praise);
        mMainPraise.setOnClickListener(this);
        mMainHeart = (LinearLayout) mActivity.findViewById(R.id.ll_main_heart);
        mMainHeart.setOnClickListener(this);
        mMainPraiseImg = (ImageView) mActivity.findViewById(R.id.main_praise_img);
        mMainPraiseNum = (TextView) mActivity.findViewById(R.id.main_praise_num);
        mMainHeartImg = (ImageView) mActivity.findViewById(R.id.main_heart_img);
        mMainHeartNum = (TextView) mActivity.findViewById(R.id.main_heart_num);
        // Counts are shown from the shared preferences; getDataCountResult can later raise them
        // with server values.
        mMainPraiseNum.setText(String.valueOf(KApplication.s_preferences.getSHARED_PRAISE_NUM()));
        mMainHeartNum.setText(String.valueOf(KApplication.s_preferences.getSHARED_HEART_NUM()));
        // The stored flag picks the filled icon and highlight color or the outline icon and gray;
        // onClick flips the same flag, so the screen matches it at start.
        if (KApplication.s_preferences.getSHARED_PRAISE_STATE()) {
            mMainPraiseImg.setImageResource(R.drawable.main_praise_y);
            mMainPraiseNum.setTextColor(mActivity.getResources().getColor(R.color.praise_num_text_y));
        } else {
            mMainPraiseImg.setImageResource(R.drawable.main_praise_n);
            mMainPraiseNum.setTextColor(mActivity.getResources().getColor(R.color.Gray));
        }
        if (KApplication.s_preferences.getSHARED_HEART_STATE()) {
            mMainHeartImg.setImageResource(R.drawable.main_heart_y);
            mMainHeartNum.setTextColor(mActivity.getResources().getColor(R.color.praise_num_text_y));
        } else {
            mMainHeartImg.setImageResource(R.drawable.main_heart_n);
            mMainHeartNum.setTextColor(mActivity.getResources().getColor(R.color.Gray));
        }
        // Area text and the tap handlers for phone, map and route are wired only when an area
        // exists; the map cases in onClick read mArea without a null check and rely on this.
        if (mActivity.mArea != null) {
            mActivity.mQ.id(R.id.scene_address).text(mActivity.mArea.getAddress());
            mActivity.mQ.id(R.id.scene_intro).text(mActivity.mArea.getIntroduce());
            mActivity.mQ.id(R.id.project_name).text(mActivity.mArea.getName());
            mActivity.mQ.id(R.id.main_area_tel).text(mActivity.mArea.getTel());
            mActivity.mQ.id(R.id.main_opening_time).text(mActivity.mArea.getOpenTime());
            mActivity.mQ.id(R.id.ll_main_tel).clicked(this);
            mActivity.mQ.id(R.id.scene_address_icon).clicked(this);
            mActivity.mQ.id(R.id.scene_address).clicked(this);
            mActivity.mQ.id(R.id.scene_line_btn).clicked(this);
        }
        RelativeLayout imageContainer = (RelativeLayout) mActivity.findViewById(R.id.main_image_page);
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // The image block spans the display width and 1.3/3 of its height; for a 1920 px tall
        // display that is (int)(1920 * 1.3 / 3) = 832 px.
        imageContainer.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (height * 1.3f / 3)));
        // Month marks and pages are built only after every view above has been found.
        initMonth();
        initData();
    }

    /**
     * 服务器上适合旅游的月份
     */
    private void initMonth() {
        mMonth1 = (TextView) mActivity.findViewById(R.id.month_one_text);
        mMonth2 = (TextView) mActivity.findViewById(R.id.month_two_text);
        mMonth3 = (TextView) mActivity.findViewById(R.id.month_three_text);
        mMonth4 = (TextView) mActivity.findViewById(R.id.month_four_text);
        mMonth5 = (TextView) mActivity.findViewById(R.id.month_five_text);
        mMonth6 = (TextView) mActivity.findViewById(R.id.month_six_text);
        mMonth7 = (TextView) mActivity.findViewById(R.id.month_seven_text);
        mMonth8 = (TextView) mActivity.findViewById(R.id.month_eight_text);
        mMonth9 = (TextView) mActivity.findViewById(R.id.month_nine_text);
        mMonth10 = (TextView) mActivity.findViewById(R.id.month_ten_text);
        mMonth11 = (TextView) mActivity.findViewById(R.id.month_eleven_text);
        mMonth12 = (TextView) mActivity.findViewById(R.id.month_twelve_text);
        // The season string holds month numbers such as "3,4,10"; it stays empty without an area.
        String month = "";
        String[] monthArr = null;
        if (mActivity.mArea != null) {
            month = mActivity.mArea.getRecommendSeason();
        }
        // Each comma-separated entry is trimmed; an entry that is not a number, or a number
        // outside 1 to 12, matches no case and is skipped.
        if (!TextUtils.isEmpty(month)) {
            // Only outer spaces are trimmed here; "3, 4,10" splits into "3", " 4" and "10", and
            // each entry is trimmed again before parsing.
            month = month.trim();
            monthArr = month.split(",");
        }
        // monthArr stays null for an empty season, so no month gets the highlight color.
        if (monthArr != null && monthArr.length > 0) {
            for (String str : monthArr) {
                // Empty entries, such as the one between ",,", are skipped before parsing.
                if (!TextUtils.isEmpty(str)) {
                    int mo;
                    try {
                        mo = Integer.parseInt(str.trim());
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    switch (mo) {
                    case 1:
                        // Recommended months use the same color as an active praise or heart
                        // count.
                        mMonth1.setTextColor(mActivity.getResources().getColor(R.color.praise_num_text_y));
                        break;
                    case 2:
                        mMonth2.setTextColor(mActivity.getResources().getColor(R.color.praise_num_text_y));
                        break;
                    case 3:
                        mMonth3.setTextColor(mActivity.getResources().getColor(R.color.praise_num_text_y));
                        break;
                    case 4:
                        mMonth4.setTextColor(mActivity.getResources().getColor(R.color.praise_num_text_y));
                        break;
                    case 5:
                        mMonth5.setTextColor(mActivity.getResources().getColor(R.color.praise_num_text_y));
                        break;
                    case 6:
                        mMonth6.setTextColor(mActivity.getResources().getColor(R.color.praise_num_text_y));
                        break;
                    case 7:
                        mMonth7.setTextColor(mActivity.getResources().getColor(R.color.praise_num_text_y));
                        break;
                    case 8:
                        mMonth8.setTextColor(mActivity.getResources().getColor(R.color.praise_num_text_y));
                        break;
                    case 9:
                        mMonth9.setTextColor(mActivity.getResources().getColor(R.color.praise_num_text_y));
                        break;
                    case 10:
                        mMonth10.setTextColor(mActivity.getResources().getColor(R.color.praise_num_text_y));
                        break;
                    case 11:
                        mMonth11.setTextColor(mActivity.getResources().getColor(R.color.praise_num_text_y));
                        break;
                    case 12:
                        mMonth12.setTextColor(mActivity.getResources().getColor(R.color.praise_num_text_y));
                        break;
                    }
                }
            }
        }

        // 对当前月进行特殊处理
        switch (mCurMonthIndex) {
        case 1:
            mCurMonth = mMonth1;
            break;
        case 2:
            mCurMonth = mMonth2;
            break;
        case 3:
            mCurMonth = mMonth3;
            break;
        case 4:
            mCurMonth = mMonth4;
            break;
        case 5:
            mCurMonth = mMonth5;
            break;
        case 6:
            mCurMonth = mMonth6;
            break;
        case 7:
            mCurMonth = mMonth7;
            break;
        case 8:
            mCurMonth = mMonth8;
            break;
        case 9:
            mCurMonth = mMonth9;
            break;
        case 10:
            mCurMonth = mMonth10;
            break;
        case 11:
            mCurMonth = mMonth11;
            break;
        case 12:
            mCurMonth = mMonth12;
            break;
        }
        // The background marks the current month apart from the text color, so a recommended
        // current month shows both marks.
        mCurMonth.setBackgroundResource(R.drawable.main_month_btn_bg);
    }

    /**
     * 添加图片和点
     */
    private void initData() {
        // The list is rebuilt here; one inflated page is added per image.
        mViews = new ArrayList<View>();
        // One query helper serves every page: recycle points it at the page just inflated, so the
        // following id lookup finds that page's picture view.
        MyQuery mQuery = new MyQuery(mActivity);
        mImageLoader = new ImageLoader(mQuery);
        if (mImageList != null && mImageList.size() > 0) {
            // The first image's name is shown at start, matching page 0 and mCurIndex 0.
            mMainName.setText(mImageList.get(0).getName());
            for (int i = 0; i < mImageList.size(); i++) {
                View view = mActivity.getLayoutInflater().inflate(R.layout.demo_page_item, null);
                mQuery.recycle(view);
                mImageLoader.setImageView(mQuery.id(R.id.pictorial_item), mImageList.get(i).getUrl());
                mViews.add(view);
            }
            // The adapter and dots are set only when there is at least one image; otherwise the
            // pager has no adapter and mDots stays null.
            mViewPager.setAdapter(new ImagePagerAdapter(mViews));
            initDots();
        }
    }

    /**
     * 初始化页面指示点
     * 
     * @Title: initDots
     * @return void
     */
    private void initDots() {
        // Sized to the page count so that dot i belongs to page position i.
        mDots = new ImageView[mViews.size()];
        for (int i = 0; i < mViews.size(); i++) {
            ImageView imageView = new ImageView(mActivity);
            // Each dot is 12 x 12 px with 5 px left and right margins; building
            // LinearLayout.LayoutParams from the margin params keeps those margins in the row.
            ViewGroup.MarginLayoutParams magin = new ViewGroup.MarginLayoutParams(12, 12);
            magin.setMargins(5, 0, 5, 0);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(magin));
            mDots[i] = imageView;
            if (i == 0) {
                // Only the first dot starts focused, matching the first page shown.
                mDots[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                mDots[i].setBackgroundResource(R.drawable.page_indicator);
            }
            mMainSpotContainer.addView(mDots[i]);
        }
    }

    @Override
    public void onClick(View v) {
        // Two-step pulse scaled around the view's center: grow from 0 to twice size in 400 ms,
        // then shrink from twice to normal size in 200 ms. Step 2 is chained only in the praise
        // and heart cases, through a listener on step 1. Both animations are created anew on each
        // click.
        final ScaleAnimation animationStep1 = new ScaleAnimation(0, 2, 0, 2, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        final ScaleAnimation animationStep2 = new ScaleAnimation(2, 1, 2, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animationStep1.setDuration(400);
        animationStep2.setDuration(200);
        switch (v.getId()) {
        // No break: tapping the address icon falls through to the same map start as tapping the
        // address text.
        case R.id.scene_address_icon:

        case R.id.scene_address:
            // Opens the map screen at the area's coordinates; this intent and the route one below
            // differ only in the "type" extra, 0 here and 1 there.
            Intent pointIntent = new Intent(mActivity, PublicMapActivity.class);
            pointIntent.putExtra("Longitude", mActivity.mArea.getLongitude());
            pointIntent.putExtra("Latitude", mActivity.mArea.getLatitude());
            pointIntent.putExtra("type", 0);
            mActivity.startActivity(pointIntent);
            break;
        case R.id.scene_line_btn:
            Intent lineIntent = new Intent(mActivity, PublicMapActivity.class);
            lineIntent.putExtra("type", 1);
            lineIntent.putExtra("Longitude", mActivity.mArea.getLongitude());
            lineIntent.putExtra("Latitude", mActivity.mArea.getLatitude());
            mActivity.startActivity(lineIntent);
            break;
        case R.id.ll_main_tel:
            // The number is read back from the phone view filled in initView, not from the area;
            // ACTION_DIAL opens the dialer with it and places no call.
            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                    + mActivity.mQ.id(R.id.main_area_tel).getText().toString()));
            mActivity.startActivity(i);
            break;
        case R.id.ll_main_praise:
            // Starts step 2 on the praise icon as soon as step 1 ends, giving the grow-then-settle
            // pulse.
            animationStep1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mMainPraiseImg.startAnimation(animationStep2);
                }
            });
            // Toggle: when not yet praised, the count goes up by 1, the flag turns true and a row
            // with "1" is logged; otherwise the count goes down by 1, the flag turns false and "0"
            // is logged. For example a stored 10 becomes 11 on the first tap and 10 again on the
            // next. Praise rows use type 1.
            if (!KApplication.s_preferences.getSHARED_PRAISE_STATE()) {
                mMainPraiseImg.setImageResource(R.drawable.main_praise_y);
                // The shown text and the stored value are both computed from the old stored count,
                // so both end up equal.
                mMainPraiseNum.setText(String.valueOf(KApplication.s_preferences.getSHARED_PRAISE_NUM() + 1));
                KApplication.s_preferences.setSHARED_PRAISE_NUM(KApplication.s_preferences.getSHARED_PRAISE_NUM() + 1);
                mMainPraiseNum.setTextColor(mActivity.getResources().getColor(R.color.praise_num_text_y));
                KApplication.s_preferences.setSHARED_PRAISE_STATE(true);
                // Logging is skipped without an area because the row needs the area id.
                if (mActivity.mArea != null) {
                    DataCollection data = new DataCollection(1, DateTimeTool.formatDate(new Date()),
                            "1", mActivity.mArea.getId());
                    mActivity.mDB.insertCollectData(data);
                }
            } else {
                mMainPraiseImg.setImageResource(R.drawable.main_praise_n);
                mMainPraiseNum.setText(String.valueOf(KApplication.s_preferences.getSHARED_PRAISE_NUM() - 1));
                KApplication.s_preferences.setSHARED_PRAISE_NUM(KApplication.s_preferences.getSHARED_PRAISE_NUM() - 1);
                mMainPraiseNum.setTextColor(mActivity.getResources().getColor(R.color.Gray));
                KApplication.s_preferences.setSHARED_PRAISE_STATE(false);
                if (mActivity.mArea != null) {
                    DataCollection data = new DataCollection(1, DateTimeTool.formatDate(new Date()),
                            "0", mActivity.mArea.getId());
                    mActivity.mDB.insertCollectData(data);
                }
            }
            // The pulse runs after either branch, so both praising and unpraising animate.
            mMainPraiseImg.startAnimation(animationStep1);
            break;
        case R.id.ll_main_heart:
            // Same chaining as for praise, acting on the heart icon.
            animationStep1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mMainHeartImg.startAnimation(animationStep2);
                }
            });
            // Same toggle as praise, for the heart counter and flag; heart rows use type 2 in
            // DataCollection.
            if (!KApplication.s_preferences.getSHARED_HEART_STATE()) {
                mMainHeartImg.setImageResource(R.drawable.main_heart_y);
                mMainHeartNum.setText(String.valueOf(KApplication.s_preferences.getSHARED_HEART_NUM() + 1));
                KApplication.s_preferences.setSHARED_HEART_NUM(KApplication.s_preferences.getSHARED_HEART_NUM() + 1);
                mMainHeartNum.setTextColor(mActivity.getResources().getColor(R.color.praise_num_text_y));
                KApplication.s_preferences.setSHARED_HEART_STATE(true);
                if (mActivity.mArea != null) {
                    DataCollection data = new DataCollection(2, DateTimeTool.formatDate(new Date()),
                            "1", mActivity.mArea.getId());
                    mActivity.mDB.insertCollectData(data);
                }
            } else {
                mMainHeartImg.setImageResource(R.drawable.main_heart_n);
                mMainHeartNum.setText(String.valueOf(KApplication.s_preferences.getSHARED_HEART_NUM() - 1));
                KApplication.s_preferences.setSHARED_HEART_NUM(KApplication.s_preferences.getSHARED_HEART_NUM() - 1);
                mMainHeartNum.setTextColor(mActivity.getResources().getColor(R.color.Gray));
                KApplication.s_preferences.setSHARED_HEART_STATE(false);
                if (mActivity.mArea != null) {
                    DataCollection data = new DataCollection(2, DateTimeTool.formatDate(new Date()),
                            "0", mActivity.mArea.getId());
                    mActivity.mDB.insertCollectData(data);
                }
            }
            mMainHeartImg.startAnimation(animationStep1);
            break;
        }
    }

    /** 图片页面切换监听器 */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Ignores positions outside the dot array and reselection of the focused page; otherwise
        // it moves the focus from the old dot to the new one and shows that page's image name,
        // which works because pages and images share indices.
        if ((arg0 >= 0) && (arg0 < mDots.length) && (mCurIndex != arg0)) {
            mDots[arg0].setBackgroundResource(R.drawable.page_indicator_focused);
            mDots[mCurIndex].setBackgroundResource(R.drawable.page_indicator);
            mCurIndex = arg0;
            mMainName.setText(mImageList.get(arg0).getName());
        }
    }

    /**
     * Serves the views built in initData: pages are never created lazily, instantiateItem only
     * attaches the stored view and destroyItem detaches it again.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private List<View> mViews;

        public ImagePagerAdapter(List<View> views) {
            mViews = views;
        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The view itself is returned as the page key by instantiateItem, so a plain identity
            // check matches key and page.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removal by position is the same view as the passed key, since each key is the stored
            // view at that position.
            container.removeView(mViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViews.get(position));
            return mViews.get(position);
        }
    }

    /**
     * 获取当前区域内人气的数量
     * 
     * @Title: getHotNumResult
     * @param url
     * @param result
     * @param status
     * @return void
     */
    public void getHotNumResult(String url, JSONObject result, AjaxStatus status) {
        // The "Result" field is read as a decimal count; the badge on the third tab is shown and
        // filled only when it is above 0, and left as it was otherwise.
        if (result != null) {
            String num = result.optString("Result");
            if (!TextUtils.isEmpty(num)) {
                if (Integer.parseInt(num) > 0) {
                    mActivity.mQ.id(R.id.main_tab3_num).visibility(View.VISIBLE);
                    mActivity.mQ.id(R.id.main_tab3_num).text(num);
                }
            }
        }
    }

    /**
     * 获取景区和景点的数据
     * 
     * @Title: getSceneResult
     * @param url
     * @param result
     * @param status
     * @return void
     */
    public void getSceneResult(String url, JSONObject result, AjaxStatus status) {
        // Each area object becomes a SceneArea whose detail fields are joined with " SEPARATOR "
        // in a fixed order: name, intro, longitude, latitude, recommended season, address, opening
        // time, phone. Code that reads the detail string must split it in this same order.
        if (result != null) {
            JSONArray array = result.optJSONArray("Result");
            if (array != null) {
                JSONObject obj = null;
                int size = array.length();
                List<SceneSpot> sceneSpotList = new ArrayList<SceneSpot>();
                List<Image> imageList = new ArrayList<Image>();
                List<SceneArea> areaList = new ArrayList<SceneArea>();
                for (int i = 0; i < size; i++) {
                    obj = array.optJSONObject(i);
                    if (obj != null) {
                        SceneArea area = new SceneArea();
                        area.setId(obj.optString("Id"));
                        area.setIsEnable(obj.optInt("IsEnable"));
                        area.setUpdateTime(obj.optString("UpdateTime"));
                        String areaMessages = "";
                        areaMessages += obj.optString("Name") + " SEPARATOR ";
                        areaMessages += obj.optString("Introduce") + " SEPARATOR ";
                        areaMessages += obj.optString("Longitude") + " SEPARATOR ";
                        areaMessages += obj.optString("Latitude") + " SEPARATOR ";
                        areaMessages += obj.optString("RecommendSeason") + " SEPARATOR ";
                        areaMessages += obj.optString("Address") + " SEPARATOR ";
                        areaMessages += obj.optString("OpeningTime") + " SEPARATOR ";
                        areaMessages += obj.optString("Telephone");
                        area.setDetailMessage(areaMessages);
                        // Area images go into the shared image list, and their ids are joined with
                        // trailing commas; for ids a and b the string "a,b," is cut to "a,b"
                        // below, while no images leave "".
                        JSONArray areaImages = obj.optJSONArray("ImageUrls");
                        String imageIds = "";
                        if (areaImages != null) {
                            int imageSize = areaImages.length();
                            JSONObject imageObj = null;
                            for (int k = 0; k < imageSize; k++) {
                                imageObj = areaImages.optJSONObject(k);
                                if (imageObj != null) {
                                    Image image = new Image();
                                    String imageId = imageObj.optString("Id");
                                    image.setId(imageId);
                                    image.setName(imageObj.optString("Name"));
                                    image.setRank(imageObj.optInt("Rank"));
                                    image.setUrl(imageObj.optString("Url"));
                                    imageList.add(image);
                                    imageIds += imageId + ",";
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(imageIds)) {
                            area.setImageIds(imageIds.substring(0, imageIds.length() - 1));
                        } else {
                            area.setImageIds(imageIds);
                        }
                        areaList.add(area);

                        // 添加景点
                        JSONArray sceneSpots = obj.optJSONArray("ScenicSpots");
                        // Cleared for each area, so the spot list holds only the current area's
                        // spots, while areaList and imageList keep every entry added so far.
                        sceneSpotList.clear();
                        if (sceneSpots != null) {
                            int spotSize = sceneSpots.length();
                            JSONObject spotObj = null;
                            for (int j = 0; j < spotSize; j++) {
                                spotObj = sceneSpots.optJSONObject(j);
                                if (spotObj != null) {
                                    SceneSpot sceneSpot = new SceneSpot();
                                    sceneSpot.setId(spotObj.optString("Id"));
                                    sceneSpot.setSecneAreaId(spotObj.optString("ParentId"));
                                    sceneSpot.setCollectionTypeId(spotObj.optInt("CollectionTypeId"));
                                    sceneSpot.setCollectionCount(spotObj.optInt("CollectionCount"));
                                    sceneSpot.setUpdateTime(spotObj.optString("UpdateTime"));
                                    sceneSpot.setIsEnable(spotObj.optInt("IsEnable"));
                                    sceneSpot.setRank(spotObj.optInt("Rank"));
                                    // Spot detail order: parent name, name, intro, longitude,
                                    // latitude, pixel x, pixel y, joined with " SEPARATOR ".
                                    String spotMessages = "";
                                    spotMessages += spotObj.optString("ParentName") + " SEPARATOR ";
                                    spotMessages += spotObj.optString("Name") + " SEPARATOR ";
                                    spotMessages += spotObj.optString("Introduce") + " SEPARATOR ";
                                    spotMessages += spotObj.optString("Longitude") + " SEPARATOR ";
                                    spotMessages += spotObj.optString("Latitude") + " SEPARATOR ";
                                    spotMessages += spotObj.optString("PixelX") + " SEPARATOR ";
                                    spotMessages += spotObj.optString("PixelY");
                                    sceneSpot.setDetailMessage(spotMessages);

                                    // 添加景点图片
                                    JSONArray spotImages = spotObj.optJSONArray("ImageUrls");
                                    // Spot image ids are joined and trimmed in the same way as the
                                    // area's image ids.
                                    String spotImageIds = "";
                                    if (spotImages != null) {
                                        int imageSize = spotImages.length();
                                        JSONObject imageObj = null;
                                        for (int k = 0; k < imageSize; k++) {
                                            imageObj = spotImages.optJSONObject(k);
                                            if (imageObj != null) {
                                                Image image = new Image();
                                                String imageId = imageObj.optString("Id");
                                                image.setId(imageId);
                                                image.setName(imageObj.optString("Name"));
                                                image.setRank(imageObj.optInt("Rank"));
                                                image.setUrl(imageObj.optString("Url"));
                                                imageList.add(image);
                                                spotImageIds += imageId + ",";
                                            }
                                        }
                                    }

                                    if (!TextUtils.isEmpty(spotImageIds)) {
                                        sceneSpot.setImageIds(spotImageIds.substring(0, spotImageIds.length() - 1));
                                    } else {
                                        sceneSpot.setImageIds(spotImageIds);
                                    }
                                    // Voice ids are stored exactly as the server sends them, with
                                    // no parsing.
                                    sceneSpot.setVoiceIds(spotObj.optString("VoiceIds"));
                                    sceneSpotList.add(sceneSpot);
                                }
                            }
                        }
                        // Called once for each area object, with the areas and images gathered so
                        // far and this area's spots.
                        mActivity.mDB.updateSceneData(areaList, sceneSpotList, imageList);
                    }
                }
            }
        }
    }

    /**
     * 获取语音信息
     * 
     * @Title: getVoiceResult
     * @param url
     * @param result
     * @param status
     * @return void
     */
    public void getVoiceResult(String url, JSONObject result, AjaxStatus status) {
        // Each voice stores "file name SEPARATOR url" as its detail; its nested broadcast points
        // take their voice id from the point object itself, with the coordinate stored as
        // "longitude SEPARATOR latitude".
        if (result != null) {
            JSONArray array = result.optJSONArray("Result");
            if (array != null) {
                JSONObject obj = null;
                List<BroadcastSpot> pointList = new ArrayList<BroadcastSpot>();
                List<Voice> voiceList = new ArrayList<Voice>();
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    obj = array.optJSONObject(i);
                    if (obj != null) {
                        Voice voice = new Voice();
                        voice.setId(obj.optString("Id"));
                        voice.setUpdateTime(obj.optString("UpdateTime"));
                        String detailMessage = "";
                        detailMessage += obj.optString("FileName") + " SEPARATOR ";
                        detailMessage += obj.optString("Url");
                        voice.setDetailMessage(detailMessage);
                        voiceList.add(voice);
                        JSONArray pointArray = obj.optJSONArray("BroadcastPoints");
                        if (pointArray != null) {
                            JSONObject pointObj = null;
                            for (int j = 0; j < pointArray.length(); j++) {
                                pointObj = pointArray.optJSONObject(j);
                                if (pointObj != null) {
                                    BroadcastSpot point = new BroadcastSpot();
                                    point.setId(pointObj.optString("Id"));
                                    point.setVoiceId(pointObj.optString("VoiceId"));
                                    point.setDistance(pointObj.optInt("Distance"));
                                    // The server's "Direction" value is stored as the point's
                                    // angle.
                                    point.setAngle(pointObj.optInt("Direction"));
                                    point.setCoodinate(pointObj.optString("Longitude") + " SEPARATOR "
                                            + pointObj.optString("Latitude"));
                                    pointList.add(point);
                                }
                            }
                        }
                    }
                }
                // A single write after the loop; with an empty array it still runs, with two empty
                // lists.
                mActivity.mDB.updateVoiceData(voiceList, pointList);
            }
        }
    }

    /**
     * 获取赞和心的点击数量
     * 
     * @Title: getDataCountResult
     * @param url
     * @param result
     * @param status
     * @return void
     */
    public void getDataCountResult(String url, JSONObject result, AjaxStatus status) {
        if (result != null) {
            // optInt gives 0 for a missing key, which can never pass the checks below, so missing
            // counts leave the stored ones unchanged.
            int praiseCount = result.optInt("PraiseCount"); // 点赞数量
            int collectCount = result.optInt("CollectionCount"); // 收藏数量
            // Server counts only raise the stored ones: with 12 stored, a server 10 keeps 12 and a
            // server 15 stores 15.
            if (praiseCount > KApplication.s_preferences.getSHARED_PRAISE_NUM()) {
                KApplication.s_preferences.setSHARED_PRAISE_NUM(praiseCount);
            }
            if (collectCount > KApplication.s_preferences.getSHARED_HEART_NUM()) {
                KApplication.s_preferences.setSHARED_HEART_NUM(collectCount);
            }
            // The text is refreshed even when neither count changed.
            mMainPraiseNum.setText(String.valueOf(KApplication.s_preferences.getSHARED_PRAISE_NUM()));
            mMainHeartNum.setText(String.valueOf(KApplication.s_preferences.getSHARED_HEART_NUM()));
        }
    }
}
