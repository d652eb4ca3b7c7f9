/*
 * Bridges a game-facing SDK layer to the YSDK platform: init wires YSDK callbacks, login shows a
 * QQ/WeChat chooser, and pay checks the balance on the pay server before recharging and
 * delivering. Login results come back asynchronously through YSDKCallback, which calls
 * handleLoginSuccess to store openId, pf, pfKey, tokens and loginType in fields. pay,
 * startPayByBalance and the VIP query then read those fields, so a successful login must come
 * first. The state field and the numeric callback codes (20–22 login, 30–36 pay, 60 account
 * switch, 40–42 VIP) are how each outcome reaches the game.
 */
package com.prirotor.nsdk.ysdk.v1_3_6;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.icon.IconApi;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.yongyong.nsdk.C;
import com.yongyong.nsdk.NSdkExt;
import com.yongyong.nsdk.SDKState;
import com.yongyong.nsdk.base.BaseSdk;
import com.yongyong.nsdk.base.NSExtComponent;
import com.yongyong.nsdk.base.SdkLifecycle;
import com.yongyong.nsdk.bean.NSLoginResult;
import com.yongyong.nsdk.bean.NSPayInfo;
import com.yongyong.nsdk.bean.NSVipReqBean;
import com.yongyong.nsdk.tool.RequestTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class YSdkNSdk extends BaseSdk implements SdkLifecycle{
	/**
	 * Read as an integer by pay and startPayByBalance; both parse it and divide or multiply by it,
	 * so init must get a nonzero integer string under "ratio" or those paths throw.
	 */
	static String exchangeRatio = null; //兑换比率,项目参数，需要自己提供
	/**
	 * Static, so the flag is shared by every instance; it is set on login success and cleared on
	 * logout, expiry or failure paths.
	 */
	static boolean loggedIn = false;
	LoginWindow loginWindow = null;
	int loginType = 0;//登陆调用的平台类型：0-空 1-QQ 2-微信
	/**
	 * Created only in login, so a payment that reaches delivery before login has run has no
	 * service to call.
	 */
	DeliverService deliverService = null;
	private String pf = null;
	private String pfKey = null;
	/**
	 * Boolean.parseBoolean yields false for a missing or non-"true" value, so portrait is used
	 * unless init is given "true".
	 */
	private boolean landscape = true; //横屏or竖屏
	private String zoneId = null;//充值服务区，默认为1
	private String openId = null;
	private String offerId = null;//米大师分配到游戏的唯一标识
	String wxAppId = null;
	String qqAppId = null;
	String accessToken = null;
	/**
	 * For QQ both payToken and openKey hold the pay token; for WeChat payToken is empty and
	 * openKey holds the access token (see handleLoginSuccess).
	 */
	private String payToken = null;
	private String openKey = null;
	
	@Override
	public void init(Activity activity, Map<String, String> params) {
		// The initial callback is passed Initing as the state; nothing here moves it to Inited.
		state = SDKState.Initing;
		exchangeRatio = params.get("ratio");
		qqAppId = params.get("qqAppId");
		wxAppId = params.get("wxAppId");
		offerId = params.get("offerId");
		landscape = Boolean.parseBoolean(params.get("landscape"));
		// An empty or absent "zoneId" parameter falls back to zone "1".
		zoneId = TextUtils.isEmpty(params.get("zoneId")) ? "1" : params.get("zoneId");
		YSDKApi.onCreate(activity);
		// One callback object serves both user and crash events and keeps the activity for the
		// toasts and dialogs it shows.
		YSDKCallback cb = new YSDKCallback(activity);
		YSDKApi.setUserListener(cb);
		YSDKApi.setBuglyListener(cb);
		// Handling the launch intent lets a platform wakeup reach OnWakeupNotify right after init.
		YSDKApi.handleIntent(activity.getIntent());
		nsdk.onInitCallback(10,"初始化成功",state);
	}

	@Override
	public void login(Activity activity) {
		// A new delivery service is made on every login call, replacing any earlier one.
		this.deliverService = new DeliverService();
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					log.debug("YSDK login:账号登录");
					// The sleep runs on the UI thread inside the posted runnable, delaying goLogin
					// by half a second.
					Thread.sleep(500);
					goLogin(activity);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void platform(Activity activity) {
		// Only forwards the "bbs" feature to the immersive icon; the activity is not used.
		ImmersiveIconApi.getInstance().performFeature("bbs");
	}

	/**
	 * A local login record with ret 0 is reused without showing the chooser; any other ret opens
	 * the login window.
	 */
	public void goLogin(Activity activity){
	        UserLoginRet ret = new UserLoginRet();
	        YSDKApi.getLoginRecord(ret);
	        if (ret.ret != 0) {
				log.debug("YSDK goLogin:账号登录状态"+ret.flag);
	            startLogin(activity);
	        } else {
	        	log.debug("YSDK goLogin:账号登录状态"+ret.flag);
	        	handleLoginSuccess();
	        }
	}
	
	/**
	 * Tests the record's flag rather than its ret field, so true means flag 0.
	 */
	public Boolean checkLoginStatus(){
		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);
		log.debug("YSDK:检查登录状态2" + ret.flag);
		if(ret.flag == 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Any window still showing is dismissed first so only one chooser is open; an exception while
	 * dismissing is ignored.
	 */
	private void startLogin(Activity activity){
		try {
            if (loginWindow != null && loginWindow.isShowing()) {
                loginWindow.dismiss();
                loginWindow = null;
            }
        } catch (Exception ex) {
        }

		// The layout calls back with 1 for QQ or 2 for WeChat; the window closes after the choice
		// is passed to ysdklogin.
		loginWindow = new LoginWindow(activity,UITool.geTool().loginlayout(activity,landscape, new UITool.UIListener() {
			@Override
			public void callback(int loginCode) {
				ysdklogin(activity, loginCode);
				if (loginWindow != null && loginWindow.isShowing()) {
	                loginWindow.dismiss();
	            }
		}}));
		loginWindow.show();
	}
 
	 /**
	  * Only starts the platform login; its outcome arrives later in OnLoginNotify. Any code other
	  * than 1 or 2 reports failure 21 and drops state back to Inited.
	  */
	 protected void ysdklogin(Activity activity,int platformcode){
			if(platformcode == 1){
				log.debug("YSDK:QQ登录");
				YSDKApi.login(ePlatform.QQ);
			}else if(platformcode == 2){
				log.debug("YSDK:wx登录");
				YSDKApi.login(ePlatform.WX);
			}else{
				state = SDKState.Inited;
				nsdk.onLoginCallback(21,new NSLoginResult("","","选择登录平台为空，请关闭游戏并重启游戏再次选择登录平台进行登录!",false),state);
			}
	 }
	 
	/**
	 * Called from goLogin and from the flag 0 cases of OnLoginNotify and OnWakeupNotify; it
	 * re-reads the login record and stores loginType from getLoginRecord's return value, which
	 * later picks the session type in pay.
	 */
	final void handleLoginSuccess() {
		state = SDKState.Logined;
		UserLoginRet ret = new UserLoginRet();
		//获取登陆的账号类型
        loginType = YSDKApi.getLoginRecord(ret);
		//隐藏登录的窗口
       if (loginWindow != null) {
           loginWindow.dismiss();
       }

		// On a failed record the platform session is also logged out, so the next attempt starts
		// fresh.
		if (ret.ret != 0) {
			//用户登录失败或者错误 执行sdk的登出操作
			log.debug("用户登录失败"+ret.msg);
			state = SDKState.Inited;
			YSDKApi.logout();
			nsdk.onLoginCallback(21,new NSLoginResult("","","登录失败",false),state);
			loggedIn = false;
		}else{
			//用户登录成功
			openId = ret.open_id;
			pf = ret.pf;
			accessToken = ret.getAccessToken();
			pfKey = ret.pf_key;
			NSLoginResult result = new NSLoginResult();
			result.uid = openId;
			result.msg = "登录成功";
			/*加载悬浮图标*/
			IconApi.getInstance().loadIcon();
			
			// Platform 1 is QQ and 2 is WeChat; the sid prefix tells the two apart, e.g.
			// "YSDK_QQ@" followed by the access token.
			if(ret.platform == 1) {
				//QQ平台
				state = SDKState.Logined;
				result.sid = "YSDK_QQ@" + ret.getAccessToken();
				openKey = ret.getPayToken();
				payToken = ret.getPayToken();
				nsdk.onLoginCallback(20, result, state);
				loggedIn = true;
			}else if(ret.platform == 2){
				//微信平台
				state = SDKState.Logined;
				result.sid = "YSDK_WX@" + ret.getAccessToken();
				// WeChat has no pay token, so the access token is used as openKey and payToken is
				// empty.
				openKey = ret.getAccessToken();
				payToken = "";
				nsdk.onLoginCallback(20, result, state);
				loggedIn = true;
			}else {
				//登录失败 返回清空的账号信息
				state = SDKState.Inited;
				result.sid = "";
				result.uid = "";
				result.msg = "登录平台为空，请关闭游戏并重启游戏再选择登录平台进行登录";
				nsdk.onLoginCallback(21, result, state);
				loggedIn = false;
			}
		}
	}

	@Override
	public void logout(Activity activity) {
	}

	/**
	 * Balance check first, then payment: the query result decides between recharging and
	 * delivering straight from the balance, and any query error falls back to a "continue paying?"
	 * dialog that calls startPay with zero balance or reports 32 on cancel.
	 */
	@Override
	public void pay(Activity activity, NSPayInfo payinfo) {		
		AlertDialog.Builder dialogBuilder =new AlertDialog.Builder(activity);
		dialogBuilder.setMessage("查询余额失败，确定要继续支付？");
		dialogBuilder.setTitle("提示");
		dialogBuilder.setPositiveButton("继续支付", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startPay(activity, payinfo,"","");
			}
		});

		dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				nsdk.onPayCallback(32, "用户取消支付");
			}
		});

		// The task is only built here; it runs further down, and only when the login record's flag
		// is 0 and loginType is 1 or 2.
		RequestTask dialogTask =new RequestTask(activity, C.getNSPayServer() + "/ysdk/query", "正在处理……") {
            @Override
            protected void onHandleResult(JSONObject json) throws JSONException {
				Object status = json.get("status");
				// Only status "TNQB_000" counts as a successful query; anything else shows the
				// fallback dialog.
				if (!"TNQB_000".equals(status)) {
					//余额查询失败 提示是否继续支付
					dialogBuilder.create().show();
					return;
				}
				int balance;
				// price arrives in fen and is shown in whole yuan with a floor of 1, e.g. 3000
				// becomes 30 and 50 becomes 1.
				int price = payinfo.price / 100 <= 0 ? 1 : payinfo.price / 100;
				// The server balance is divided by the ratio with integer division, e.g. 250 with
				// ratio 10 gives 25.
				balance = json.getInt("balance") / Integer.parseInt(YSdkNSdk.exchangeRatio) ;
				// A zero balance skips the summary dialog and goes straight to the full recharge
				// path.
				if(balance == 0){
					startPay(activity, payinfo, "", "");
				}else{
					// With balance 25 and price 30 the button reads "还需5元，点击充值"; when the balance
					// covers the price it just says "点击充值".
					String btnStr = balance < price ? "还需" + (price - balance) + "元，点击充值" : "点击充值";
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setView(UITool.geTool().paylayout(activity, payinfo.productName, price, balance));
					builder.setPositiveButton(btnStr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startPayByBalance(activity, payinfo, balance);
						}
					});
					builder.create().show();
				}

			}

            //错误处理操作,提示用户是否继续支付
            @Override
            protected void onHandleError(String msg) {
                dialogBuilder.create().show();
            }
        };

		// With no valid login record (flag not 0) pay does not query but switches account, which
		// reopens the login window.
		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);
        if (ret.flag == 0){
            QueryReqBean queryReqBean = new QueryReqBean();
            queryReqBean.appid = offerId;
            queryReqBean.openid = openId;
            queryReqBean.pf = YSDKApi.getPf();
            queryReqBean.pfkey = YSDKApi.getPfKey();
            queryReqBean.zoneId = zoneId;
			queryReqBean.version = nsdk.getSdkVersion();
			queryReqBean.payToken = payToken;
			queryReqBean.openkey = openKey;
            // QQ and WeChat need different session id/type pairs; loginType 0 means no platform
            // login and the payment is refused with 36.
            if (loginType == 1) {
            	//QQ
                queryReqBean.sessionId = "openid";
                queryReqBean.sessionType = "kp_actoken";
            } else if (loginType == 2) {
            	//微信
                queryReqBean.sessionId = "hy_gameid";
                queryReqBean.sessionType = "wc_actoken";
            }else{
				nsdk.onPayCallback(36,"当前没有登陆或者登陆平台为空");
            	log.debug("没有登陆，不调用支付");
				return;
			}
            log.debug("已登陆去查询余额");
			dialogTask.execute(queryReqBean.toJson());
        } else {
        	accountSwitch(activity);
		}
	}

	/**
	 * Only accessToken and openId are cleared here; pf, pfKey, openKey and payToken keep their old
	 * values until the next handleLoginSuccess.
	 */
	@Override
	public void accountSwitch(Activity activity) {
		state = SDKState.Login;
		accessToken = "";
		openId = "";
		YSDKApi.logout();
		nsdk.onAccountSwitchCallBack(60, "切换账号成功");
		loggedIn = false;
		startLogin(activity);
	}

	/**
	 * balance is in whole yuan as computed in pay, or 0 from startPay. loginType is re-read from
	 * the login record first, so a lost login ends with code 36 before any request is sent.
	 */
	final void startPayByBalance(Activity activity,NSPayInfo payinfo,int balance) {
		UnipayGameRequest request = new UnipayGameRequest();
		UserLoginRet ret = new UserLoginRet();
		//获取登陆的账号类型
		loginType = YSDKApi.getLoginRecord(ret);
		/* 按登录平台设置会话类型 */
		if (loginType == 1) {
			request.sessionId = "openid";
			request.sessionType = "kp_actoken";
		} else if (loginType == 2) {
			request.sessionId = "hy_gameid";
			request.sessionType = "wc_actoken";
		} else {
			nsdk.onPayCallback(36,"当前没有登陆或者登陆平台为空");
			return;
		}
		// Parsing the ratio here throws if init was given no numeric "ratio".
		int exchangeRatio_int = Integer.parseInt(exchangeRatio);
		//设置充值的参数
		request.offerId = offerId;
		request.openId = openId;
		request.zoneId = zoneId;
		request.pf = pf;
		request.pfKey = pfKey;
		request.openKey = openKey;
		request.acctType = "common";
		request.isCanChange = false;
		// The recharge amount in game currency is the price minus the balance, both scaled by the
		// ratio, e.g. price 3000 fen, ratio 10, balance 25 gives 300 - 250 = 50.
		request.saveValue = payinfo.price * exchangeRatio_int / 100 - exchangeRatio_int * balance + "";

		// If the balance already covers the price in fen, no recharge is opened and the order
		// goes straight to delivery. Otherwise the missing amount from saveValue is recharged
		// first.
		if(payinfo.price <= balance * 100){
			try {
				if(loginType == 1){
					deliverService.deliver(activity, deliverService.buildOrderData(payinfo, request,payToken));
				} else if (loginType == 2) {
					deliverService.deliver(activity, deliverService.buildOrderData(payinfo, request,payToken));
				}
			} catch (Exception e) {
				log.debug("上传发货信息异常", e);
			}
		}else{
			log.debug("YSDKApi.recharge called");
			// The outcome comes back asynchronously in OnPayNotify; ret 0 means the call itself
			// went through and payState gives the result.
			YSDKApi.recharge(request.zoneId, request.saveValue, request.isCanChange, null, "", new PayListener() {
				@Override
				public void OnPayNotify(PayRet ret) {
					//支付结果返回
					if(ret.ret == 0){
						// Both a paid result (0) and an unknown result (-1) go on to delivery;
						// only the callback code differs, 30 against 33.
						switch (ret.payState){
							case 0:
								//通知游戏支付成功
								try {
									log.debug("PAYSTATE_PAYSUCC");
									nsdk.onPayCallback(30, "支付成功");
								} catch (Exception e) {
									log.debug("回调游戏客户端异常：", e);
								}
								//请求游戏后台发货
								try {
									log.debug("请求扣款并发货");
									if(loginType == 1){
										// For QQ the request's openKey, which holds the pay token,
										// is sent with the order; WeChat sends an empty token.
										deliverService.deliver(activity, deliverService.buildOrderData(payinfo, request,request.openKey));
									} else if (loginType == 2) {
										deliverService.deliver(activity, deliverService.buildOrderData(payinfo, request,""));
									}
								} catch (Exception e) {
									log.debug("请求扣款并发货异常", e);
								}
								break;
							case -1:
								log.debug("PAYSTATE_PAYUNKOWN");
								try {
									nsdk.onPayCallback(33, "请耐心等候支付结果");
								} catch (Exception e) {
									log.debug("回调游戏客户端异常：", e);
								}
								//请求游戏后台发货
								try {
									if(loginType == 1){
										deliverService.deliver(activity, deliverService.buildOrderData(payinfo, request,request.openKey));
									} else if (loginType == 2) {
										deliverService.deliver(activity, deliverService.buildOrderData(payinfo, request,""));
									}
								} catch (Exception e) {
									log.debug("请求扣款并发货异常", e);
								}
								break;

							// Cancel (1) and error (2) report 32 and 31 without any delivery.
							case 1:
								//游戏支付取消 或者用户点击返回键 
								nsdk.onPayCallback(32, "支付取消");
								break;

							case 2:
								log.debug("PAYSTATE_PAYERROR");
								//游戏支付异常
								nsdk.onPayCallback(31, "支付异常：" + ret.toString());
								break;

							default:
								break;
						}
					}else{
						// The parameter-error, cancel, other-failure (-1) and expired-token cases
						// return here. All other flags reach the generic failure report below.
						switch (ret.flag){
							case 4002://参数错误
								log.debug("Param_Error：支付失败，参数错误");
								nsdk.onPayCallback(31, "支付失败，参数错误：" + ret.toString());
								return;
							case 4001://用户取消
								log.debug("User_Cancle：用户取消支付");
								nsdk.onPayCallback(32, "支付取消");
								return;
							case -1://支付失败（其他原因）
								log.debug("Error：支付失败");
								nsdk.onPayCallback(31, "支付失败：" + ret.toString());
								return;
							// An expired token cancels the payment, logs out and tells the game to
							// switch account, so the player must log in again before paying.
							case 3100://票据过期
								log.debug("Login_TokenInvalid：登陆态过期");
								nsdk.onPayCallback(32, "登陆态过期,支付取消");
								YSDKApi.logout();
								nsdk.onAccountSwitchCallBack(60, "登陆态过期,支付取消,重新授权登录");
								loggedIn = false;
								return;
							default:
								break;
						}
						log.debug("default—：支付失败");
						nsdk.onPayCallback(31, "支付失败：" + ret.toString());
						//其他情况按支付失败处理
					}
				}
			});
		}
	}

	/**
	 * Forwarding activity results lets YSDK finish QQ or WeChat authorization flows.
	 */
	@Override
	public void onActivityResult(Activity activity, int requestCode,int resultCode, Intent data) {
		YSDKApi.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed(Activity activity) {
	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration configure) {
	}

	@Override
	public void onDestroy(Activity activity) {
		YSDKApi.onDestroy(activity);
	}

	/**
	 * New intents can carry a wakeup from the platform; forwarding them is what triggers
	 * OnWakeupNotify.
	 */
	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		YSDKApi.handleIntent(intent);
	}

	/**
	 * The floating icon is hidden while paused and loaded again in onResume.
	 */
	@Override
	public void onPause(Activity activity) {
		YSDKApi.onPause(activity);
		IconApi.getInstance().hideIcon();
	}

	@Override
	public void onRestart(Activity activity) {
		YSDKApi.onRestart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		log.debug("ysdk onResume");
		YSDKApi.onResume(activity);
		IconApi.getInstance().loadIcon();
	}

	@Override
	public void onStart(Activity activity) {
	}

	@Override
	public void onStop(Activity activity) {
		YSDKApi.onStop(activity);
	}

	/**
	 * The generic pay entry skips the balance query and treats the balance as 0, so the full price
	 * is recharged.
	 */
	@Override
	protected void startPay(Activity activity, NSPayInfo payinfo, String extra1, String extra2) {
		startPayByBalance(activity,payinfo,0);
	}
    
    /**
     * Receives YSDK user and crash events and turns them into game callbacks; mainActivity is the
     * activity from init, used for toasts and dialogs.
     */
    class YSDKCallback implements UserListener,BuglyListener {
		public Activity mainActivity;
		
		public YSDKCallback(Activity activity){
			this.mainActivity = activity;
		}
		
		@Override
		public void OnLoginNotify(UserLoginRet ret) {
			log.debug("------OnLoginNotify------");
			log.debug("YSDK ret.flag"+ret.flag);
        	// Flag 0 is success; 1001 and 2002 are user cancels reported as 22, and the other
        	// listed flags report 21 with a message for that platform.
        	switch (ret.flag) {
	            case 0:
	            	log.debug("------Succ---------");
	            	handleLoginSuccess();
	                break;
	            // ----------QQ相关
	            case 1001:
	            	log.debug("------QQ_UserCancel---------");
	            	nsdk.onLoginCallback(22,new NSLoginResult("", "", "您取消了授权，请重新授权",false),state);
	            	break;
	            case 1002:
	            	log.debug("------QQ_LoginFail---------");
	            	nsdk.onLoginCallback(21,new NSLoginResult("", "", "QQ登录失败，请重试",false),state);
	            	break;
	            case 1003:
	            	log.debug("------NetworkErr---------");
	            	nsdk.onLoginCallback(21,new NSLoginResult("", "", "QQ登录网络异常，请重试",false),state);
	            	break;
	            case 1004:
	            	log.debug("------QQ_NotInstall---------");
	            	nsdk.onLoginCallback(21,new NSLoginResult("", "", "手机未安装手Q，请安装后重试",false),state);
	            	Toast.makeText(mainActivity, "手机未安装手Q，请安装后重试", Toast.LENGTH_SHORT).show();
	            	break;
	            case 1005:
	            	log.debug("------QQ_NotSupportApi---------");
	            	nsdk.onLoginCallback(21,new NSLoginResult("", "", "手机手Q版本太低，请升级后重试",false),state);
	            	break;
					
	            //------------微信相关
	            case 2000:
	            	log.debug("------WX_NotInstall---------");
	            	nsdk.onLoginCallback(21,new NSLoginResult("", "", "手机未安装微信，请安装后重试",false),state);
	            	Toast.makeText(mainActivity, "手机未安装微信，请安装后重试", Toast.LENGTH_SHORT).show();
	             	break;
	            case 2001:
	            	log.debug("------WX_NotSupportApi---------");
	            	nsdk.onLoginCallback(21,new NSLoginResult("", "","手机微信版本太低，请升级后重试",false),state);
	            	Toast.makeText(mainActivity, "手机微信版本太低，请升级后重试", Toast.LENGTH_SHORT).show();
	                break;
	            case 2002:
					log.debug("------WX_UserCancel---------");
					nsdk.onLoginCallback(22,new NSLoginResult("", "","您取消了授权，请重新授权！",false),state);
	                break;
	            case 2003:
					log.debug("------WX_UserDeny---------");
					nsdk.onLoginCallback(21,new NSLoginResult("", "","用户拒绝了授权，请重试",false),state);
	                break;
	            case 2004:
					log.debug("------WX_LoginFail---------");
					nsdk.onLoginCallback(21,new NSLoginResult("", "","微信登录失败，请重试",false),state);
					Toast.makeText(mainActivity, "微信登录失败，请重试", Toast.LENGTH_SHORT).show();
	                break;
	                
	             //-----------游戏基本通用相关
	            case 3100:
					log.debug("------Login_TokenInvalid---------");
					nsdk.onLoginCallback(21,new NSLoginResult("", "","您尚未登录或者之前的登录已过期，请重试！",false),state);
	                break;
	            // For an account without real-name verification, and for any unlisted flag, state
	            // goes to Default and the platform session is logged out.
	            case 3101:
					log.debug("------Login_NotRegisterRealName---------");
					state = SDKState.Default;
					nsdk.onLoginCallback(21,new NSLoginResult("", "","您的账号没有进行实名认证，请实名认证后重试"+ret.msg,false),state);
					YSDKApi.logout();
	                break;
	            default:
					state = SDKState.Default;
					nsdk.onLoginCallback(21,new NSLoginResult("", "","登录失败:"+ret.msg,false),state);
					YSDKApi.logout();
        }
     }
		
		@Override
		public void OnWakeupNotify(WakeupRet ret) {
			log.debug("YSDK:flag:"+ret.flag);
			log.debug("YSDKmsg:"+ret.msg);
	        // Flag 0 reuses the success path; 3302 waits for the refreshed login to arrive; 3303
	        // asks the player which account to use; 3301 and any other flag log out and ask the
	        // game to switch account.
	        switch(ret.flag) {
	        case 0:
	        	handleLoginSuccess();
	        	break ;
	        case 3302:
				//等待登录态刷新回包后自动登录游戏
				log.debug("===========eFlag.Wakeup_YSDKLogining===========");
				loggedIn = false;
	        	break ;
	        case 3303:
	        	log.debug("Wakeup_NeedUserSelectAccount");
	        	showDiffLogin(mainActivity);
				//异账号，让玩家自己选择登录态
				break ;
	        case 3301:
	        	//登陆票据刷新失败 需要重新登录 有可能本地的token已失效
	        	log.debug("=========Wakeup_NeedUserLogin========");
				state = SDKState.Inited;
				YSDKApi.logout();
				nsdk.onAccountSwitchCallBack(60, "登录票据失效,需要重新登录");
				loggedIn = false;
	             break ;
	        default:
	        	//其它情况 清空原有的登录态信息： YSDK.logout()
				log.debug(" =======OnWakeupNotify other=======");
				state = SDKState.Default;
				YSDKApi.logout();
				nsdk.onAccountSwitchCallBack(60, "登录票据失效,需要重新登录");
				loggedIn = false;
	        }
			return ;	
		}

		/**
		 * Returning null attaches no binary data to crash reports.
		 */
		@Override
		public byte[] OnCrashExtDataNotify() {
			return null;
		}

		@Override
		public void OnRelationNotify(UserRelationRet ret) {
			String text = ret.toString();
			log.debug("OnRelationNotify"+text);
		}

		/**
		 * Adds a line stamped with the current time to each crash report.
		 */
		@Override
		public String OnCrashExtMessageNotify() {
			log.debug("OnCrashExtMessageNotify called");
			final Date curDate = new Date();
			final Format formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			final String dateStr = formatter.format(curDate);
			return "new Upload extra crashing message for bugly on " + dateStr;
		}
	}

	 /**
	  * Shown for wakeup flag 3303; the positive button keeps the local account, the neutral one
	  * uses the account that launched the game, and a failed switch in either case logs out.
	  */
	 public void showDiffLogin(Activity activity){
		 final AlertDialog.Builder alterDiaglog = new AlertDialog.Builder(activity);
		 alterDiaglog.setTitle("异账号提示");//文字
		 alterDiaglog.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");//提示消息
		 alterDiaglog.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {//添加确定按钮
			 @Override
			 public void onClick(DialogInterface dialog, int which) {//响应事件
				 //这里切换本地的账号
				 boolean ret = YSDKApi.switchUser(false);
				 if (!ret) {
					 YSDKApi.logout();
				 }
			 }
		 });
		 alterDiaglog.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {//添加普通按钮
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				 //这里切换拉起账号的登录态
				 boolean ret = YSDKApi.switchUser(true);
				 if (!ret) {
					 YSDKApi.logout();
				 }
			 }
		 });

		 alterDiaglog.show();//显示弹窗
	 }

	/**
	 * The component is created once and reused; its methods read loginType and accessToken when
	 * they are called, so they reflect the latest login.
	 */
	@Override
	public NSExtComponent getNSExtComponent() {
		if(extComponent == null){
			extComponent = new NSExtComponent() {
				@Override
				public String getCurrentAppId() {
					// Returns the QQ or WeChat app id for the current login, or null when no
					// platform is set.
					if(loginType == 1){
						return qqAppId;
					} else if (loginType == 2) {
						return wxAppId;
					} else {
						return null;
					}
				}
				@Override
				public void vipinfo(Activity activity,String vipObj){
					new RequestTask(activity, C.getVipInfoUrl(), "") {
						@Override
						protected void onHandleResult(JSONObject json) throws JSONException {
							// "YHHQVIP_000" means success; an empty vipinfo object reports 41, a
							// filled one 40 with its JSON, and any other status or a request error
							// reports 42 with the message.
							if("YHHQVIP_000".equals(json.getString("status"))){
								JSONObject vipinfo = json.getJSONObject("vipinfo");
								if(vipinfo == null || vipinfo.length() == 0){
									//没有vip信息
									NSdkExt.getInstance().getVipInfoCallBack(41, "");
								}else{
									//有vip信息
									NSdkExt.getInstance().getVipInfoCallBack(40, vipinfo.toString());
								}
							}else{
								NSdkExt.getInstance().getVipInfoCallBack(42, json.getString("msg"));
							}
						}

						@Override
						protected void onHandleError(String msg) {
							//查询vip信息报错
							NSdkExt.getInstance().getVipInfoCallBack(42,msg);
						}
					}.execute(new NSVipReqBean().toJson(accessToken,vipObj));
				};
			};
		}
		return super.getNSExtComponent();
	}
}
