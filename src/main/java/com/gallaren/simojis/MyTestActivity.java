/*
 * Shows a grid of selectable images beneath a row of five icon tabs; every tab returns the same
 * content view, and switching tabs gives the grid a new ImageAdapter set to that tab's type
 * string. Tab icon size and TabHost height depend on orientation and on the display height read
 * once in onCreate. The static active flag is true between onStart and onStop, and a local
 * broadcast whose action extra is close finishes the activity. Several exit paths start
 * ChatHeadService.
 */
package com.gallaren.simojis;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

public class MyTestActivity extends  Activity implements TabHost.OnTabChangeListener{

	private boolean isAbc = false;
	private Keyboard keyboard;
	/**
	 * Request code that MainActivity passes when it opens the usage-access settings screen.
	 */
	public static final int MY_PERMISSIONS_REQUEST_PACKAGE_USAGE_STATS = 102;
	private TabHost tabHost;
	private CustomGridView gridView;
	private SimojiKeyboardView simojiKeyboardView;
	private ImageAdapter imageAdapter;
	private String currentProccess;
	private DisplayMetrics display;
	/**
	 * Height thresholds in pixels for each orientation: a portrait height of 1920 exceeds 1200 and
	 * counts as large, and a landscape height of 1080 exceeds 1000 and counts as large too.
	 */
	static final int SIZE_PORTRAIT = 1200;
	static final int SIZE_LANDSCAPE = 1000;
	/**
	 * Static, so it can be read without an instance; set in onStart and cleared in onStop.
	 */
	static boolean active = false;

	/**
	 * Registered in onCreate for the local action MyTestActivity; it finishes the activity only
	 * when the action extra equals close.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getStringExtra("action").equals("close")){
				finish();
			}

		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalBroadcastManager.getInstance(this).registerReceiver(
				broadcastReceiver, new IntentFilter("MyTestActivity"));
		setContentView(R.layout.keyboard_layout2);
		final View content = findViewById(R.id.content);
		// The launching intent must carry extras with a currentProccess string, which is handed to
		// every ImageAdapter created here.
		currentProccess = (String)getIntent().getExtras().get("currentProccess");
		// Metrics are read before checkSize and makeIndicator, both of which use heightPixels.
		display = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(display);

		gridView = (CustomGridView) findViewById(R.id.gridview);
		tabHost = (TabHost)findViewById(R.id.tabhost);

		checkSize(getResources().getConfiguration());

		// setup() is required on a TabHost obtained by id before any tab can be added.
		tabHost.setup();

		// All five tabs return the same content view, so the grid is shared and only its adapter
		// changes; tab indices 0–4 follow the order in which tabs are added here.
		TabHost.TabSpec spec = tabHost.newTabSpec("Tab Two");
		spec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {return content;}
		});
		spec.setIndicator(makeIndicator(R.drawable.category1));
		tabHost.addTab(spec);
		 spec = tabHost.newTabSpec("Tab Three");
		spec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {return content;}
		});
		spec.setIndicator(makeIndicator(R.drawable.category2));
		tabHost.addTab(spec);
		 spec = tabHost.newTabSpec("Tab Four");
		spec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {return content;}
		});
		spec.setIndicator(makeIndicator(R.drawable.category3));
		tabHost.addTab(spec);
		 spec = tabHost.newTabSpec("Tab Five");
		spec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {return content;}
		});
		spec.setIndicator(makeIndicator(R.drawable.category4));
		tabHost.addTab(spec);
		 spec = tabHost.newTabSpec("Tab Six");
		spec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {return content;}
		});
		spec.setIndicator(makeIndicator(R.drawable.category5));
		tabHost.addTab(spec);



		// The first tab is current right after setup and the listener is attached only afterwards,
		// so its adapter is installed here directly.
		imageAdapter = new ImageAdapter(this,null,currentProccess, false);
		imageAdapter.setType("sinalco");
		gridView.setAdapter(imageAdapter);
		tabHost.setOnTabChangedListener(this);

	}

	/**
	 * Example: a 1920-pixel-tall portrait screen gets a 100x100 icon with 20-pixel side margins,
	 * an 800-pixel one 50x50 with 10; landscape uses 40 and 20.
	 */
	private ImageView makeIndicator(int resource) {
		final ImageView imageView = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
		int screenHeight = display.heightPixels;

		if(getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT){
			if(screenHeight>SIZE_PORTRAIT) {
				params = new LinearLayout.LayoutParams(100, 100);
				params.setMargins(20, 10, 20, 10);
			} else {
				params = new LinearLayout.LayoutParams(50, 50);
				params.setMargins(10, 10, 10, 10);
			}
		} else {
			if(screenHeight>SIZE_LANDSCAPE) {
				params = new LinearLayout.LayoutParams(100, 100);
				params.setMargins(40, 10, 40, 10);
			} else {
				params = new LinearLayout.LayoutParams(50, 50);
				params.setMargins(20, 10, 20, 10);
			}
		}

		imageView.setLayoutParams(params);
		imageView.setImageResource(resource);

		return imageView;
	}



