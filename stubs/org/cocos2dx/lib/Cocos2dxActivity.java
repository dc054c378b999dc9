// Stand-in for the cocos2d-x engine's activity, which this project does not hold: it keeps the package name it is handed.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	protected String packageName;

	protected void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
