/*
 * Plays the game-side calls into SdkYykj and checks what the channel plugin YSdkNSdk does
 * underneath, through log lines, dialogs, the login picker popup and the requests a local HTTP
 * server records. initSdk starts the server on a free loopback port, points the "nsdk.server"
 * property at it, and builds and initialises a fresh SdkYykj before each test; stop() shuts the
 * server down and restores the property. Replies are set per path in replies, and every request is
 * stored in bodies as "path body", so tests can both steer the server and inspect what was sent.
 * Helpers poll the main looper (await, dialog), drive the picker (pick, login) and check request
 * signatures (values, signed).
 */
package com.prirotor.nsdk.ysdk.v1_3_6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.game.GameTest;
import com.netease.ntunisdk.SdkYykj;
import com.netease.ntunisdk.base.OrderInfo;
import com.sun.net.httpserver.HttpServer;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.yongyong.nsdk.NSdk;
import com.yongyong.nsdk.base.NSExtComponent;
import com.yongyong.nsdk.tool.Signer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The channel SDK chain SdkYykj -> NSdk -> YSdkNSdk -> YSDK, played as UniSDK would. */
public class ChannelSdkTest extends GameTest {
	/**
	 * The log tag under which the SDK's result lines, such as loginDone and checkOrderDone, are
	 * checked.
	 */
	static final String BASE = "UniSDK Base";
	/**
	 * The codes passed to the init callbacks, in call order.
	 */
	final List<Integer> inits = new ArrayList<Integer>();
	/**
	 * Concurrent collections, because the server handler runs on the server's own thread while the
	 * test thread reads and changes them.
	 */
	final Map<String, String> replies = new ConcurrentHashMap<String, String>();
	final List<String> bodies = new CopyOnWriteArrayList<String>();
	HttpServer server;
	/**
	 * The property's earlier value, or null, to be put back in stop().
	 */
	String oldServer;
	SdkYykj sdk;

	@Before
	public void initSdk() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below for the property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			bodies.add(path + " " + new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] b = replies.getOrDefault(path, "").getBytes("UTF-8");
			// A path with no reply, or an empty one, gets status 500 and no body, since -1 means
			// no response body; any other reply is sent with 200.
			ex.sendResponseHeaders(b.length == 0 ? 500 : 200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		// Set before SdkYykj is built, so the requests the tests inspect land on this server.
		oldServer = System.setProperty("nsdk.server", "http://127.0.0.1:" + server.getAddress().getPort());
		sdk = new SdkYykj(game);
		// inits::add records the init result code; the default setup is expected to give 0.
		sdk.init(inits::add);
	}

	@After
	public void stop() {
		server.stop(0);
		if (oldServer == null) {
			System.clearProperty("nsdk.server");
		} else {
			System.setProperty("nsdk.server", oldServer);
		}
	}

	/**
	 * Polls up to 250 times with 20 ms sleeps (about 5 s), running the main looper before each
	 * check so that posted work and callbacks happen. One last check after the loop fails with
	 * "timed out".
	 */
	static void await(BooleanSupplier c) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			idle();
			if (c.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", c.getAsBoolean());
	}

