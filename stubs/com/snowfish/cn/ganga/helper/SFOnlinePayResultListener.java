// Stand-in for the channel SDK's payment listener (the real SDK is not to be had here).
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
	void onFailed(String state);

	void onOderNo(String income);

	void onSuccess(String result);
}
