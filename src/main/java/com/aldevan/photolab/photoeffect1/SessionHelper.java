package com.aldevan.photolab.photoeffect1;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * Notes when an editing session began; endSession logs how long it lasted.
 */
public class SessionHelper {

	private final long startTime = SystemClock.elapsedRealtime();

	public SessionHelper(Context context) {
	}

	public void endSession() {
		Log.i("SessionHelper", "editing session lasted "
				+ (SystemClock.elapsedRealtime() - startTime) + " ms");
	}
}
