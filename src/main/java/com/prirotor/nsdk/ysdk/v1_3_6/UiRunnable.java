/*
 * Reaches the splash activity through the SplashRunnable that posted it and calls
 * startGameActivity.
 */
package com.prirotor.nsdk.ysdk.v1_3_6;

/**
 * 在主线程中启动游戏画面
 */
class UiRunnable implements Runnable {

    final SplashRunnable runner;

    UiRunnable(SplashRunnable runner) {
        this.runner = runner;
    }

    @Override
    public void run() {
        runner.owner.startGameActivity();
    }
}
