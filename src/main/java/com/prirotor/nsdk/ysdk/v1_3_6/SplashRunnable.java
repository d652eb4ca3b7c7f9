/*
 * Background task that waits 800 milliseconds and then posts a UiRunnable to the splash activity's
 * UI thread; if the wait is interrupted, the game screen is not launched.
 */
package com.prirotor.nsdk.ysdk.v1_3_6;

class SplashRunnable implements Runnable {

    final YSDKSplActivity owner;

    SplashRunnable(YSDKSplActivity activity) {
        owner = activity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(800);
            owner.runOnUiThread(new UiRunnable(this));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
