/*
 * Splash screen that plays a two-part welcome animation and then opens MainActivity. Alongside
 * this it starts the map SDK and, if external storage is mounted, the navigation SDK. The
 * navigation init reports through a listener that records the key-check message and a success
 * flag, and it applies navigation settings on success. Navigation setup does not hold up the
 * screen change, which happens when the name animation ends.
 */
package com.jalnetor.qingcheshulu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.jalnetor.qingcheshulu.uibase.BaseActivity;

import java.io.File;

public class SplashActivity extends BaseActivity {
	private ImageView carImg;
	private ImageView appImg;

	private static final String APP_FOLDER_NAME = "com.jalnetor.qingcheshulu";
	private String mSDCardPath = null;
	private boolean hasInitSuccess = false;
	private boolean hasRequestComAuth = false;
	
	String authinfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		
		// Uses the application context, which outlives this short-lived activity.
		SDKInitializer.initialize(getApplicationContext());
		
		initAnimCar();
		
		// Navigation init is skipped when there is no storage path or creating the app folder
		// throws.
		if ( initDirs() ) {
			initNavi();
		}
	}
	
	private boolean initDirs() {
		mSDCardPath = getSdcardDir();
		// Null means external storage is not mounted.
		if (mSDCardPath == null) {
			return false;
		}
		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		if (!f.exists()) {
			try {
				f.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
	
	private void initAnimCar()
	{
		carImg = (ImageView) findViewById(R.id.wel_car_img);
		appImg = (ImageView) findViewById(R.id.app_name_img);
		appImg.setVisibility(View.GONE);
		Handler handler = new Handler();
		// The app-name image stays hidden for 1500 ms; then both animations start together, and
		// only the end of the name animation moves on to the next screen.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				appImg.setVisibility(View.VISIBLE);
				Animation carImgRotate = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.wel_img_anim);
				carImg.startAnimation(carImgRotate);
				Animation appScal = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.wel_name_anim);
				appImg.startAnimation(appScal);
				appScal.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}
					// Opens MainActivity, replaces the default exit transition with wel_exit_anim,
					// and finishes so that Back does not return to the splash.
					public void onAnimationEnd(Animation animation) {
						Intent intent = new Intent(SplashActivity.this, MainActivity.class);
						startActivity(intent);
						startAnimate(SplashActivity.this);
						finish();
					}
					public void onAnimationRepeat(Animation animation) {
					}
				});
			}
		}, 1500);
	}
	
	/**
	 * overridePendingTransition applies to the transition started just before it. The cast fails
	 * unless the context is an Activity.
	 */
	protected void startAnimate(Context context) {
		((Activity) context).overridePendingTransition(0, R.anim.wel_exit_anim);
	}
	
	private void initNavi() {
		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME,
				new BaiduNaviManager.NaviInitListener() {

			@Override
			public void onAuthResult(int status, String msg) {
				// Status 0 is treated as success; otherwise the SDK message is appended to the
				// failure text.
				if (status == 0) {
					authinfo = "key校验成功!";
				} else {
					authinfo = "key校验失败, " + msg;
				}
			}

			// Navigation settings are applied only after this success callback.
			public void initSuccess() {
				hasInitSuccess = true;
				initSetting();
			}

			public void initStart() {
			}

			public void initFailed() {
				hasInitSuccess = false;
			}
		},
				null, ttsHandler, ttsPlayStateListener);
	}
	
	/**
	 * Created while the activity's fields are set up on the main thread, so it is bound to the
	 * main looper.
	 */
	private Handler ttsHandler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.what;
			switch (type) {
			default :
				break;
			}
		}
	};
	
	private BaiduNaviManager.TTSPlayStateListener ttsPlayStateListener = new BaiduNaviManager.TTSPlayStateListener() {
		@Override
		public void playEnd() {
		}

		@Override
		public void playStart() {
		}
	};
	
	private void initSetting(){
		BNaviSettingManager.setShowTotalRoadConditionBar(1);
		BNaviSettingManager.setVoiceMode(1);
		BNaviSettingManager.setRealRoadCondition(1);
	}
}
