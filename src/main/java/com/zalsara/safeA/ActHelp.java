package com.zalsara.safeA;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

// class:	ActHelp
// base:	Activity
// function:	show the help page of a topic, or the index when no topic is given
//
public class ActHelp extends Activity
{
	@Override public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTitle(Main.title + getResources().getString(R.string.help));
		String topic = getIntent().getStringExtra("topic");
		WebView web = new WebView(this);
		setContentView(web);
		web.loadUrl("file:///android_asset/" + getResources().getString(R.string.helpDir) + "/"
				+ (topic == null ? "index" : topic) + ".html");
	}
}
