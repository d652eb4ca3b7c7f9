/*
 * Builds the SDK's login and payment views in code. loginlayout creates the QQ and weixin buttons
 * through loginButton and wires both to one ToolClickListener, which forwards the choice to the
 * caller's UIListener. It lays the buttons out with a spacer between them. paylayout builds a text
 * panel for a purchase, and geTool creates the single instance lazily.
 */
package com.prirotor.nsdk.ysdk.v1_3_6;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yongyong.nsdk.tool.ResourceTool;

public class UITool {
	

	private static UITool instance=null;

	private UITool() {
		
	}

	/**
	 * 生成登录用的按钮布局
	 * @param context  当前Activity
	 * @return   按钮布局
	 */
	public LinearLayout loginlayout(Activity context,boolean isHorizon,UIListener listener) {
		
		LinearLayout tempLin = new LinearLayout(context);
		// A 50×50-pixel spacer keeps the two buttons apart in either orientation.
		tempLin.setLayoutParams(new LinearLayout.LayoutParams(50,50));
		Button qqButton = loginButton(context,ResourceTool.getInstance().getDrawableId(context,"com_prirotor_nsdk_qqlogin"));
		Button weixinButton = loginButton(context,ResourceTool.getInstance().getDrawableId(context,"com_prirotor_nsdk_weixinlogin"));
		ToolClickListener clickListener = new ToolClickListener(this,qqButton,listener,weixinButton);
		qqButton.setOnClickListener(clickListener);
		weixinButton.setOnClickListener(clickListener);

		LinearLayout lin = new LinearLayout(context);
		lin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		lin.setBackgroundResource(ResourceTool.getInstance().getDrawableId(context,"yhsdk_corner_windows"));
		// Alpha 0 makes the background drawable fully transparent while the padding and layout
		// stay in place.
		lin.getBackground().setAlpha(0);
		lin.setPadding(100, 100, 100, 100);
		lin.setGravity(Gravity.CENTER);
		
		// isHorizon places the buttons side by side; otherwise they stack with the spacer between
		// them.
		if(isHorizon){
			lin.setOrientation(LinearLayout.HORIZONTAL);
		}else{
			lin.setOrientation(LinearLayout.VERTICAL);
		}
		
		lin.addView(qqButton);
		lin.addView(tempLin);
		lin.addView(weixinButton);
		
		return lin;
	}
	
	/**
	 * 生成充值支付用的信息面板
	 */
	public LinearLayout paylayout(Activity context,String title,int price,int balance){
		LinearLayout paylinearlayout = new LinearLayout(context);
		paylinearlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		paylinearlayout.setPadding(15, 15, 15, 15);
		paylinearlayout.setGravity(Gravity.CENTER);
		paylinearlayout.setOrientation(LinearLayout.VERTICAL);
		TextView tvTitle = new TextView(context);
		tvTitle.setText("商品名称："+title);
		tvTitle.setTextColor(Color.rgb(239, 124, 46));
		tvTitle.setPadding(0, 0, 0, 15);
		tvTitle.setTextSize(16);
		TextView tvPrice = new TextView(context);
		// Price and balance are shown as whole numbers followed by 元, e.g. 6 gives 价格：6元.
		tvPrice.setText("价格："+price+"元");
		tvPrice.setTextColor(Color.rgb(239, 124, 46));
		tvPrice.setPadding(0, 0, 0, 15);
		tvPrice.setTextSize(16);
		TextView tvBalance = new TextView(context);
		tvBalance.setText("账户余额："+balance+"元");
		tvBalance.setTextColor(Color.rgb(239, 124, 46));
		tvBalance.setPadding(0, 0, 0, 15);
		tvBalance.setTextSize(16);
		paylinearlayout.addView(tvTitle);
		paylinearlayout.addView(tvPrice);
		paylinearlayout.addView(tvBalance);

		return paylinearlayout;
	}
	
	
	/**
	 * 生成按钮
	 * @param backgroundID  背景资源ID
	 */
	public Button loginButton(Activity context,int backgroundID){
		// 按钮
		Button button = new Button(context);
		// In portrait each button gets weight 1, so buttons in the same layout share its leftover
		// space evenly; in landscape they keep their wrapped size.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		} else {
			button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		button.setBackgroundResource(backgroundID);
		return button;
	}
	
	public static UITool geTool(){
		
		// Creates the instance on the first call; later calls return the same object.
		if(instance == null){
			instance = new UITool();
		}
		
		return instance;
	}

	/**
	 * 用于回调UITool的事件
	 */
	public interface UIListener {
		
		/**
		 * Receives 1 for QQ and 2 for weixin from ToolClickListener.
		 */
		void callback(int what);

	}
	
}
