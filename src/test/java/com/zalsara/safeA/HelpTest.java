/*
 * Checks that the first menu item of ActTemplates starts ActHelp, which loads the asset page named
 * after that screen into a WebView, and that this page exists and carries the Templates heading.
 */
package com.zalsara.safeA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void helpMenuOpensThePageOfTheScreen() throws Exception {
		ActTemplates templates = Robolectric.buildActivity(ActTemplates.class).setup().get();
		shadowOf(templates).clickMenuItem(Menu.FIRST);
		Intent it = shadowOf(templates).getNextStartedActivity();
		// The intent started by the menu click is passed on to build ActHelp, since Robolectric
		// does not start it on its own.
		ActHelp help = Robolectric.buildActivity(ActHelp.class, it).setup().get();
		// The WebView is taken as the first child of the content view.
		WebView web = (WebView) ((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/help/ActTemplates.html", shadowOf(web).getLastLoadedUrl());
		InputStream page = help.getAssets().open("help/ActTemplates.html");
		assertTrue(new String(page.readAllBytes()).contains("<h2>Templates</h2>"));
	}
}
