/*
 * Shared helpers for Robolectric tests: one StubServer per process whose address is published
 * through a system property, an app start that follows LoadingActivity to MainTabActivity with
 * MusicService bound, and a polling wait. waitFor keeps the main looper running while background
 * threads deliver server replies, so tests can wait on UI state that depends on network results.
 */
package com.galnovik.wireless.emptycave;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.galnovik.wireless.emptycave.module.base.LoadingActivity;
import com.galnovik.wireless.emptycave.module.main.MainTabActivity;
import com.galnovik.wireless.emptycave.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** 测试共用：启动服务器替身，并在等待服务器回复时让主线程处理消息。 */
public class TestSupport {

	/**
	 * Created on first use and then reused; synchronized keeps two callers from starting two
	 * servers.
	 */
	private static StubServer sServer;

	/** 服务器替身（每个测试进程一个），并让 UrlSource 指向它。 */
	public static synchronized StubServer server() {
		if (sServer == null) {
			sServer = StubServer.start();
		}
		// Set on every call, not only at creation, so each test gets the property back even if
		// something cleared it.
		System.setProperty(StubServer.PROPERTY, sServer.baseUrl());
		return sServer;
	}

	/** 像 Android 那样启动程序：启动页 LoadingActivity，再到它启动的 MainTabActivity。 */
	public static MainTabActivity startApp() {
		server();
		// Robolectric 不会自己连接服务：像 Android 那样把 MusicService 交给 bindService 的调用者
		Application app = RuntimeEnvironment.getApplication();
		// Any bindService call for MusicService receives the binder of a service created here, so
		// the activities get a live MusicService.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
				Robolectric.setupService(MusicService.class).onBind(null));
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// One-element array because the lambda below cannot assign a local variable.
		Intent[] next = new Intent[1];
		if (!waitFor(() -> (next[0] = shadowOf(loading).getNextStartedActivity()) != null, 5000)) {
			throw new AssertionError("启动页没有启动下一个页面");
		}
		// The MainTabActivity is built from the intent the loading page actually sent, so its
		// extras reach it unchanged.
		return Robolectric.buildActivity(MainTabActivity.class, next[0]).setup().get();
	}

	/** 处理主线程消息（主线程时钟每次前进 20ms），直到条件成立或超过 timeoutMs；返回条件是否成立。 */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Each round moves the main looper's clock by 20 ms, which runs posted and delayed
			// messages such as callbacks for server replies.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			// The deadline is wall-clock time while the looper clock advances 20 ms per round, so
			// the simulated time passed differs from timeoutMs.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The short real sleep gives background threads time to finish network and disk
				// work between rounds.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** 让主线程处理一会儿消息（等待不会到来的回复时用）。 */
	public static void idleFor(long ms) {
		// The condition is never true, so this always runs until the wall-clock time has passed
		// and returns nothing.
		waitFor(() -> false, ms);
	}
}
