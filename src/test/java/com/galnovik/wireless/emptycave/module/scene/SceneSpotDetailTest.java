/*
 * Before each test, startApp fakes a 75-second length for every voice. It then waits until the app
 * has stored the four spots of area 1 and places them in HandMapManager.spotList, which the
 * activity reads by index. open turns a spot id into that index, openComments loads the first
 * comment page, and pullUp fakes the drag that asks for the next page. Results are read from
 * views, from the music service, and from the latest toast.
 */
package com.galnovik.wireless.emptycave.module.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovik.wireless.emptycave.KApplication;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.TestSupport;
import com.galnovik.wireless.emptycave.consts.PlayStatus;
import com.galnovik.wireless.emptycave.db.LocalDB;
import com.galnovik.wireless.emptycave.entity.UserInfo;
import com.galnovik.wireless.emptycave.module.login.LoginActivity;
import com.galnovik.wireless.emptycave.module.main.HandMapManager;
import com.galnovik.wireless.emptycave.widget.list.PullToRefreshScrollView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** 景点详情：图片、简介、语音、评论的加载与分页、发表评论、分享 */
@RunWith(RobolectricTestRunner.class)
public class SceneSpotDetailTest {

	@Before
	public void startApp() {
		// 75000 ms is 75 s, which the player later shows as "01:15".
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(75000, 0));
		TestSupport.startApp();
		// 启动时存入本地库的景点，与手绘地图页签一样放进 HandMapManager.spotList
		assertTrue(TestSupport.waitFor(() -> LocalDB.create().getSceneSpotByAreaId("1").size() == 4, 10000));
		HandMapManager.spotList = LocalDB.create().getSceneSpotByAreaId("1");
	}

	/** 像地图上景点弹窗那样以 index 打开景点详情 */
	private static SceneSpotDetailActivity open(String spotId) {
		int index = 0;
		// The search has no bound: an id not in the list runs past its end.
		while (!HandMapManager.spotList.get(index).getId().equals(spotId)) {
			index++;
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SceneSpotDetailActivity.class);
		return Robolectric.buildActivity(SceneSpotDetailActivity.class, intent.putExtra("index", index))
				.setup().get();
	}

	private static LinearLayout openComments(SceneSpotDetailActivity a, int rows) {
		// Opening the comments tab loads the first page; `rows` is the count that page should
		// show.
		a.findViewById(R.id.scene_spot_comment).performClick();
		LinearLayout list = (LinearLayout) a.findViewById(R.id.ll_scene_comment);
		assertTrue(TestSupport.waitFor(() -> list.getChildCount() == rows, 5000));
		return list;
	}

	/** 滚到底后上拉 */
	private static void pullUp(SceneSpotDetailActivity a) {
		PullToRefreshScrollView pull = (PullToRefreshScrollView) a.findViewById(R.id.scene_refresh_scroll);
		// Idles 100 ms so layout settles, then scrolls far past the content, which leaves the view
		// at the bottom.
		TestSupport.idleFor(100);
		pull.getRefreshableView().scrollTo(0, 100000);
		long t = SystemClock.uptimeMillis();
		// A down at y 400, moves to 300 and 100, then an up, 50 ms apart: a 300 px upward drag
		// from the bottom, which the pull view takes as a request for more.
		int[] ys = { 400, 300, 100, 100 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsNameIntroPicturesAndPlaysVoice() {
		SceneSpotDetailActivity a = open("102");
		assertEquals("钟乳石大厅", text(a.getWindow().getDecorView(), R.id.NavigateTitle));
		assertTrue(text(a.getWindow().getDecorView(), R.id.spot_detail_message).startsWith("钟乳石大厅"));
		ViewPager pager = (ViewPager) a.findViewById(R.id.main_viewpager);
		// Two pictures give two indicator dots.
		assertEquals(2, pager.getAdapter().getCount());
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.spot_container);
		assertEquals(2, dots.getChildCount());
		ImageView picture = (ImageView) pager.getChildAt(0).findViewById(R.id.pictorial_item);
		// Waits until the first picture is decoded from the server image, which is 320 px wide.
		assertTrue(TestSupport.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 320, 5000));
		pager.setCurrentItem(1);
		// Paging to item 1 moves the focused dot to it.
		assertEquals(shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId(), R.drawable.page_indicator_focused);

		View music = a.findViewById(R.id.music_view);
		assertTrue(TestSupport.waitFor(music::isShown, 3000));
		// b1 toggles: the first click plays this spot's voice_2.wav, the second click pauses it.
		music.findViewById(R.id.b1).performClick();
		assertTrue(TestSupport.waitFor(() -> a.mMusicService.getPlayStatu() == PlayStatus.Playing
				&& a.mMusicService.getCurrentMusicUrl().endsWith("voice_2.wav"), 3000));
		assertTrue(TestSupport.waitFor(() -> "01:15".equals(text(music, R.id.music_total_time)), 2000));
		music.findViewById(R.id.b1).performClick();
		assertEquals(PlayStatus.Pause, a.mMusicService.getPlayStatu());
	}

	@Test
	public void commentsLoadFirstPageAndMoreByPullingUp() {
		SceneSpotDetailActivity a = open("101");
		// The first page holds 10 comments.
		LinearLayout list = openComments(a, 10);
		assertEquals("洞口广场很宽敞，适合集合。", text(list.getChildAt(0), R.id.comment_text));
		// 第3条的评论者是没有头像的男用户
		ImageView portrait = (ImageView) list.getChildAt(2).findViewById(R.id.user_pic);
		assertEquals(R.drawable.man, shadowOf(portrait.getDrawable()).getCreatedFromResId());
		pullUp(a);
		// The second page adds 2, making 12.
		assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 12, 5000));
		// 第2页只有已显示的两条：提示到底，不重复添加
		pullUp(a);
		assertTrue(TestSupport.waitFor(() -> a.getString(R.string.up_to_end).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(12, list.getChildCount());
	}

	@Test
	public void commentNeedsLoginAndTextThenPartPageAddsOnlyNewOne() throws Exception {
		SceneSpotDetailActivity a = open("102");
		LinearLayout list = openComments(a, 2);
		EditText box = (EditText) a.findViewById(R.id.publish_comment_edit_text);
		box.setText("石笋像竹林");
		KApplication.s_preferences.setUserloginState(false);
		a.findViewById(R.id.publish_comment_btn).performClick();
		// A logged-out user is sent to login instead of posting.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// 如登录成功那样记下用户
		KApplication.s_preferences.setUserloginState(true);
		UserInfo.getInstance().fill(new JSONObject("{\"Id\":\"1\"}"));
		box.setText("");
		a.findViewById(R.id.publish_comment_btn).performClick();
		// Empty text is refused with a toast before anything is sent.
		assertEquals(a.getString(R.string.comment_error), ShadowToast.getTextOfLatestToast());
		box.setText("石笋像竹林");
		a.findViewById(R.id.publish_comment_btn).performClick();
		assertTrue(TestSupport.waitFor(() -> a.getString(R.string.comment_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The box is cleared after a successful post.
		assertEquals("", box.getText().toString());
		// 已显示第1页的2条，再取第1页只添加第3条
		pullUp(a);
		// The first page held only 2 comments, so pulling up fetches page 1 again; only the
		// comment not yet shown is appended, giving 3.
		assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 3, 5000));
		assertEquals("石笋像竹林", text(list.getChildAt(2), R.id.comment_text));
		assertEquals("小林", text(list.getChildAt(2), R.id.user_name));
	}

	@Test
	public void shareReportsItsResult() {
		SceneSpotDetailActivity a = open("101");
		// 分享按钮只有分享图标，没有字
		assertEquals("", text(a.getWindow().getDecorView(), R.id.Navigateright));
		a.findViewById(R.id.Navigateright).performClick();
		assertTrue(TestSupport.waitFor(() -> a.getString(R.string.share_completed).equals(ShadowToast.getTextOfLatestToast()), 3000));
	}
}
