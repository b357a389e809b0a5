package com.lorrevo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;

/**
 * The start command (README): runs the program from its launcher to the screen it settles on,
 * prints that screen's texts and saves a screenshot as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		Activity screen = host.launch();
		if (System.getProperty("start.again") != null) {
			// 第二次启动：引导页已看过
			screen = host.launch();
		}
		System.out.println("Screen: " + screen.getClass().getName());
		for (String text : host.visibleTexts()) {
			System.out.println("  " + text);
		}
		System.out.println("Screenshot: " + host.screenshot(new File("target/start-screen.png")).getAbsolutePath());
	}
}
