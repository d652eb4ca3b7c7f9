/*
 * Splash activity for the Tencent SDK. The first instance records itself in a static field and
 * starts a SplashRunnable thread, which later calls startGameActivity on the UI thread. Any later
 * instance, and any new intent, is handed to YSDKApi.handleIntent, which is found by reflection,
 * and extra instances finish at once. startGameActivity opens the activity named in the
 * "GameMainActivity" meta-data and closes the splash.
 */
package com.prirotor.nsdk.ysdk.v1_3_6;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.yongyong.nsdk.tool.Logger;
import com.yongyong.nsdk.tool.NSdkTools;

import java.lang.reflect.Method;

/**
 * 闪屏
 */
public class YSDKSplActivity extends Activity {
	// 第一个实例
    private static Activity firstActivity = null;

    @Override  
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // firstActivity is static and is not cleared in this class, so every later instance takes
        // this branch.
        if(firstActivity != null && !firstActivity.equals(this)){
            try {
            // The class is looked up by reflection, so any failure, including a missing class, is
            // only printed and the activity still finishes.
            Class<?> ysdkapi = Class.forName("com.tencent.ysdk.api.YSDKApi");
            Method handleIntent = ysdkapi.getMethod("handleIntent",Intent.class) ;
            handleIntent.invoke(null, getIntent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        }else{
            firstActivity = this;
            new Thread(new SplashRunnable(this)).start();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	try {
            Class<?> ysdkapi = Class.forName("com.tencent.ysdk.api.YSDKApi");
            Method handleIntent = ysdkapi.getMethod("handleIntent",Intent.class) ;
            handleIntent.invoke(null, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
	 * 开始运行游戏主画面
	 */
	final void startGameActivity() {
	    Logger.getInstance().debug("启动主界面 startGameActivity");
        String mainActivityName = NSdkTools.getMetaData(this, "GameMainActivity");
        // Without the meta-data entry, the error is logged and the splash stays open.
        if (TextUtils.isEmpty(mainActivityName)) {
            Logger.getInstance().error("无法打开游戏主界面");
        } else {
            try {
                Class<?> mainActivity = Class.forName(mainActivityName);
                Intent intent = new Intent(this, mainActivity);
                startActivity(intent);
                // The splash finishes only after startActivity succeeds, so a bad class name
                // leaves the splash in place with a warning.
                finish();
            } catch (Exception e) {
                Logger.getInstance().warn("Show the main activity exception:", e);
            }
        }
	}
}
