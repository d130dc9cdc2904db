/*
 * Stand-in for ShareSDK's PlatformActionListener, which no registry serves; the three results of a
 * platform action that the app's share screen receives.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
