/*
 * Clears the app's running flag through SysUtils when the exit broadcast arrives, then finishes
 * the receiving context, which the cast requires to be an Activity.
 */
package com.zalvono.finance.comp.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.Log;
import com.zalvono.finance.comp.util.SysUtils;

public class ExitReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Constant.EXIT_ACTION.equals(intent.getAction())) {
			SysUtils.setRunningState(context, false);
			// The flag is read back only to log it.
			boolean b = SysUtils.getRunningState(context);
			Log.d("", "test=onStart(),b=" + b);

			Activity act = (Activity) context;
			act.finish();
		}
	}
}
