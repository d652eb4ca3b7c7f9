/*
 * Connects the UniSDK SdkBase interface to the NSdk singleton for the yykj channel. Each override
 * either forwards to an NSdk call with myCtx cast to Activity, or turns an NSdk callback code into
 * a SdkBase completion call such as finishInit, loginDone, logoutDone, checkOrderDone or exitDone.
 * State passes through SdkBase properties: init reads APPID and APP_KEY, login writes UIN, SESSION
 * and N_SDK_UID, and upLoadUserInfo and performPay read UIN plus the USERINFO_* values the game
 * sets. The account-switch listener that turns NSdk code 60 into a logout is registered during
 * performInit, so logout results depend on init having run.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.yongyong.nsdk.NSdk;
import com.yongyong.nsdk.NSdkListener;
import com.yongyong.nsdk.bean.NSAppInfo;
import com.yongyong.nsdk.bean.NSLoginResult;
import com.yongyong.nsdk.bean.NSPayInfo;
import com.yongyong.nsdk.bean.NSRoleInfo;
import com.yongyong.nsdk.exception.NSdkException;

public class SdkYykj extends SdkBase {
	
    /**
     * Property keys for the channel reported by NSdk and the raw login uid; N_SDK_UID keeps the
     * uid as returned, even when empty, while UIN gets a substitute.
     */
    private static final String N_SDK_CHANNEL = "N_SDK_CHANNEL";
    private static final String N_SDK_UID = "N_SDK_UID";
    private static final String TAG = "UniSDK SdkYykj";
    private static final String CHANNEL = "yykj";
    private static final String SDK_VER = "1.2.1";

    /**
     * Set from NSdk only when init succeeds with code 10, and in this class it is only logged.
     */
    private String mSdkVersion;

	public SdkYykj(Context ctx) {
		super(ctx);
	}

	@Override
	public void init(OnFinishInitListener onfinishinit) {
		UniSdkUtils.i(TAG, "begin init ... ");
		
		// Features are set before the init parameters are checked, so they are in place even when
		// init ends with finishInit(1).
		setFeatures();
		
		NSAppInfo yyJoyInitParams = getInitParams();
		
		// A null result means APPID or APP_KEY is empty or missing; init then reports 1 and clears
		// hasInit without calling NSdk at all.
		if (yyJoyInitParams == null) {
			UniSdkUtils.e(TAG, "error init params");
			onfinishinit.finishInit(1);
			hasInit = false;
		} else {
			performInit(yyJoyInitParams, onfinishinit);
		}
	}

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing property and an empty one both give
     * null; only appId is logged, never the key.
     */
    private NSAppInfo getInitParams () {
        String appId = getPropStr("APPID");
        String appKey = getPropStr("APP_KEY");

        UniSdkUtils.i(TAG, String.format("appId=%s", appId));

        NSAppInfo initParams = null;
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            initParams = new NSAppInfo();
            initParams.appId = appId;
            initParams.appKey = appKey;
        }

        return initParams;
    }

    /**
     * openExitView checks FEATURE_EXIT_VIEW; if it were false, every exit request would report
     * openExitViewFailed without showing the NSdk exit view.
     */
    private void setFeatures() {
    	setFeature("FEATURE_HAS_MANAGER", false);
        setFeature("FEATURE_HAS_LOGOUT", true);
        setFeature("FEATURE_EXIT_VIEW", true);
    }

	/**
	 * The init result arrives later through the callback. Only exceptions thrown synchronously
	 * reach the catch, including a ClassCastException when myCtx is not an Activity. The
	 * account-switch listener is registered right after the init call, without waiting for its
	 * callback.
	 */
	private void performInit(NSAppInfo psAppInfo, final OnFinishInitListener initListener) {
		try {
			NSdk.getInstance().init((Activity) myCtx, psAppInfo, new NSdkListener<String>() {
						@Override
						public void callback(int code, String response) {
							UniSdkUtils.i(TAG, String.format("init callback : code=%d,response=%s", code, response));
							switch (code) {
							// 10: init success
							case 10:
								mSdkVersion = NSdk.getInstance().getSdkVersion();
								String channel = NSdk.getInstance().getChannel();
								UniSdkUtils.i(TAG, String.format("sdk channel = %s,version = %s",channel, mSdkVersion));
                                // The channel is stored before finishInit(0), so code that reacts
                                // to init completion can already read N_SDK_CHANNEL.
                                setPropStr(N_SDK_CHANNEL, channel);
								initListener.finishInit(0);
								break;
							// Any code other than 10 counts as an init failure and clears hasInit.
							default:
								initListener.finishInit(1);
								hasInit = false;
							}
						}
					});
			NSdk.getInstance().setAccountSwitchListener(new NSdkListener<String>() {
						@Override
						public void callback(int code, String response) {
							UniSdkUtils.i(TAG, "setAccountSwitchListener code=" + code + ", response=" + response);
							switch (code) {
							// Code 60 clears the login properties and then reports logoutDone(0);
							// every other code is ignored. No other method in this class calls
							// logoutDone.
							case 60:
                                resetCommonProp();
								logoutDone(0);
								break;
							default:
								break;
							}
						}
					});
		} catch (Exception e) {
			UniSdkUtils.e(TAG, "call init error : " + e.getMessage());
			initListener.finishInit(1);
			hasInit = false;
		}
	}

	@Override
	public String getChannel() {
		return CHANNEL;
	}
	
	@Override
	public String getSDKVersion() {
		return SDK_VER;
	}
	
	@Override
	protected String getUniSDKVersion() {
		// Appends a fixed suffix to the channel SDK version, giving "1.2.1(2)".
		return getSDKVersion() + "(2)";
	}

    @Override
    public boolean openExitView() {
		UniSdkUtils.i(TAG, "begin openExitView ... ");

		if (hasFeature("FEATURE_EXIT_VIEW")) {
				try {
					// Only NSdkException is caught here, and exitDone is sent later from the
					// callback, not before this method returns.
					NSdk.getInstance().exit((Activity) myCtx,
							new NSdkListener<Void>() {
								@Override
								public void callback(int code, Void value) {
									// 50: exit confirmed
									if (code == 50) {
										UniSdkUtils.i(TAG, "exit callback done ");
										exitDone();
									}
								}
							});
				} catch (NSdkException e) {
                    UniSdkUtils.e(TAG, e.getMessage());
                    openExitViewFailed();
				}
        } else {
            openExitViewFailed();
        }
		// Always returns true. exitDone is sent only for callback code 50, other exit codes
		// produce no further callback, and an exit that throws reports openExitViewFailed.
		return true;
	}

	@Override
	public void exit() {
		UniSdkUtils.i(TAG, "begin exit ... ");

		// onDestroy is skipped unless myCtx is an Activity, but super.exit runs in every case.
		if (myCtx != null && myCtx instanceof Activity) {
			NSdk.getInstance().onDestroy((Activity) myCtx);
		}
		super.exit();
	}

	@Override
	public void upLoadUserInfo() {
		UniSdkUtils.i(TAG, "begin upLoadUserInfo ... ");

		// When USERINFO_STAGE is unset, the stage defaults to entering a server, so the call
		// submits dataType "1".
		String stage = getPropStr("USERINFO_STAGE", "USERINFO_STAGE_ENTER_SERVER");

		NSRoleInfo roleinfo = new NSRoleInfo();
		roleinfo.roleId = getPropStr("USERINFO_UID");
		roleinfo.uid = getPropStr("UIN");
		roleinfo.roleName = getPropStr("USERINFO_NAME");
		roleinfo.roleLevel = getPropStr("USERINFO_GRADE");
		// zoneId falls back to the string "1", matching the int default that performPay uses for
		// serverId.
		roleinfo.zoneId = getPropStr("USERINFO_HOSTID", "1");
		roleinfo.zoneName = getPropStr("USERINFO_HOSTNAME");
		roleinfo.roleCtime = getPropStr("USERINFO_ROLE_CTIME");
		roleinfo.roleLevelMtime = getPropStr("USERINFO_ROLE_LEVELMTIME");

		UniSdkUtils.i(TAG, "roleinfo.roleId = " + roleinfo.roleId);
		UniSdkUtils.i(TAG, "roleinfo.uid = " + roleinfo.uid);
		UniSdkUtils.i(TAG, "roleinfo.roleName = " + roleinfo.roleName);
		UniSdkUtils.i(TAG, "roleinfo.roleLevel = " + roleinfo.roleLevel);
		UniSdkUtils.i(TAG, "roleinfo.zoneId = " + roleinfo.zoneId);
		UniSdkUtils.i(TAG, "roleinfo.zoneName = " + roleinfo.zoneName);
		UniSdkUtils.i(TAG, "roleinfo.roleCtime = " + roleinfo.roleCtime);
		UniSdkUtils.i(TAG, "roleinfo.roleLevelMtime = " + roleinfo.roleLevelMtime);

		// dataType: 1 enter server, 2 create role, 3 level up
		if ("USERINFO_STAGE_ENTER_SERVER".equals(stage)) {
			roleinfo.dataType = "1";
			NSdk.getInstance().submitGameInfo((Activity) myCtx, roleinfo);
		} else if ("USERINFO_STAGE_CREATE_ROLE".equals(stage)) {
			roleinfo.dataType = "2";
			NSdk.getInstance().submitGameInfo((Activity) myCtx, roleinfo);
		} else if ("USERINFO_STAGE_LEVEL_UP".equals(stage)) {
			roleinfo.dataType = "3";
			NSdk.getInstance().submitGameInfo((Activity) myCtx, roleinfo);
		}
		// For any other stage nothing is submitted, and this logs dataType exactly as NSRoleInfo
		// was constructed.
		UniSdkUtils.i(TAG, "roleinfo.dataType = " + roleinfo.dataType);

	}

	@Override
	public void checkOrder(OrderInfo orderinfo) {
		UniSdkUtils.i(TAG, "begin checkOrder ...");
		
		// A null order is dropped silently, without any checkOrderDone call.
		if (orderinfo != null) {
			performPay(orderinfo);
		}
	}	

	@Override
	public void setFloatBtnVisible(boolean visible) {
		UniSdkUtils.i(TAG, "begin setFloatBtnVisible ... " + visible);
		// The toolbar is shown only when hasLogin is true, but a hide request is always forwarded.
		if (visible) {
			if (hasLogin()) {
				NSdk.getInstance().showToolBar((Activity) myCtx);
			}
		} else {
			NSdk.getInstance().hideToolBar((Activity) myCtx);
		}
	}

	@Override
	public void login() {
		UniSdkUtils.i(TAG, "begin login ... ");
		
		try {
			NSdk.getInstance().login((Activity) myCtx, new NSdkListener<NSLoginResult>() {
				@Override
				public void callback(int code, NSLoginResult result) {
					UniSdkUtils.i(TAG, "login callback : code = " + code);
					switch (code) {
					// 20: login success
					case 20:
                        // A success code with no result is handled like any other failure: the
                        // properties are reset and loginDone(10) is reported.
                        if (result == null) {
                            handleLoginError("login failure,result is null");
                            break;
                        }

						UniSdkUtils.i(TAG, String.format("login success uid=%s", result.uid));

                        String realUid = result.uid;
                        // The raw uid is stored before the substitution. For example, an empty uid
                        // leaves N_SDK_UID as "" while UIN becomes "0".
                        setPropStr(N_SDK_UID, realUid);
                        if (TextUtils.isEmpty(realUid)) {
                            realUid = "0";
                        }

                        setPropStr("UIN", realUid);
                        setPropStr("SESSION", result.sid);

						// The login state and the UIN and SESSION properties are all set before
						// loginDone(0) is reported.
						setLoginStat(1);

						//for JF Statistics Analyse
                        if (hasFeature("UNISDK_JF_GAS3")) {
                            setJFSauth("yh_sdk_uid", realUid, false);
                            setJFSauth("yh_sdk_channel", NSdk.getInstance().getChannel(), false);
                        } else {
                            setJFSauth("yh_sdk_uid", realUid, true);
                            setJFSauth("yh_sdk_channel", NSdk.getInstance().getChannel(), true);
                        }

						loginDone(0);

						break;
					// 22: login cancelled
					case 22:
						UniSdkUtils.i(TAG, "login cancel");

                        loginDone(1);
						break;
					// Every other code resets the login properties and reports loginDone(10)
					// through handleLoginError.
					default:
                        handleLoginError("login failure");
						break;
					}
				}
			});
		} catch (Exception e) {
            handleLoginError("call login error : " + e.getMessage());
		}
	}

	@Override
	public void showConversation() {
		super.showConversation();
		
		UniSdkUtils.d(TAG, "call platform");
		// The base handling runs first, then the same NSdk platform page that openManager opens is
		// shown.
		NSdk.getInstance().platform((Activity)myCtx);
	}
	
	@Override
    public void openManager() {
        UniSdkUtils.i(TAG, "begin openManager ... ");

        NSdk.getInstance().platform((Activity)myCtx);
    }

	@Override
	public void logout() {
		UniSdkUtils.i(TAG, "begin logout ... ");

		// This only asks NSdk to switch accounts; logoutDone comes later from the listener
		// registered in performInit, and only on code 60.
		NSdk.getInstance().accountSwitch((Activity)myCtx);
	}

    /**
     * The login result codes used in this class are 0 for success, 1 for cancel and 10 for this
     * error path, which also clears UIN and SESSION through resetCommonProp.
     */
    private void handleLoginError(String error) {
    	UniSdkUtils.e(TAG, error);
        resetCommonProp();
        loginDone(10);
    }

	private void performPay(final OrderInfo orderInfo) {
		NSPayInfo payinfo = new NSPayInfo();
		//gameName 游戏名称
		String gamename = UniSdkUtils.getAppName(myCtx);
		// When the app name cannot be read, the literal "11" is used as the game name.
		payinfo.gameName = gamename == null ? "11" : gamename;
		payinfo.productId = orderInfo.getProductId();
		// 商品名称
		payinfo.productName = orderInfo.getProductName();
		// 商品描述
		String orderDescription = orderInfo.getOrderDesc();
		// An empty or null order description falls back to the product name.
		payinfo.productDesc = TextUtils.isEmpty(orderDescription) ? orderInfo.getProductName() : orderDescription;
		// Converts the price to an int in hundredths, rounded: 6.0 becomes 600 and 2.12 becomes
		// 212, though 2.12f * 100 is slightly below 212.
		payinfo.price = Math.round(orderInfo.getProductCurrentPrice() * 100);
		payinfo.ratio = orderInfo.getProductExchangeRatio();
		// buyNum and coinNum both take the order count.
		payinfo.buyNum = orderInfo.getCount();
		payinfo.coinNum = orderInfo.getCount();
		payinfo.uid = getPropStr("UIN");
		payinfo.roleId = getPropStr("USERINFO_UID");
		payinfo.roleName = getPropStr("USERINFO_NAME");
		// Here level and server come from getPropInt with defaults 0 and 1, while upLoadUserInfo
		// sends the same properties as strings.
		payinfo.roleLevel = getPropInt("USERINFO_GRADE", 0);
		payinfo.serverId = getPropInt("USERINFO_HOSTID", 1);
		payinfo.serverName = getPropStr("USERINFO_HOSTNAME");
		// The order id is carried only in privateField; no other NSPayInfo field holds it.
		payinfo.privateField = orderInfo.getOrderId();

		
		UniSdkUtils.i(TAG, "payInfo.gameName = " + payinfo.gameName);
		UniSdkUtils.i(TAG, "payInfo.productId = " + payinfo.productId);
		UniSdkUtils.i(TAG, "payInfo.productName = " + payinfo.productName);
		UniSdkUtils.i(TAG, "payInfo.productDesc = " + payinfo.productDesc);
		UniSdkUtils.i(TAG, "payInfo.price = " + payinfo.price);
		UniSdkUtils.i(TAG, "payInfo.ratio = " + payinfo.ratio);
		UniSdkUtils.i(TAG, "payInfo.buyNum = " + payinfo.buyNum);
		UniSdkUtils.i(TAG, "payInfo.coinNum = " + payinfo.coinNum);
		UniSdkUtils.i(TAG, "payInfo.uid = " + payinfo.uid);
		UniSdkUtils.i(TAG, "payInfo.roleId = " + payinfo.roleId);
		UniSdkUtils.i(TAG, "payInfo.roleName = " + payinfo.roleName);
		UniSdkUtils.i(TAG, "payInfo.roleLevel = " + payinfo.roleLevel);
		UniSdkUtils.i(TAG, "payInfo.serverId = " + payinfo.serverId);
		UniSdkUtils.i(TAG, "payInfo.serverName = " + payinfo.serverName);
		UniSdkUtils.i(TAG, "payInfo.privateField = " + payinfo.privateField);


		try {
			// Each callback maps to exactly one checkOrderDone: codes 30 and 35 give status 2,
			// code 33 gives status 1, and codes 31, 32 and any other code give status 3 with a
			// reason set.
			NSdk.getInstance().pay((Activity) myCtx, payinfo, new NSdkListener<String>() {
					@Override
					public void callback(int code, String response) {
						UniSdkUtils.i(TAG, String.format("pay callback : code=%d,response=%s", code, response));
						switch (code) {
						case 30:
							UniSdkUtils.i(TAG, "pay success");
							orderInfo.setOrderStatus(2);
							checkOrderDone(orderInfo);
							break;
						case 31:
							handlePayError(orderInfo, "pay failure");
							break;
						case 32:
							handlePayError(orderInfo, "pay cancel");
							break;
						case 33:
							UniSdkUtils.i(TAG, "pay paying");
							orderInfo.setOrderStatus(1);
							checkOrderDone(orderInfo);
							break;
						case 35:
							UniSdkUtils.i(TAG, "pay no callback");
							orderInfo.setOrderStatus(2);
							checkOrderDone(orderInfo);
							break;
						default:
							handlePayError(orderInfo, "pay other error");
							break;
						}
					}
				});
		} catch (Exception e) {
			// A synchronous exception, including a failed cast of myCtx, is reported through the
			// same status 3 path as a failure callback.
			handlePayError(orderInfo, "call pay error : " + e.getMessage());
		}
	}

	/**
	 * The reason and status 3 are set before checkOrderDone, so the receiver sees both.
	 */
	private void handlePayError(OrderInfo orderInfo, String error) {
		UniSdkUtils.e(TAG, error);
		orderInfo.setOrderErrReason(error);
		orderInfo.setOrderStatus(3);
		checkOrderDone(orderInfo);
	}

	@Override
	public String getLoginSession() {
		// Returns "not_login" when not logged in, while getLoginUid returns "" in the same state.
		if (hasLogin()) {
			return getPropStr("SESSION");
		}
		return "not_login";
	}

	@Override
	public String getLoginUid() {
		if (!hasLogin()) {
			return "";
		} else {
			return getPropStr("UIN");
		}
	}

	@Override
	public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Each sdkOn* lifecycle method forwards to NSdk only when myCtx is non-null, casting it to
		// Activity.
		if (myCtx != null) {
			NSdk.getInstance().onActivityResult((Activity) myCtx, requestCode, resultCode, data);
		}
	}

	@Override
	public void sdkOnBackPressed() {
		if (myCtx != null) {
			NSdk.getInstance().onBackPressed((Activity) myCtx);
		}
	}

	@Override
	public void sdkOnConfigurationChanged(Configuration newConfig) {
		if (myCtx != null) {
			NSdk.getInstance().onConfigurationChanged((Activity) myCtx, newConfig);
		}
	}

	@Override
	public void sdkOnNewIntent(Intent intent) {
		if (myCtx != null) {
			NSdk.getInstance().onNewIntent((Activity) myCtx, intent);
		}
	}

	@Override
	public void sdkOnPause() {
		if (myCtx != null) {
			NSdk.getInstance().onPause((Activity) myCtx);
		}
	}

	@Override
	public void sdkOnRestart() {
		if (myCtx != null) {
			NSdk.getInstance().onRestart((Activity) myCtx);
		}
	}

	@Override
	public void sdkOnResume() {
		if (myCtx != null) {
			NSdk.getInstance().onResume((Activity) myCtx);
		}
	}

	@Override
	public void sdkOnStart() {
		if (myCtx != null) {
			NSdk.getInstance().onStart((Activity) myCtx);
		}
	}

	@Override
	public void sdkOnStop() {
		if (myCtx != null) {
			NSdk.getInstance().onStop((Activity) myCtx);
		}
	}

}
