// Stand-in for the cocos2d-x engine's GL surface: a black view that keeps the text field it is handed; the engine does not run.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

public class Cocos2dxGLSurfaceView extends View {
	protected EditText textField;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}

	public void setTextField(EditText textField) {
		this.textField = textField;
	}

	/**
	 * Empty here; the engine pauses rendering.
	 */
	public void onPause() {
	}

	public void onResume() {
	}
}