	/**
	 * Returns the messages of one log tag that contain the text, in log order.
	 */
	static List<String> logs(String tag, String text) {
		List<String> l = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				l.add(item.msg);
			}
		}
		return l;
	}

	/**
	 * The login picker is taken as the latest popup window Robolectric has seen.
	 */
	static PopupWindow picker() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The picker's button: 0 QQ, 2 WeChat (1 is the spacer). */
	static void pick(int button) {
		// Checks that the picker is showing, clicks the child at that index, and expects the
		// picker to close before the looper runs.
		assertTrue(picker() instanceof LoginWindow && picker().isShowing());
		((ViewGroup) picker().getContentView()).getChildAt(button).performClick();
		assertFalse(picker().isShowing());
		idle();
	}

	void login(int button) {
		sdk.login();
		pick(button);
	}

	/**
	 * YSDK's stored login record, filled in by getLoginRecord; the tests read its platform,
	 * open_id and token.
	 */
	static UserLoginRet record() {
		UserLoginRet r = new UserLoginRet();
		YSDKApi.getLoginRecord(r);
		return r;
	}

	static YSdkNSdk plugin() {
		return (YSdkNSdk) NSdk.getInstance().getPlugin();
	}

	/**
	 * Order p1, "Gem" at 6 yuan with id o1, used by every pay check.
	 */
	static OrderInfo order() {
		OrderInfo o = new OrderInfo("p1");
		o.setProductName("Gem");
		o.setProductCurrentPrice(6f);
		o.setOrderId("o1");
		return o;
	}

	/**
	 * Clears the logs and recorded requests, sets the balance-query reply and runs checkOrder.
	 * Returns the checkOrderDone lines logged so far, which may be none while a dialog waits for
	 * an answer.
	 */
	List<String> pay(String query) throws Exception {
		ShadowLog.reset();
		bodies.clear();
		replies.put("/ysdk/query", query);
		sdk.checkOrder(order());
		return logs(BASE, "checkOrderDone");
	}

	static void click(int button) throws Exception {
		dialog().getButton(button).performClick();
		idle();
	}

	/**
	 * Waits for a showing AlertDialog that is not a ProgressDialog, so a progress indicator shown
	 * while the query runs is not taken for the choice dialog.
	 */
	static AlertDialog dialog() throws Exception {
		await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Parses the body of the first recorded request to that path, and fails when no such request
	 * was made.
	 */
	JSONObject body(String path) throws Exception {
		for (String b : bodies) {
			if (b.startsWith(path + " ")) {
				return new JSONObject(b.substring(path.length() + 1));
			}
		}
		throw new AssertionError("no request to " + path);
	}

	/**
	 * Joins the named fields' values, each followed by "|": fields "a b" with values 1 and x give
	 * "1|x|".
	 */
	static String values(JSONObject j, String fields) throws Exception {
		String s = "";
		for (String k : fields.split(" ")) {
			s += j.get(k) + "|";
		}
		return s;
	}

	/**
	 * The expected sign is Signer.sign over those joined values with "local_app_key" appended, so
	 * the fields must be listed in the order the SDK signs them.
	 */
	static void signed(JSONObject j, String fields) throws Exception {
		assertEquals(Signer.sign((values(j, fields) + "local_app_key").getBytes()), j.get("sign"));
	}

	@Test
	public void initReportsChannelOrFailsWithoutKeys() {
		// The shared setup gave 0. Clearing APPID or APP_KEY on a new instance is expected to give
		// 1 and no channel, which makes the list [0, 1, 1].
		assertEquals("[0]", inits.toString());
		assertEquals("ysdk@1", sdk.getPropStr("N_SDK_CHANNEL"));
		assertTrue(plugin() instanceof YSdkNSdk);
		for (String key : new String[] { "APPID", "APP_KEY" }) {
			SdkYykj s = new SdkYykj(game);
			s.setPropStr(key, "");
			s.init(inits::add);
			assertEquals("", s.getPropStr("N_SDK_CHANNEL"));
		}
		assertEquals("[0, 1, 1]", inits.toString());
	}

	@Test
	public void loginByPickerStoredRecordAndFailures() {
		// Before any login the session reads "not_login" and the uid is empty.
		assertEquals("not_login", sdk.getLoginSession());
		assertEquals("", sdk.getLoginUid());
		login(0);
		assertTrue(logged(BASE, "loginDone code=0"));
		assertEquals(record().open_id, sdk.getLoginUid());
		// The session is the login type prefix and the stored access token, joined by "@".
		assertEquals("YSDK_QQ@" + record().getAccessToken(), sdk.getLoginSession());
		PopupWindow first = picker();
		ShadowLog.reset();
		// With a stored record, login is expected to succeed again without showing the picker
		// again, which stays the same closed window.
		sdk.login();
		assertTrue(picker() == first && !first.isShowing());
		assertTrue(logged(BASE, "loginDone code=0"));

		// The callback is fed failure flags directly: flag 1002 is expected to give code 10 and
		// the others code 1, and the login state is cleared afterwards.
		YSdkNSdk.YSDKCallback cb = plugin().new YSDKCallback(game);
		for (int flag : new int[] { 1001, 2002, 1002 }) {
			ShadowLog.reset();
			UserLoginRet r = new UserLoginRet();
			r.flag = flag;
			cb.OnLoginNotify(r);
			assertTrue(logged(BASE, "loginDone code=" + (flag == 1002 ? 10 : 1)));
		}
		assertEquals("", sdk.getPropStr("UIN") + sdk.getPropStr("SESSION") + sdk.getLoginUid());
		assertEquals("not_login", sdk.getLoginSession());

		// Logging YSDK out first makes the next login go through the picker again, this time
		// through the other button.
		YSDKApi.logout();
		login(2);
		assertEquals("YSDK_WX@" + record().getAccessToken(), sdk.getLoginSession());
	}

	@Test
	public void logoutSwitchesAccountAndShowsPicker() {
		login(0);
		PopupWindow first = picker();
		// Logout is expected to clear YSDK's record, report code 0 and show a new picker for the
		// next account.
		sdk.logout();
		assertEquals(0, YSDKApi.getLoginRecord(new UserLoginRet()));
		assertTrue(logged(BASE, "logoutDone code=0"));
		assertEquals("", sdk.getLoginUid());
		assertTrue(picker() != first && picker().isShowing());
	}

	@Test
	public void payQueriesBalanceThenDeliversOrRecharges() throws Exception {
		// YSDK has a login but SdkYykj does not, so checkOrder is expected to fail at once with
		// status 3 and "pay other error".
		YSDKApi.login(ePlatform.QQ);
		assertEquals("[checkOrderDone status=3 reason=pay other error orderId=o1 productId=p1]",
				pay("{}").toString());
		idle();
		ShadowLog.reset();
		sdk.login();
		assertTrue(logged(BASE, "loginDone code=0"));

		// The TNQB_001 reply is expected to bring up a dialog whose negative button cancels the
		// payment. The query body is then checked: its sign covers nine fields, and the ids are
		// checked below.
		pay("{\"status\":\"TNQB_001\"}");
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(logged(BASE, "checkOrderDone status=3 reason=pay cancel"));
		JSONObject q = body("/ysdk/query");
		signed(q, "appid openid openkey payToken pf pfkey zoneid sessionId sessionType");
		assertEquals("10001|1000000001|" + sdk.getLoginUid() + "|openid|kp_actoken|" + YSDKApi.getPf() + "|",
				values(q, "gameId appid openid sessionId sessionType pf"));

		// An empty reply makes the server answer 500. The positive button is then expected to
		// start a recharge for the whole price, saveValue 60 for 6 yuan, and still end with pay
		// cancel.
		pay("");
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(logged("YSDK", "recharge zoneId=1 saveValue=60 "));
		assertTrue(logged(BASE, "checkOrderDone status=3 reason=pay cancel"));

		// A balance of 20 is shown as 2 yuan, so the panel asks for the 4 yuan missing; in these
		// units the price 6 is 60, and 60 - 20 gives the saveValue of 40.
		pay("{\"status\":\"TNQB_000\",\"balance\":20}");
		AlertDialog panel = dialog();
		ViewGroup v = (ViewGroup) shadowOf(panel).getView();
		String texts = "";
		for (int i = 0; i < v.getChildCount(); i++) {
			texts += ((TextView) v.getChildAt(i)).getText() + ";";
		}
		assertEquals("商品名称：Gem;价格：6元;账户余额：2元;", texts);
		assertEquals("还需4元，点击充值", panel.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(logged("YSDK", "saveValue=40 "));

		// A balance of 60 covers the price: the button drops the shortfall text, no recharge
		// starts, and the deliver request is sent, with its reply msg shown as a toast.
		replies.put("/ysdk/deliver", "{\"msg\":\"delivered\"}");
		pay("{\"status\":\"TNQB_000\",\"balance\":60}");
		panel = dialog();
		assertEquals("点击充值", panel.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		click(DialogInterface.BUTTON_POSITIVE);
		await(() -> "delivered".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(logged("YSDK", "recharge"));
		JSONObject d = body("/ysdk/deliver");
		signed(d, "gameId userId roleId serverId channel srcType money");
		// money is in fen, so 6 yuan gives 600. channel joins ysdk@ and the app id, and
		// privateField carries the order id.
		assertEquals("ysdk@1000000001|600|o1|", values(d, "channel money privateField"));
		assertTrue(d.getString("extend").contains("&openid=" + sdk.getLoginUid() + "&"));

		// 2.12 is 212 fen, though 2.12f * 100 is just below 212; a 2-yuan balance does not cover it.
		YSDKApi.setRechargeAnswer(new PayRet());
		OrderInfo o = order();
		o.setProductCurrentPrice(2.12f);
		bodies.clear();
		replies.put("/ysdk/query", "{\"status\":\"TNQB_000\",\"balance\":20}");
		sdk.checkOrder(o);
		click(DialogInterface.BUTTON_POSITIVE);
		// A default PayRet is expected to count as paid, so the query is followed by a deliver
		// request.
		await(() -> bodies.size() == 2);
		assertTrue(logged("YSDK", "saveValue=1 "));
		assertEquals(212, body("/ysdk/deliver").getInt("money"));

		// Each case is "ret flag payState" followed by the expected status and reason; splitting
		// with a limit of 4 keeps "status reason=..." together in x[3].
		String[] cases = { "0 0 0 2 reason=null", "0 0 -1 1 reason=null", "0 0 2 3 reason=pay failure",
				"1 4001 0 3 reason=pay cancel", "1 4002 0 3 reason=pay failure",
				"1 9 0 3 reason=pay failure", "1 -1 0 3 reason=pay failure", "1 3100 0 3 reason=pay cancel" };
		for (String c : cases) {
			String[] x = c.split(" ", 4);
			PayRet r = new PayRet();
			r.ret = Integer.parseInt(x[0]);
			r.flag = Integer.parseInt(x[1]);
			r.payState = Integer.parseInt(x[2]);
			YSDKApi.setRechargeAnswer(r);
			pay("{\"status\":\"TNQB_000\",\"balance\":0}");
			// Only ret 0 with payState 0 or below is expected to go on to deliver, which adds a
			// second request: "0 0 -1" waits for two requests, "0 0 2" for one.
			int requests = r.ret == 0 && r.payState <= 0 ? 2 : 1;
			await(() -> bodies.size() >= requests && !logs(BASE, "checkOrderDone").isEmpty());
			assertTrue(c, logged("YSDK", "saveValue=60 "));
			assertEquals(c, "[checkOrderDone status=" + x[3] + " orderId=o1 productId=p1]",
					logs(BASE, "checkOrderDone").toString());
			assertEquals(c, requests, bodies.size());
		}
		// pay() resets the log on every round, so this logout comes from the last case, flag 3100,
		// and YSDK is left with no record.
		assertTrue(logged(BASE, "logoutDone code=0"));
		assertEquals(0, YSDKApi.getLoginRecord(new UserLoginRet()));

		// Without a login the pay check reports no checkOrderDone; it logs out again and shows the
		// picker.
		assertEquals(0, pay("{}").size());
		assertTrue(logged(BASE, "logoutDone code=0") && picker().isShowing());
	}

	@Test
	public void upLoadUserInfoSubmitsByStage() {
		sdk.setPropStr("USERINFO_UID", "r1");
		// Four calls, with no stage, create role, level up and an unknown stage, are expected to
		// give three submissions, with dataType 1, 2 and 3 in order and all for role r1.
		for (String stage : new String[] { "", "USERINFO_STAGE_CREATE_ROLE", "USERINFO_STAGE_LEVEL_UP", "OTHER" }) {
			if (!stage.isEmpty()) {
				sdk.setPropStr("USERINFO_STAGE", stage);
			}
			sdk.upLoadUserInfo();
		}
		List<String> s = logs("NSdk", "submitGameInfo");
		assertEquals(3, s.size());
		for (int i = 0; i < 3; i++) {
			assertTrue(s.get(i), s.get(i).contains("dataType=" + (i + 1) + " roleId=r1 "));
		}
	}

	@Test
	public void exitViewAndExit() {
		// With the exit view feature on, openExitView returns true and reports exitDone; with it
		// off, the call reports openExitViewFailed. exit() is expected to reach YSDK's onDestroy.
		assertTrue(sdk.openExitView());
		assertTrue(logged(BASE, "exitDone"));
		sdk.setFeature("FEATURE_EXIT_VIEW", false);
		sdk.openExitView();
		assertTrue(logged(BASE, "openExitViewFailed"));
		sdk.exit();
		assertTrue(logged("YSDK", "onDestroy"));
	}

	@Test
	public void toolbarOnlyWhenLoggedInAndCommunity() {
		// Before login, showing the toolbar is expected to be skipped, while hiding still goes
		// through.
		sdk.setFloatBtnVisible(true);
		assertFalse(logged("NSdk", "showToolBar"));
		sdk.setFloatBtnVisible(false);
		assertTrue(logged("NSdk", "hideToolBar"));
		login(0);
		sdk.setFloatBtnVisible(true);
		assertTrue(logged("NSdk", "showToolBar"));
		// Both the conversation call and the manager call are expected to open YSDK's bbs feature.
		sdk.showConversation();
		sdk.openManager();
		assertEquals(2, logs("YSDK", "performFeature bbs").size());
	}

	@Test
	public void wakeupLogsInWaitsAsksOrLogsOut() throws Exception {
		login(0);
		// An inner-class callback built on the current plugin, so notifications can be fed in
		// without YSDK sending them.
		YSdkNSdk.YSDKCallback cb = plugin().new YSDKCallback(game);
		WakeupRet w = new WakeupRet();
		ShadowLog.reset();
		// A wakeup with the default flag while logged in is expected to log in again with code 0.
		// Flag 3302 adds no further result line and keeps the record's platform at 1.
		cb.OnWakeupNotify(w);
		assertTrue(logged(BASE, "loginDone code=0"));
		w.flag = 3302;
		cb.OnWakeupNotify(w);
		assertEquals(1, logs(BASE, "Done").size());
		assertEquals(1, record().platform);

		// Flag 3303 asks through a dialog: the positive button keeps the current login, while the
		// neutral one drops it, so the record's platform becomes 0.
		w.flag = 3303;
		cb.OnWakeupNotify(w);
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, record().platform);
		cb.OnWakeupNotify(w);
		click(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(0, record().platform);

		// Flags 3301 and an unlisted 9 are each expected to log out, after a fresh YSDK login in
		// every round.
		for (int flag : new int[] { 3301, 9 }) {
			YSDKApi.login(ePlatform.QQ);
			ShadowLog.reset();
			w.flag = flag;
			cb.OnWakeupNotify(w);
			assertTrue(logged(BASE, "logoutDone code=0"));
			assertEquals(0, record().platform);
			idle();
		}
	}

	@Test
	public void vipInfoAndAppIdByLoginType() throws Exception {
		NSExtComponent ext = plugin().getNSExtComponent();
		// getCurrentAppId is null before login and follows the login type after it.
		assertNull(ext.getCurrentAppId());
		login(0);
		assertEquals("1000000001", ext.getCurrentAppId());
		// A YHHQVIP_000 reply is expected to give code 40 with the vipinfo object as msg.
		// YHHQVIP_001 gives code 42 with the reply's msg, and the 500 sent for an empty reply
		// gives 42 with "HTTP 500".
		replies.put("/ysdk/vipinfo", "{\"status\":\"YHHQVIP_000\",\"vipinfo\":{\"level\":3}}");
		ext.vipinfo(game, "v1");
		await(() -> logged("NSdkExt", "code=40 msg={\"level\":3}"));
		JSONObject b = body("/ysdk/vipinfo");
		// The request carries the login's access token and the vipObj argument.
		assertEquals(record().getAccessToken() + " v1", b.get("accessToken") + " " + b.get("vipObj"));
		replies.put("/ysdk/vipinfo", "{\"status\":\"YHHQVIP_001\",\"msg\":\"none\"}");
		ext.vipinfo(game, "v1");
		await(() -> logged("NSdkExt", "code=42 msg=none"));
		replies.put("/ysdk/vipinfo", "");
		ext.vipinfo(game, "v1");
		await(() -> logged("NSdkExt", "code=42 msg=HTTP 500"));

		YSDKApi.logout();
		login(2);
		assertEquals("wx00000000000001", ext.getCurrentAppId());
	}
}
