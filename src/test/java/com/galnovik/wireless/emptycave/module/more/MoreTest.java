/*
 * Robolectric tests of the More tab and the pages it opens: registering, logging in and out,
 * personal data, the user's own topics, feedback, app recommendations, the about page, the update
 * check and unbinding a sharing account. setUp starts the app through TestSupport and switches to
 * the fourth tab. open() clicks a view, checks the class of the started activity and builds it
 * from the intent. The login helper signs in through the real LoginActivity, so user state comes
 * from the stub server. The More tab redraws only when it is entered again, which refreshTab()
 * forces.
 */
package com.galnovik.wireless.emptycave.module.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSONObject;
import com.galnovik.wireless.emptycave.KApplication;
import com.galnovik.wireless.emptycave.R;
import com.galnovik.wireless.emptycave.TestSupport;
import com.galnovik.wireless.emptycave.entity.UserInfo;
import com.galnovik.wireless.emptycave.module.hotspot.HotSpotDetailActivity;
import com.galnovik.wireless.emptycave.module.login.LoginActivity;
import com.galnovik.wireless.emptycave.module.main.MainTabActivity;
import com.galnovik.wireless.emptycave.widget.list.PullToRefreshListView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** 更多页及其打开的页面：登录、注册、注销、个人资料、我的话题、意见反馈、推荐应用 */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/**
	 * Stub server whose store the tests read to check what the app sent.
	 */
	private StubServer mServer;
	private MainTabActivity mMain;

	@Before
	public void setUp() {
		mServer = TestSupport.server();
		mMain = TestSupport.startApp();
		mMain.findViewById(R.id.main_tab4).performClick();
	}

	@Test
	public void registerLoginShowUserAndLogout() throws Exception {
		assertEquals("请登录", text(mMain, R.id.userName));
		LoginActivity login = open(mMain, R.id.nameRLayout, LoginActivity.class);
		login.findViewById(R.id.Navigateright).performClick();
		// The suffix, up to five digits taken from nanoTime, keeps repeated runs against the same
		// store from hitting a taken name.
		String name = "youke" + System.nanoTime() % 100000;
		type(login, R.id.register_user_name, name);
		type(login, R.id.register_password, "abc123");
		login.findViewById(R.id.regbtn).performClick();
		assertToast("注册成功，请登录");
		// Checks that the registration reached the server's store.
		assertEquals("abc123", mServer.store().userByName(name).getString("Password"));
		// 回到登录页，用户名已填好
		assertEquals(name, text(login, R.id.login_name));
		type(login, R.id.login_password, "abc123");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(TestSupport.waitFor(login::isFinishing, 5000));
		assertTrue(KApplication.s_preferences.getUserloginState());
		assertEquals(name, UserInfo.getInstance().getAccountNo());
		// 程序重新启动（单例重建）后仍是这个用户
		Field instance = UserInfo.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		assertEquals(name, UserInfo.getInstance().getAccountNo());

		// The More tab only redraws for the new login state when it is entered again.
		refreshTab();
		assertEquals("我", text(mMain, R.id.userName));
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.login_out_layout).getVisibility());
		mMain.findViewById(R.id.login_out).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Logout is waited for, not checked at once.
		assertTrue(TestSupport.waitFor(() -> !KApplication.s_preferences.getUserloginState(), 2000));
		assertEquals("请登录", text(mMain, R.id.userName));
		assertEquals(View.GONE, mMain.findViewById(R.id.login_out_layout).getVisibility());
	}

	@Test
	public void emptyWrongAndTakenRefused() {
		// While logged out, the personal data entry opens the login page.
		LoginActivity login = open(mMain, R.id.personal_data_Rlayout, LoginActivity.class);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_name, "xiaolin");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_password, "654321");
		login.findViewById(R.id.btn_login).performClick();
		assertToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		assertFalse(KApplication.s_preferences.getUserloginState());

		login.findViewById(R.id.Navigateright).performClick();
		// A name that differs from an existing one only in letter case is expected to count as
		// taken.
		type(login, R.id.register_user_name, "XiaoLin");
		type(login, R.id.register_password, "abc");
		login.findViewById(R.id.regbtn).performClick();
		assertToast("注册失败：用户名已存在");
	}

	@Test
	public void personalDataSaved() {
		login("laozhang");
		PersonalActivity personal = open(mMain, R.id.personal_data_Rlayout, PersonalActivity.class);
		assertEquals("老张", text(personal, R.id.per_name));
		assertTrue(((RadioButton) personal.findViewById(R.id.male)).isChecked());
		type(personal, R.id.per_name, "张大哥");
		((RadioButton) personal.findViewById(R.id.female)).setChecked(true);
		type(personal, R.id.per_phone, "13900000002");
		personal.findViewById(R.id.Navigateright).performClick();
		assertToast("修改成功");
		JSONObject user = mServer.store().user("2");
		assertEquals("张大哥", user.getString("NickName"));
		assertEquals(0, user.getIntValue("Gender"));
		assertEquals("13900000002", user.getString("Phone"));
		// A field the form did not change stays as it was on the server.
		assertEquals("laozhang@example.com", user.getString("Email"));
		refreshTab();
		assertEquals("张大哥", text(mMain, R.id.userName));
	}

	@Test
	public void userTopicsListedByKindAndOpened() {
		// User 1 votes against topic 4, so the opposed list must hold only that topic.
		JSONObject vote = new JSONObject();
		vote.put("UserId", "1");
		vote.put("ReferenceId", "4");
		vote.put("IsAgree", 0);
		mServer.store().votes().add(vote);
		login("xiaolin");
		UserHomePageActivity home = open(mMain, R.id.nameRLayout, UserHomePageActivity.class);
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Keys 0, 1 and 3 of mDataMap hold the published, commented and opposed lists.
		assertTrue(TestSupport.waitFor(() -> UserHomePageActivity.mDataMap.get(0).size() == 6, 5000));
		assertEquals("xiaolin", UserHomePageActivity.mDataMap.get(0).get(0).getUserAccount());
		home.findViewById(R.id.comment_text).performClick();
		assertTrue(TestSupport.waitFor(() -> UserHomePageActivity.mDataMap.get(1).size() == 2, 5000));
		home.findViewById(R.id.oppose_text).performClick();
		// The opposed list is counted through the adapter minus its header rows.
		assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1, 5000));
		assertEquals("4", UserHomePageActivity.mDataMap.get(3).get(0).getId());

		home.findViewById(R.id.publish_text).performClick();
		int first = list.getHeaderViewsCount();
		// The first data row sits after the list's header views.
		list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(HotSpotDetailActivity.class.getName(), intent.getComponent().getClassName());
		// These extras tell the detail page to take its topic from the user's published list at
		// index 0.
		assertEquals("my", intent.getStringExtra("fromWhere"));
		assertEquals(0, intent.getIntExtra("type", -1));
		assertEquals(0, intent.getIntExtra("index", -1));
		HotSpotDetailActivity detail = Robolectric.buildActivity(HotSpotDetailActivity.class, intent).setup().get();
		assertEquals(UserHomePageActivity.mDataMap.get(0).get(0).getContent(), text(detail, R.id.hotmood));
		// The delete button is visible on the user's own topic.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.delete_post).getVisibility());
	}

	@Test
	public void feedbackSentAndEmptyRefused() {
		login("xiaolin");
		FeedBackActivity feedback = open(mMain, R.id.feedbackRLayout, FeedBackActivity.class);
		feedback.findViewById(R.id.Navigateright).performClick();
		assertEquals("请您填写反馈内容", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedbackcontent, "洞里的指示牌可以再多一些");
		feedback.findViewById(R.id.Navigateright).performClick();
		assertEquals("请您填写联系方式", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedbackphone, "13800000001");
		feedback.findViewById(R.id.Navigateright).performClick();
		assertToast("反馈成功，谢谢您的意见");
		// The newest feedback entry is the last one in the store.
		JSONObject sent = mServer.store().feedback().get(mServer.store().feedback().size() - 1);
		assertEquals("洞里的指示牌可以再多一些", sent.getString("Details"));
		assertEquals("1", sent.getString("CreateUserId"));
	}

	@Test
	public void recommendationsAboutUpdateAndUnbind() {
		LinearLayout icons = (LinearLayout) mMain.findViewById(R.id.suggest_app_layout);
		// The four suggested apps arrive from the server after the tab opens.
		assertTrue(TestSupport.waitFor(() -> icons.getChildCount() == 4, 5000));
		assertEquals("城市公交通", ((TextView) icons.getChildAt(0).findViewById(R.id.app_icon_name)).getText().toString());
		icons.getChildAt(0).performClick();
		// Clicking an icon opens its download URL, built from the server's base URL.
		assertEquals(mServer.baseUrl() + "//Upload/Apk/app_1.apk",
				shadowOf(mMain).getNextStartedActivity().getDataString());

		BoutiqueRecommendActivity boutique = open(mMain, R.id.Boutique_layout, BoutiqueRecommendActivity.class);
		LinearLayout apps = (LinearLayout) boutique.findViewById(R.id.ll_suggest_container);
		ViewPager ads = (ViewPager) boutique.findViewById(R.id.appPic_viewpager);
		// Waits for both the app rows and the two advert pages.
		assertTrue(TestSupport.waitFor(() -> apps.getChildCount() == 6 && ads.getAdapter().getCount() == 2, 5000));
		assertEquals("方言翻译", ((TextView) apps.getChildAt(5).findViewById(R.id.appname)).getText().toString());
		assertEquals("听懂各地方言", ((TextView) apps.getChildAt(5).findViewById(R.id.appdetail)).getText().toString());

		AboutActivity about = open(mMain, R.id.aboutRLayout, AboutActivity.class);
		assertEquals("版本 1.0", text(about, R.id.app_edition));

		// 替身的新版本（2）高于程序的版本（1）：启动时提示过一次，检查更新时再提示
		assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		mMain.findViewById(R.id.check_updatelayout).performClick();
		// A new dialog, distinct from the start-up one and titled "软件升级", shows the check ran
		// again.
		assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& "软件升级".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 5000));

		Platform weibo = ShareSDK.getPlatformList(mMain)[0];
		// The first sharing platform is authorised, so unbinding has an account to remove.
		weibo.authorize();
		mMain.findViewById(R.id.removeAccountLayout).performClick();
		assertFalse(weibo.isValid());
		assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
	}

	private void login(String name) {
		LoginActivity login = open(mMain, R.id.nameRLayout, LoginActivity.class);
		type(login, R.id.login_name, name);
		type(login, R.id.login_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		// Waits for the login page to close, which it does once the server has accepted the login.
		assertTrue(TestSupport.waitFor(login::isFinishing, 5000));
	}

	/** 离开再回到更多页，页面按登录状态重画 */
	private void refreshTab() {
		// Switching to tab 1 and back to tab 4 makes the More tab redraw.
		mMain.findViewById(R.id.main_tab1).performClick();
		mMain.findViewById(R.id.main_tab4).performClick();
	}

	/** 点击 id，返回它启动的页面 */
	private <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void assertToast(String text) {
		// Waits up to 5 s because most toasts follow a server reply, and passes the expected text
		// as the failure message.
		assertTrue(text, TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000));
	}
}
