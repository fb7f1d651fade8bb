/*
 * Background task that runs the shared loader's startLoadingObb off the calling thread.
 */
package com.tencent.go.obb.cdn;

import android.os.AsyncTask;

class downloadAsync extends AsyncTask {
	@Override
	protected Object doInBackground(Object... params) {
			ObbLoader.getInstance().startLoadingObb();
		return null;
	}
}
