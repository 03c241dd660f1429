/*
 * A Runnable that, when run, sets RESULT_OK on the held auth activity and then finishes it.
 */
package com.bratania.cube;

import android.app.Activity;

class AuthFinishRunnable2 implements Runnable {
	final Bratania_CubeA_v5_AuthActivity authActivity;
	
	AuthFinishRunnable2(Bratania_CubeA_v5_AuthActivity a) {
		this.authActivity = a;
	}
	
	@Override
	public void run() {
		this.authActivity.setResult(Activity.RESULT_OK);
		this.authActivity.finish();
	}
}
