package com.Melreren.BigBigWolfEn;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import studio.AdsSite;

// The start, not a test: hosts BigBigWolf under Robolectric as the phone does, with the ads site's stand-in, and prints its screen.
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		AdsSite.start();
		print(Robolectric.buildActivity(BigBigWolf.class).setup().get().getWindow().getDecorView(), "");
	}

	static void print(View view, String indent) {
		// isShown is false when this view or any of its ancestors is not visible.
		System.out.println(indent + view.getClass().getName() + (view.isShown() ? " shown" : " hidden"));
		if (view instanceof ViewGroup group)
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), indent + "  ");
	}
}
