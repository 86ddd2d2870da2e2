// Stand-in for the channel SDK's init listener (the real SDK is not to be had here).
package com.snowfish.cn.ganga.helper;

public interface SFOnlineInitListener {
	void onResponse(String result, String msg);
}
