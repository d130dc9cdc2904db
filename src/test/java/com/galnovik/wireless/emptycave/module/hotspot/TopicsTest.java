/*
 * Robolectric tests that drive the topics tab of the main activity: the hot list, publishing a
 * topic, the detail page with comments and votes, comment paging, the photo viewer and the
 * strategy/news page. setUp starts the app through TestSupport and opens the third tab. It then
 * waits until the hot list in HotFocusManager.mDataMap under key 1 holds at least 10 topics, and
 * takes the pager page that has an adapter as mHot. Expected counts come from the StubServer store
 * and request log, and assertions read the shared static data maps. Helpers fake finger pulls and
 * taps with MotionEvents. Activities the app starts are rebuilt from their recorded intents with
 * Robolectric.buildActivity.
 */
package com.galnovik.wireless.emptycave.module.hotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galnovik.wireless.emptycave.KApplication;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.TestSupport;
import com.galnovik.wireless.emptycave.entity.Topic;
import com.galnovik.wireless.emptycave.entity.UserInfo;
import com.galnovik.wireless.emptycave.module.base.GalnovikPhotoActivity;
import com.galnovik.wireless.emptycave.module.main.HotFocusManager;
import com.galnovik.wireless.emptycave.module.main.MainTabActivity;
import com.galnovik.wireless.emptycave.widget.TouchImageView;
import com.galnovik.wireless.emptycave.widget.list.PullToRefreshListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** 话题页：列表、发布、详情（评论、投票、删除）、攻略详情、看大图 */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {
	/**
	 * Stub server the app talks to; tests read and change its store to get expected values.
	 */
	private StubServer mServer;
	private MainTabActivity mMain;
	/**
	 * Its children are the PullToRefreshListView pages that page() searches.
	 */
	private ViewPager mPager;
	/**
	 * The hot-topic page, picked in setUp while it is the only page whose list has an adapter.
	 */
	private PullToRefreshListView mHot;

	@Before
	public void setUp() {
		mServer = TestSupport.server();
		mMain = TestSupport.startApp();
		mMain.findViewById(R.id.main_tab3).performClick();
		mPager = (ViewPager) mMain.findViewById(R.id.hot_viewpager);
		// page() throws unless some page already has an adapter, so the wait has to come first.
		assertTrue(TestSupport.waitFor(() -> hot().size() >= 10, 5000));
		mHot = page(null);
	}

	@Test
	public void hotListShowsTopicsAndPagesFurther() {
		// Read from the server before any paging: the number of enabled topics of type 2.
		int total = hotTotal();
		assertEquals(10, hot().size());
		assertEquals(hot().get(0).getContent(), rowText(mHot, 0, R.id.content_text));
		// Loading the second page grows the list from 10 to the server total.
		pull(mHot, true);
		assertTrue(TestSupport.waitFor(() -> hot().size() == total, 5000));
		// 第2页只有部分条目已在列表中：再次上拉得到同一页，已有的跳过，提示到底
		ShadowToast.reset();
		pull(mHot, true);
		assertTrue(TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
		assertEquals("已经到底了", ShadowToast.getTextOfLatestToast());
		// An unchanged size shows that the rows already in the list were skipped rather than added
		// twice.
		assertEquals(total, hot().size());
		// A pull down refreshes, and the list shrinks back to the first page of 10.
		pull(mHot, false);
		assertTrue(TestSupport.waitFor(() -> hot().size() == 10, 5000));
	}

	@Test
	public void topicIsPublishedHeadsListAndAuthorDeletesIt() throws Exception {
		// The publish button text only appears for a logged-in user.
		login();
		assertEquals("发布", text(mMain, R.id.Navigateright));
		mMain.findViewById(R.id.Navigateright).performClick();
		ShadowActivity.IntentForResult post = shadowOf(mMain).getNextStartedActivityForResult();
		// Built from the captured intent so that the same request intent can be used to hand the
		// result back at the next steps.
		NewTopicActivity newTopic = Robolectric.buildActivity(NewTopicActivity.class, post.intent).setup().get();
		newTopic.findViewById(R.id.Navigateright).performClick();
		// The empty-content toast is checked before any content or photo is set.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		newTopic.findViewById(R.id.post_camera).performClick();
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// The camera reply carries a Bitmap in the "data" extra; the non-empty picture URL checked
		// later shows the photo went up with the topic.
		shadowOf(newTopic).receiveResult(shadowOf(newTopic).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().putExtra("data", photo));
		((EditText) newTopic.findViewById(R.id.contentEdit)).setText("新发的话题");
		newTopic.findViewById(R.id.Navigateright).performClick();
		assertTrue(TestSupport.waitFor(newTopic::isFinishing, 5000));
		// This result code is forwarded unchanged to the main activity together with the original
		// request intent.
		assertEquals(457, shadowOf(newTopic).getResultCode());
		shadowOf(mMain).receiveResult(post.intent, 457, null);
		assertEquals("新发的话题", rowText(mHot, 0, R.id.content_text));
		Topic topic = hot().get(0);
		assertFalse(topic.getContentPicUrl().isEmpty());
		// The new topic's publish time is stored as the hot list's maximum time preference.
		assertEquals(topic.getPublishTime(), KApplication.s_preferences.getSHARED_HOT_MAX_TIME());

		HotSpotDetailActivity detail = openDetail(0);
		assertEquals("新发的话题", text(detail, R.id.hotmood));
		detail.findViewById(R.id.delete_post).performClick();
		// The delete button asks for confirmation first; only the positive button sends the
		// delete.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.waitFor(detail::isFinishing, 5000));
		assertEquals(456, shadowOf(detail).getResultCode());
		assertNotSame(topic, hot().get(0));
		// The server record stays in the store, with IsEnable set to 0.
		assertEquals(0, mServer.store().topic(topic.getId()).getIntValue("IsEnable"));
	}

	@Test
	public void detailShowsCommentsTakesCommentAndVotesOnce() throws Exception {
		login();
		// Topics are found by id, because their positions depend on server data.
		HotSpotDetailActivity detail = openDetail(indexOf("11"));
		ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.hotList)).getRefreshableView();
		// The expected number of comment rows comes from the server's comments for topic 11.
		int n = comments("11");
		assertTrue(TestSupport.waitFor(() -> rows(comments) == n, 5000));
		detail.findViewById(R.id.hot_comment).performClick();
		ShadowActivity.IntentForResult c = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals("11", c.intent.getStringExtra("topicId"));
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, c.intent).setup().get();
		((EditText) comment.findViewById(R.id.commentEdit)).setText("我也去过");
		comment.findViewById(R.id.Navigateright).performClick();
		assertTrue(TestSupport.waitFor(comment::isFinishing, 5000));
		// Handing the comment page's result code to the detail page makes it reload the comments,
		// so one more row shows.
		shadowOf(detail).receiveResult(c.intent, shadowOf(comment).getResultCode(), null);
		assertTrue(TestSupport.waitFor(() -> rows(comments) == n + 1, 5000));
		// The new comment is at index n, the end of the list.
		assertEquals("我也去过", rowText((PullToRefreshListView) detail.findViewById(R.id.hotList), n, R.id.hotmood));

		View support = detail.findViewById(R.id.hot_support);
		long votes = votes();
		// Two taps on support send only one AddAdvice request, as the next assert checks.
		tap(support);
		tap(support);
		assertEquals(votes + 1, votes());
		// Voted topic ids are kept in one string, each id followed by a comma.
		assertTrue(KApplication.s_preferences.getSupportTopicIds().contains("11,"));
		assertFalse(openDetail(indexOf("11")).findViewById(R.id.hot_support).isClickable());
		// 改投反对后再打开：只算反对
		tap(openDetail(indexOf("11")).findViewById(R.id.hot_oppose));
		HotSpotDetailActivity reopened = openDetail(indexOf("11"));
		assertTrue(reopened.findViewById(R.id.hot_support).isClickable());
		assertFalse(reopened.findViewById(R.id.hot_oppose).isClickable());
		// 投过 11 不算投过 1
		pull(mHot, true);
		assertTrue(TestSupport.waitFor(() -> hot().size() > 10, 5000));
		// Although "1" is a suffix of the stored "11,", topic 1 must still be open to voting.
		assertTrue(openDetail(indexOf("1")).findViewById(R.id.hot_support).isClickable());
	}

	/** 头像占位图按各人自己的性别：女用户看没有头像的男评论者和男作者，都是男像 */
	@Test
	public void portraitPlaceholdersFollowEachPersonsGender() throws Exception {
		// Gender 0 is the female user of the javadoc, logged in locally without a server login.
		KApplication.s_preferences.setUserloginState(true);
		UserInfo.getInstance().fill(new org.json.JSONObject("{\"Id\":\"1\",\"AccountNo\":\"xiaolin\",\"Gender\":0}"));
		HotSpotDetailActivity detail = openDetail(indexOf("11"));
		PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.hotList);
		assertTrue(TestSupport.waitFor(() -> rows(list.getRefreshableView()) >= 2, 5000));
		// Row 1 of the comments; placeholder() reports the resource the portrait drawable came
		// from.
		assertEquals(R.drawable.man, placeholder(row(list, 1), R.id.hotlistUserImg));
		assertEquals(R.drawable.man, placeholder(openDetail(indexOf("9")).getWindow().getDecorView(), R.id.hotUserImg));
	}

	/** 话题的评论/支持/反对工具条移到标题栏下时，顶部出现吸附的工具条，移回时隐去 */
	@Test
	public void pinnedBarShowsWhileTopicBarIsUnderHeader() {
		HotSpotDetailActivity detail = openDetail(indexOf("12"));
		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.hotList)).getRefreshableView();
		// Topic 12 has more than 10 comments, so the first page shows exactly 10 rows.
		assertTrue(TestSupport.waitFor(() -> rows(list) == 10, 5000));
		View pinned = detail.findViewById(R.id.static_top_layout);
		View title = detail.findViewById(R.id.NavigateTitle);
		int[] bar = new int[2];
		int[] header = new int[2];
		detail.findViewById(R.id.target_layout).getLocationOnScreen(bar);
		title.getLocationOnScreen(header);
		// Scrolls so the toolbar's top ends 10 px above the bottom of the title bar: with the bar
		// at y 600 and a title at y 50 that is 80 high, the list scrolls 480 and the bar lands at
		// 120, 10 above 130.
		list.scrollListBy(bar[1] - header[1] - title.getHeight() + 10);
		assertTrue(TestSupport.waitFor(pinned::isShown, 3000));
		// Scrolling back 100 px puts the toolbar below the title bar again, so the pinned copy
		// must hide.
		list.scrollListBy(-100);
		assertTrue(TestSupport.waitFor(() -> !pinned.isShown(), 3000));
	}

	@Test
	public void commentPagingStopsAtAPartlyLoadedOrEmptyLastPage() {
		// Pads topic 9's comment count up to the next multiple of 10: with 7 comments, i runs from
		// 7 to 9 and adds three.
		for (int i = comments("9") % 10; i < 10; i++) {
			JSONObject c = new JSONObject();
			c.put("Id", String.valueOf(900 + i));
			c.put("TopicId", "9");
			c.put("CreateUserId", "1");
			c.put("Details", "评论" + i);
			// Each padded comment gets its own time from i and an id of 900 plus i.
			c.put("CreateTime", "2024-06-01T10:0" + i + ":00");
			mServer.store().topicComments().add(c);
		}
		for (String id : new String[] { "12", "9" }) {
			HotSpotDetailActivity detail = openDetail(indexOf(id));
			PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.hotList);
			assertTrue(TestSupport.waitFor(() -> rows(list.getRefreshableView()) == 10, 5000));
			int all = comments(id);
			// 12条：第2页的2条先接上，再拉时这2条已有，提示到底；10条：第2页为空，提示到底
			for (int i = 0; i < 2; i++) {
				// more holds only on the first pull of a list with over 10 comments: that pull
				// adds the second-page rows, while every other pull just waits for a toast.
				boolean more = all > 10 && i == 0;
				ShadowToast.reset();
				pull(list, true);
				assertTrue(TestSupport.waitFor(() -> more ? rows(list.getRefreshableView()) == all
						: ShadowToast.getTextOfLatestToast() != null, 5000));
				// After either pull the row count equals the server count, with nothing appended
				// twice.
				assertEquals(all, rows(list.getRefreshableView()));
			}
			assertEquals("已经到底了", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void pictureOpensPhotoViewerAndStrategyOpensNews() {
		// row() inflates a fresh row, and clicking its picture starts the photo viewer with a
		// "list" of URLs.
		View row = row(mHot, indexOf("12"));
		row.findViewById(R.id.content_image).performClick();
		Intent intent = shadowOf(mMain).getNextStartedActivity();
		String url = intent.getStringArrayListExtra("list").get(0);
		// 别处也在用的同一图片资源
		BitmapDrawable shown = (BitmapDrawable) mMain.getResources().getDrawable(R.drawable.black_image);
		ActivityController<GalnovikPhotoActivity> controller = Robolectric.buildActivity(GalnovikPhotoActivity.class, intent).setup();
		GalnovikPhotoActivity photo = controller.get();
		// The info layout hides once the image has finished loading.
		assertTrue(TestSupport.waitFor(() -> !photo.findViewById(R.id.text_info_layout).isShown(), 5000));
		TouchImageView image = (TouchImageView) photo.mView.getCurrentView();
		// A bitmap other than defaultImage, together with a "100%" entry in mPerMap, shows the
		// real image loaded.
		assertNotSame(photo.defaultImage, ((BitmapDrawable) image.getDrawable()).getBitmap());
		assertEquals("100%", photo.mPerMap.get(url));
		// A single tap closes the viewer.
		tap(image);
		assertTrue(photo.isFinishing());
		// 看图页关掉后，它仍可画
		controller.destroy();
		assertFalse(shown.getBitmap().isRecycled());

		mMain.findViewById(R.id.hot_strategy).performClick();
		// The strategy list is kept under key 0 of the same map, and the server returns three
		// entries.
		assertTrue(TestSupport.waitFor(() -> HotFocusManager.mDataMap.get(0).size() == 3, 5000));
		// With mHot excluded, the only other page with an adapter is the strategy page.
		PullToRefreshListView news = page(mHot);
		Topic first = HotFocusManager.mDataMap.get(0).get(0);
		assertEquals(first.getTitle(), rowText(news, 0, R.id.news_title));
		ListView list = news.getRefreshableView();
		// The item position is offset by the header count, as in openDetail.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
				shadowOf(mMain).getNextStartedActivity()).setup().get();
		assertEquals(first.getTitle(), text(detail, R.id.news_title));
		WebView web = (WebView) detail.findViewById(R.id.wv_news_detail);
		// The article body reaches the WebView through loadDataWithBaseURL.
		assertEquals(first.getContent(), shadowOf(web).getLastLoadDataWithBaseURL().data);
		// 回到热聊页后，攻略页的行仍是攻略的样式
		mMain.findViewById(R.id.hot_new_thing).performClick();
		// Gives the tab switch time to run before the strategy row is inflated again.
		TestSupport.idleFor(500);
		assertEquals(first.getTitle(), rowText(news, 0, R.id.news_title));
	}

	/** 上拉后回复到达前换到攻略页：回复仍进热聊页，热聊页还能再拉 */
	@Test
	public void pullReplyGoesToThePulledTab() {
		// Read before pulling, since the reply to the pull must still land in the hot list after
		// the tab switch.
		int total = hotTotal();
		pull(mHot, true);
		mMain.findViewById(R.id.hot_strategy).performClick();
		// Waits for both lists, so the hot reply and the strategy load are both done.
		assertTrue(TestSupport.waitFor(() -> hot().size() == total && HotFocusManager.mDataMap.get(0).size() == 3, 5000));
		mMain.findViewById(R.id.hot_new_thing).performClick();
		// A second pull that works shows the hot page was not left waiting after the earlier pull.
		pull(mHot, false);
		assertTrue(TestSupport.waitFor(() -> hot().size() == 10, 5000));
	}

	/** 服务器上热聊话题的条数 */
	private int hotTotal() {
		// Deleted topics (IsEnable 0) and other types are left out of the count.
		return (int) mServer.store().topics().stream().filter(t -> t.getIntValue("Type") == 2
				&& t.getIntValue("IsEnable") == 1).count();
	}

	private static List<Topic> hot() {
		// The live list the app shows; key 1 is the hot list and key 0 the strategy list.
		return HotFocusManager.mDataMap.get(1);
	}

	private int comments(String id) {
		return (int) mServer.store().topicComments().stream().filter(c -> id.equals(c.getString("TopicId"))).count();
	}

	private long votes() {
		// Counts every logged request containing AddAdvice since the server started, so only the
		// change between two calls is meaningful.
		return mServer.requests().stream().filter(r -> r.contains("AddAdvice")).count();
	}

	private static int indexOf(String id) {
		// Throws an AssertionError when the id is not loaded yet, for example topic 1 before the
		// second page.
		for (int i = 0; i < hot().size(); i++) {
			if (hot().get(i).getId().equals(id)) {
				return i;
			}
		}
		throw new AssertionError("列表里没有话题 " + id);
	}

	private HotSpotDetailActivity openDetail(int index) {
		ListView list = mHot.getRefreshableView();
		// The app starts the detail for a result; the detail is rebuilt from that captured intent.
		list.performItemClick(null, list.getHeaderViewsCount() + index, 0);
		return Robolectric.buildActivity(HotSpotDetailActivity.class,
				shadowOf(mMain).getNextStartedActivityForResult().intent).setup().get();
	}

	/** 除 not 外已设了列表的页（开始时只有热聊页） */
	private PullToRefreshListView page(PullToRefreshListView not) {
		// Returns the first child with an adapter other than not; child order is not taken as tab
		// order.
		for (int i = 0; i < mPager.getChildCount(); i++) {
			PullToRefreshListView p = (PullToRefreshListView) mPager.getChildAt(i);
			if (p != not && p.getRefreshableView().getAdapter() != null) {
				return p;
			}
		}
		throw new AssertionError("没有列表页");
	}

	private static void login() throws Exception {
		KApplication.s_preferences.setUserloginState(true);
		// Only fills the local singleton and sets the login flag; user 2 is not logged in through
		// the server.
		UserInfo.getInstance().fill(new org.json.JSONObject("{\"Id\":\"2\",\"AccountNo\":\"laozhang\"}"));
	}

	private static int rows(ListView list) {
		// Counts data rows only: an adapter count of 13 with 1 header and 2 footers gives 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(PullToRefreshListView p, int index) {
		ListView list = p.getRefreshableView();
		// A null convertView makes the adapter inflate a new row, so rows that are off screen can
		// still be read.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	private static String rowText(PullToRefreshListView p, int index, int id) {
		return ((TextView) row(p, index).findViewById(id)).getText().toString();
	}

	private static int placeholder(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 手指拖动：up 为在底部向上拉（加载更多），否则在顶部向下拉（刷新） */
	private static void pull(PullToRefreshListView p, boolean up) {
		ListView list = p.getRefreshableView();
		// First scrolls to the edge in up to 30 steps of 200 px, idling 20 ms each, and stops once
		// the list can scroll no further that way.
		for (int i = 0; i < 30 && list.canScrollList(up ? 1 : -1); i++) {
			list.scrollListBy(up ? 200 : -200);
			TestSupport.idleFor(20);
		}
		// The drag covers 200 px in three moves; going up it runs 250, then (250*9+50)/10 = 230,
		// then 50.
		float from = up ? 250 : 50, to = up ? 50 : 250;
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (from * 9 + to) / 10, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, to, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, to, 0));
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// Idles 500 ms so the click handler and any network reply it sets off can run.
		TestSupport.idleFor(500);
	}
}
