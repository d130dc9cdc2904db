/*
 * Stand-in for a ShareSDK sharing platform, which no registry serves; only the members this app
 * calls. Each platform keeps its own account flag: a share through it binds the account
 * (authorize), removeAccount unbinds it.
 */
package cn.sharesdk.framework;

public class Platform {

	private final String mName;
	private boolean mValid = false;

	Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/** 是否已绑定帐号 */
	public boolean isValid() {
		return mValid;
	}

	/** 绑定帐号（分享时由 OnekeyShare 调用） */
	public void authorize() {
		// Binds at once; ShareSDK's authorize goes through an authorization flow.
		mValid = true;
	}

	/** 解除绑定 */
	public void removeAccount() {
		mValid = false;
	}
}