	/**
	 * Sets the TabHost height in pixels: portrait gives 900 or 400, landscape 500 or 240, split by
	 * the size constants, and any other orientation keeps the current params.
	 */
	void checkSize( Configuration newConfig){
		int screenHeight = display.heightPixels;
		switch (newConfig.orientation) {

			case Configuration.ORIENTATION_PORTRAIT:
				if(screenHeight>SIZE_PORTRAIT) {
					tabHost.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 900));
				} else {
					tabHost.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
				}
				break;

			case Configuration.ORIENTATION_LANDSCAPE :
				if(screenHeight>SIZE_LANDSCAPE) {
					tabHost.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 500));
				} else {
					tabHost.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 240));
				}
				break;

		}
	}



	/**
	 * Each switch builds a fresh ImageAdapter that differs only in the type string set on it; an
	 * index outside 0–4 leaves the current adapter in place.
	 */
	public void onTabChanged(String tabId){
		int index = tabHost.getCurrentTab();
		switch(index){
			case 0 :
				imageAdapter = new ImageAdapter(this,null, currentProccess, false);
				imageAdapter.setType("sinalco");
				gridView.setAdapter(imageAdapter);
				break;
			case 1 :
				imageAdapter = new ImageAdapter(this,null, currentProccess, false);
				imageAdapter.setType("standard");
				gridView.setAdapter(imageAdapter);
				break;
			case 2 :
				imageAdapter = new ImageAdapter(this,null, currentProccess,false);
				imageAdapter.setType("images");
				gridView.setAdapter(imageAdapter);
				break;
			case 3 :
				imageAdapter = new ImageAdapter(this,null, currentProccess, false);
				imageAdapter.setType("holiday");
				gridView.setAdapter(imageAdapter);
				break;
			case 4 :
				imageAdapter = new ImageAdapter(this,null, currentProccess, false);
				imageAdapter.setType("vehicle");
				gridView.setAdapter(imageAdapter);
				break;
		}
	}

	/**
	 * ChatHeadService is started again on pause, stop, destroy and back press; starting an already
	 * running service delivers another start command to it instead of creating a second instance.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
        startService(new Intent(getApplication(), ChatHeadService.class));
	}

	@Override protected void onStop() {
		super.onStop();
		MyTestActivity.active = false;
		startService(new Intent(getApplication(), ChatHeadService.class));
	}
	@Override protected void onPause() {
		super.onPause();
		startService(new Intent(getApplication(), ChatHeadService.class));
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		startService(new Intent(getApplication(), ChatHeadService.class));
	}

	/**
	 * Request code 100 closes this activity; every other result is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
			case 100:
				finish();
				break;

		}
	}

	@Override
	public void onStart(){
		super.onStart();
		MyTestActivity.active = true;
	}

}
