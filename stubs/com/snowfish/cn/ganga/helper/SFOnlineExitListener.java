// Stand-in for the channel SDK's exit listener (the real SDK is not to be had here).
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener {
	void onNoExiterProvide();

	void onSDKExit(boolean isSDKExit);
}
