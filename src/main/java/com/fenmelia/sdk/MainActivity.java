package com.fenmelia.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alberio.bt.qipa.R;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	private Handler handler = null;
	private static final String LoginSuccessURL="http://login.example/yj/checklogin";
	private String TAG = MainActivity.class.getName();
	public static final int MSG_OPEN_TEST_URL = 0;
	public static final int MSG_INIT_UI = 1;
	private static final String URL = "https://play.example/feisheng/enter.html?&game=rxwhbt";
	private X5WebView webView;
	private Activity context;
	private String appId;
	private String channelId;
	private String userId;
	private String token;
	private String response;
	protected static final int SHOW_RESPONSE = 3;


	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INIT_UI:
				init();
				break;
			case SHOW_RESPONSE:
				//服务器返回后的处理
				if(!"SUCCESS".equals(response)){
					showNormalDialog("验证失败");
					return;
				}
				final JSONObject js_login = new JSONObject();

				try {
					js_login.put("userId", userId);
					js_login.put("appId", appId);
					js_login.put("channelId", channelId);
					js_login.put("token", token);
				} catch (Exception e) {
				}

				runOnUiThread(new Runnable() {
					public void run() {
						Log.e(TAG, "++++++"+ userId);
						webView.loadUrl("javascript:getResult('login'," + jsString(js_login.toString()) + ")");
					}
				});
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 登陆线程
	Runnable runnableUiLogin = new Runnable() {
		@Override
		public void run() {
			SFOnlineHelper.login(context, "Login");
		}
	};

	Runnable runnableUiExitGame = new Runnable() {
		@Override
		public void run() {
			SFOnlineHelper.exit(context,new SFOnlineExitListener() {
				@Override
				public void onNoExiterProvide() {
					Log.e(TAG, "退出了2");
					context.finish();
					System.exit(0);
				}

				@Override
				public void onSDKExit(boolean isSDKExit) {
					Log.e(TAG, "退出了1");
					context.finish();
					System.exit(0);
				}
			});
		}
	};

	// 注销线程
	Runnable runnableUiLogout = new Runnable() {
		@Override
		public void run() {
			SFOnlineHelper.logout(context,"LoginOut");
		}
	};

	/**
	 * 登录成功监听
	 */
	@SuppressWarnings("unused")
	private void initLoginListener() {
		SFOnlineHelper.setLoginListener(context, new SFOnlineLoginListener() {
			@Override
			public void onLoginSuccess(SFOnlineUser result,Object customParams) {
				appId = result.getProductCode();
				channelId = result.getChannelId();
				userId = result.getChannelUserId();
				token = result.getToken();
				
				Log.e("qpsdk", "登录成功"+"?app="+appId+"&sdk="+channelId+"&uin="+userId);

				sendRequestWithHttpClient("?app="+appId+"&sdk="+channelId+"&uin="+userId+"&sess="+token);
			}
			
			@Override
			public void onLoginFailed(String desc, Object customParams) {
				
			}

			public void onLogout(Object customParams) {
				// 注销回调，注销后重新加载页面
				SFOnlineHelper.logout(context,"LoginOut");
				try {
					Log.e(TAG, "注销");
					webView.reload();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "注销失败"+e.getLocalizedMessage());
				}
			}
		});
	}


	private void init() {
		Log.e(TAG, "初始化webview");
		webView.setWebViewClient(new WebViewClient() {
			// 重写WebViewClient监听webview
			@Override
			public void onPageFinished(WebView webView, String s) {
				// 页面加载完毕所处的事件，s为当前网站链接
				super.onPageFinished(webView, s);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 只在游戏站点内跳转，qpopenapi 只给游戏页面；其他站点交给浏览器打开
				Uri page = Uri.parse(url);
				Uri game = Uri.parse(URL);
				if (game.getScheme().equals(page.getScheme()) && game.getHost().equals(page.getHost())) {
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, page));
				} catch (ActivityNotFoundException e) {
					Log.e(TAG, "无法打开"+url);
				}
				return true;
			}
		});
		
		webView.setWebChromeClient(new MyWebChromeClient());//初始化调用加载网页内容画面

		webView.addJavascriptInterface(new QpOpenapi(), "qpopenapi");// 初始化加载游戏内容界面
		
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 在js中调用window.
																				// open启用

		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭缓存
		WebSettings webSetting = webView.getSettings();
		// 设置网页布局类型：
		// 1、LayoutAlgorithm.NARROW_COLUMNS ：适应内容大小
		// 2、LayoutAlgorithm.SINGLE_COLUMN: 适应屏幕，内容将自动缩放
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);// 设置启用内置的缩放控件；
		webSetting.setUseWideViewPort(true);// 设置此属性，可任意比例缩放大视图
		webSetting.setSupportMultipleWindows(false);// 禁止打开多窗体
		webSetting.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		webSetting.setAppCacheEnabled(true);// 开启Application Caches功能
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);// 设置缓存大小
		webSetting.setAppCachePath(this.getDir("appcache", MODE_PRIVATE).getPath());
		webSetting.setAllowFileAccess(true);
		webSetting.setDatabaseEnabled(true);
		webSetting.setDatabasePath(this.getDir("databases", MODE_PRIVATE).getPath());
		webSetting.setGeolocationDatabasePath(this.getDir("geolocation", MODE_PRIVATE).getPath());
		webSetting.setDomStorageEnabled(true);// 开启DOM storage
		webSetting.setJavaScriptEnabled(true);// 支持JavaScript使用
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);// WebSettings.PluginState.ON_DEMAND:支持插件
		webSetting.setGeolocationEnabled(true);

		webView.loadUrl(URL);
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();

		Log.e(TAG, "初始化webview完毕");
	}

	public class QpOpenapi {
		private String serverid;
		private String servername;

		@JavascriptInterface
		@SuppressLint("NewApi")
		public void login() {
			handler.post(runnableUiLogin);
		}

		@JavascriptInterface
		public void loginout() {
			handler.post(runnableUiLogout);
		}

		@JavascriptInterface
		@SuppressLint("NewApi")
		public void out() {
			handler.post(runnableUiExitGame);
		}

		MyWebChromeClient chromeClient = new MyWebChromeClient();

		@JavascriptInterface
		public void dialog(String msg) {
			chromeClient.onJsAlert(webView, msg);
		}

		// js方法：进入游戏
		@JavascriptInterface
		public void entergame(String roleinfo) {
			try {
				JSONObject roleinfo_json = new JSONObject(roleinfo); // "{status:“2”,usedtime:"”,roleid:“8871””，rolename:“ad，rolelevel:“44”, rolecreatetime:"87458254",serverid""，servername""，roleattach:""}"

				if(roleinfo ==null||"".equals(roleinfo)){
					Log.e(TAG, "进入游戏错误"+roleinfo);
					return;
				}
				Log.e(TAG, "进入游戏" + roleinfo);

				String roleid = roleinfo_json.getString("roleid");
				String rolename = roleinfo_json.getString("rolename");
				serverid = roleinfo_json.getString("serverid");
				servername = roleinfo_json.getString("servername");
				String rolelevel = roleinfo_json.getString("rolelevel");

				//设置角色
                SFOnlineHelper.setRoleData(context,roleid, rolename, rolelevel,
						this.serverid, servername);
                Log.e("qpsdk", this.serverid+"====="+servername);
				/**
				 * 进入游戏后调用,标识当前登录用户进入游戏服 参数说明: roleId : 当前登录帐号的角色Id roleName :
				 * 当前登录帐号的角色名 roleLevel : 当前登录帐号的角色等级
				 */
				JSONObject json = new JSONObject();
				json.put("roleId", roleid);
				json.put("roleName", rolename);
				json.put("roleLevel", rolelevel);
				SFOnlineHelper.setData(context, "enterServer", json.toString());
				Log.e(TAG, "进入服务器"+json.toString());
			} catch (Exception ex) {
				Log.e(TAG, "进入游戏异常"+ex.getMessage());
				return;
			}
			final JSONObject js = new JSONObject();
			try {
				js.put("status", "1");
			} catch (Exception e) {
			}

			// 即时设置标识
			runOnUiThread(new Runnable() {
				public void run() {
					webView.loadUrl("javascript:getResult('entergame','"
							+ js.toString() + "')");
				}
			});
		}

		// 更新角色：等级大于1时上报升级 levelup，否则上报创建角色 createrole
		@JavascriptInterface
		public void updateRole(String roleinfo) {

			Log.e(TAG, "更新角色" + roleinfo);

			try {
				JSONObject roleinfo_json = new JSONObject(roleinfo); // "{status:“2”,usedtime:"”,roleid:“8871””，rolename:“ad，rolelevel:“44”,
																		// rolecreatetime:"87458254",serverid""，servername""，roleattach:""}"
				
				if(roleinfo ==null||"".equals(roleinfo)){
					Log.e(TAG, "更新角色错误"+roleinfo);
					return;
				}

				String roleid = roleinfo_json.getString("roleid");
				String rolename = roleinfo_json.getString("rolename");
				String rolelevel = roleinfo_json.getString("rolelevel");
				roleinfo_json.getString("rolecreatetime");
				serverid = roleinfo_json.getString("serverid");
				servername = roleinfo_json.getString("servername");

				JSONObject json = new JSONObject();
				/***
				 * 参数说明: roleId : 当前登录帐号的角色Id roleName :
				 * 当前登录帐号的角色名 roleLevel : 当前登录帐号的角色等级 zoneId :
				 * 当前登录帐号所在的游戏区服Id区服Id zoneName : 当前登录帐号所在的戏区服名称 balance
				 * ：当前角色的游戏币数量 vip : 当前角色的VIP等级 partyName ：当前角色所属帮派的名称
				 * roleCTime ：当前角色创建时间（单位：秒） roleLevelMTime
				 * ：当前角色等级提升时间(单位：秒)
				 */
				Log.e(TAG, "服务器ID"+serverid);
				Log.e(TAG, "服务器名字"+servername);
				try {
					json.put("roleId", roleid);
					json.put("roleName", rolename);
					json.put("roleLevel", rolelevel);
					json.put("zoneId", serverid);
					json.put("zoneName", servername);
					json.put("balance", "0");
					json.put("vip", "1");
					json.put("partyName", "无帮派");
					json.put("roleCTime", String.valueOf((int) (System.currentTimeMillis() / 1000)));
					json.put("roleLevelMTime", String.valueOf((int) (System.currentTimeMillis() / 1000)));
					if (Integer.parseInt(rolelevel) > 1 && rolelevel != null) {
						SFOnlineHelper.setData(context, "levelup", json.toString());
						Log.e(TAG,"角色升级"+json.toString());
					} else {
						SFOnlineHelper.setData(context, "createrole", json.toString());
						Log.e(TAG,"角色创建"+json.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception ex) {
				Log.e(TAG, "更新角色异常"+ex.getMessage());
				return;
			}
			final JSONObject js = new JSONObject();
			try {
				js.put("status", "1");
			} catch (Exception e) {
			}
			// 即时设置标识
			runOnUiThread(new Runnable() {
				public void run() {
					webView.loadUrl("javascript:getResult('updaterole','"
							+ js.toString() + "')");
				}
			});
		}

		@JavascriptInterface
		public void pay(String payinfo) {
			
			Log.e(TAG, "支付"+payinfo);

			try {
				JSONObject payinfo_json = new JSONObject(payinfo); // "{result:“1”,usedtime:"”,message:“ad”,
																	// productid:“882871””，productname:“ad，productdesc:“黑土滩地”,
																	// cpbill:"87458254",serverid""，servername""，roleid""，rolename""，rolelevel""，
																	// vip:"",price""，voucher""，extension""}"
	            if(payinfo ==null||"".equals(payinfo)){
					Log.e(TAG, "支付错误"+payinfo);
					return;
				}
				
				String cpbill_s = payinfo_json.getString("cpbill");
				payinfo_json.getString("productid");// 获取充值档编码
				String productname_s = payinfo_json.getString("productname");// 获取商品名称
				payinfo_json.getString("productdesc");// 获取商品描述
				String serverid_s = payinfo_json.getString("serverid");
				String servername_s = payinfo_json.getString("servername");
				String roleid_s = payinfo_json.getString("roleid");
				String price_s = payinfo_json.getString("price");
				String rolelevel_s = payinfo_json.getString("rolelevel");
				String extension_s = payinfo_json.getString("extension");
				String rolename_s = payinfo_json.getString("rolename");
				float amount = Integer.parseInt(price_s);
				Log.e(TAG, "订单号"+cpbill_s);
				Log.e(TAG, "金额"+(100 * amount));
				Log.e(TAG, "支付商品名字"+productname_s);
				
				// 支付前上报角色信息（levelup）
				JSONObject json = new JSONObject();
				json.put("roleId", roleid_s);
				json.put("roleName", rolename_s);
				json.put("roleLevel", rolelevel_s);
				json.put("zoneId", serverid_s);
				json.put("zoneName", servername_s);
				json.put("balance", "0");
				json.put("vip", "1");
				json.put("partyName", "无帮派");
				json.put("roleLevelMTime", String.valueOf((int) (System.currentTimeMillis() / 1000)));
				SFOnlineHelper.setData(context, "levelup", json.toString());

				Log.e(TAG,"上传时间是"+ (int) (System.currentTimeMillis() / 1000));
				Log.e(TAG,"服务器id是"+serverid_s);
				Log.e(TAG, "服务器名字名字"+servername_s);
				SFOnlineHelper.pay(context, (int) (100 * amount), productname_s,
						1,extension_s,"", new SFOnlinePayResultListener() {

							@Override
							public void onFailed(String state) {
								Log.e(TAG, "失败"+state);
							}

							@Override
							public void onOderNo(String income) {
								Log.e(TAG, "错误"+income);
							}

							@Override
							public void onSuccess(String result) {
								Log.e(TAG, "失败成功");
							}
		
						});
			} catch (Exception e) {
				Log.e(TAG, "进入了支付异常"+e.getMessage());
			}
		}
	}

	/**
	 * 获取token信息与服务器交互
	*/
	private void sendRequestWithHttpClient(final String linkurl){ 
		new Thread(new Runnable() { 
			@Override 
			public void run() { 
				//HttpClient对象(就像使用浏览器一样)
				HttpClient httpClient=new DefaultHttpClient();
				//HttpGet对象(就像在浏览器中输入一个网址一样)
				HttpGet httpGet = new HttpGet(LoginSuccessURL+linkurl);
				Log.e(TAG, "链接"+LoginSuccessURL);
				try { 
					// 使用HttpClient对象来执行HttpGet，并获得反馈
					HttpResponse httpResponse = httpClient.execute(httpGet); 
					// 如果服务器成功地返回响应 
					Log.e(TAG, "相应码"+httpResponse.getStatusLine().getStatusCode());
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {  
						// 取得返回的字符串
						HttpEntity entity = httpResponse.getEntity();
						response = EntityUtils.toString(entity, "utf-8"); 
						Log.e(TAG, "response是"+response);
						Message message=new Message();
						message.what=SHOW_RESPONSE;
						message.obj=response;
						mUiHandler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} 
		}).start(); 

	}

	/**
	 * 将文本转为 JavaScript 字符串字面量
	 */
	private static String jsString(String value) {
		return JSONObject.quote(value).replace("%", "\\u0025").replace("'", "\\u0027");
	}

	/**
	 * 选择确认弹窗
	 * @param msg 
	*/
	private void showNormalDialog(String msg){
		/* @setTitle 设置对话框标题
		 * @setMessage 设置对话框消息提示
		 */
		final AlertDialog.Builder normalDialog = 
				new AlertDialog.Builder(context);
		normalDialog.setTitle("提示");
		normalDialog.setMessage(msg);
		normalDialog.setNegativeButton("确定", null);
		// 显示
		normalDialog.show();
	}

	/**
	 * 退出监听
	 * **/
	@Override
	public void onBackPressed() {
		SFOnlineHelper.exit(this, new SFOnlineExitListener () {

			@Override
			public void onNoExiterProvide() {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("游戏自带退出界面");
				builder.setPositiveButton("退出",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
				builder.show();
			}
			@Override
			public void onSDKExit(boolean isSDKExit) {
				if (isSDKExit) {
					finish();
				}
			}
		});
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = MainActivity.this;
		setContentView(R.layout.sdk_activity_web);

		webView = findViewById(R.id.qp_webview);
		initSDK();

		handler = new Handler();
		mUiHandler.sendEmptyMessageDelayed(MSG_INIT_UI, 10);
	}
	/**
	 * 初始化SDK
	 **/
	private void initSDK(){
		SFOnlineHelper.onCreate(context, new SFOnlineInitListener() {
			@Override
			public void onResponse(String result, String msg) {
				if (result.equalsIgnoreCase("success")) {
					//初始化成功
					Log.e(TAG, "初始化成功");
					initLoginListener();
				} else if(result.equalsIgnoreCase("fail")){
					//初始化失败
					Log.e(TAG, "初始化失败");
				}
			}
		});
		
}

	@Override
	public void onPause() {
		super.onPause();
		SFOnlineHelper.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		SFOnlineHelper.onStop(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SFOnlineHelper.onDestroy(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		SFOnlineHelper.onRestart(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		SFOnlineHelper.onResume(this);
	}
}
