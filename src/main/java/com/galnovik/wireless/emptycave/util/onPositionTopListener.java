package com.galnovik.wireless.emptycave.util;

/**
 * 视图到达/离开父控件顶部时的回调（见 CheckTop），在 CheckTop 的轮询线程里调用
 */
public interface onPositionTopListener {

	/** 视图已滚到顶部之上 */
	void onSelfIsTop();

	/** 视图回到顶部之下 */
	void onSelfNotTop();
}
