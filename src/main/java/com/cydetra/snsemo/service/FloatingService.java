/*
 * Shows a small draggable icon in an overlay window and, when the icon is tapped, starts
 * SplashActivity with the package name the service was started with. init builds the window and
 * parks it at the right screen edge. A message sent one second after each start runs showMenuIcon,
 * whose Timer task slides the window left step by step on the main thread. Touches on the menu
 * view go through TrayTouchListener into dragTray, which tells a tap from a drag by move count and
 * distance. The isRun flag and the timer are shared by these paths and are shut off in onDestroy,
 * so no layout update reaches a removed view.
 */
package com.cydetra.snsemo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydetra.snsemo.R;
import com.cydetra.snsemo.SplashActivity;
import com.cydetra.snsemo.util.CPrefManager;

import java.util.Timer;
import java.util.TimerTask;

public class FloatingService extends Service {

	/**
	 * Current slide-in task and its timer; showMenuIcon replaces both, and the task cancels itself
	 * and the timer once the icon reaches its resting x.
	 */
	private TrayAnimationTimerTask mTrayTimerTask;
	private Timer mTrayAnimationTimer;
	/**
	 * Divisor for the vertical margins the slide task computes: with 10 the band runs from a tenth
	 * to nine tenths of the screen height.
	 */
	private static final int TRAY_MOVEMENT_REGION_FRACTION = 10;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mRootLayoutParams;
	private LinearLayout mLlRoot;

	private RelativeLayout mRlMenu;

	/**
	 * Drag bounds for the window's x and y, set by the delayed runnable in init once the view has
	 * a size; until then they are zero.
	 */
	private int mLeftLimit;
	private int mRightLimit;
	private int mTopLimit = 0;
	private int mBottomLimit;
	/**
	 * Resting x that the slide-in converges to, a quarter of the screen width, e.g. 270 on a 1080
	 * px wide screen.
	 */
	private int mLeftLimit_ani;
	/**
	 * Raw screen point of the last applied move; each move adds the difference from this point to
	 * the window position.
	 */
	private int mPrevDragX;
	private int mPrevDragY;

	private Handler mAnimationHandler = new Handler();

	private int screenWidth = 0;
	private int screenHeight = 0;

	/**
	 * True from the press until the sixth move event of a gesture; a release opens the app only
	 * while it is true.
	 */
	private boolean isMenuShow = false;
	/**
	 * Window y saved at each release; the slide-in task pins y to it, so a later show keeps the
	 * height the user dropped the icon at.
	 */
	private int menuPositionY = 0;
	private Animation mFadeIn;
	private Animation mFadeOut;

	private int startX = 0;
	private int endX = 0;
	private int startY = 0;
	private int endY = 0;
	/**
	 * Package name from the start intent, passed on as the from extra when SplashActivity is
	 * started.
	 */
	private String pkg_name = "";
	/**
	 * Cleared in onDestroy before the view is removed, so posted runnables that check it skip
	 * updateViewLayout on a detached view.
	 */
	private boolean isRun = true;
	private int count = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("TEST", "FLOAT ============================== onStartCommand");
		try{
			// A missing extra gives null, and any exception while reading is swallowed.
			pkg_name = intent.getStringExtra("pkg_name");
		}catch(Exception e){}
		// Each start shows the icon one second later rather than at once.
		mHandlerShowIcon.sendEmptyMessageDelayed(0, 1000);
		return START_STICKY;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		init();
	}

	/**
	 * Must run before any message reaches mHandlerShowIcon, since showMenuIcon uses the views,
	 * layout params and animations built here.
	 */
	private void init(){
		try {
			Log.d("TEST", "FLOAT ============================== onCreate");
			mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

			DisplayMetrics display_metrics = new DisplayMetrics();

			mWindowManager.getDefaultDisplay().getMetrics(display_metrics);

			screenWidth = display_metrics.widthPixels;
			screenHeight = display_metrics.heightPixels;

			mLlRoot = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_floating, null);
			mLlRoot.setClickable(true);
			mLlRoot.setFocusable(true);

			mRlMenu = (RelativeLayout) mLlRoot.findViewById(R.id.rl_menu);

			mRlMenu.setOnTouchListener(new TrayTouchListener());

			// TYPE_PHONE puts the view in an overlay window, FLAG_NOT_FOCUSABLE leaves key input
			// to the app below, and FLAG_LAYOUT_NO_LIMITS lets the window sit at x equal to the
			// screen width.
			mRootLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					PixelFormat.TRANSLUCENT);

			// With top-left gravity, x and y are offsets from the screen's top-left corner, which
			// the limits and the slide arithmetic assume.
			mRootLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

			// Limits depend on the measured size, so compute them after the first layout pass
			mLlRoot.postDelayed(new Runnable() {
				@Override
				public void run() {

					if(isRun){
						Log.d("TEST", "FLOAT ============================== onCreate run");
						// The left limit is half the icon width, the right limit the screen width,
						// and the bottom keeps one and a half icon heights clear, e.g. 1920 - 120
						// - 60 = 1740 for a 120 px icon.
						mLeftLimit = mLlRoot.getWidth() / 2;
						mLeftLimit_ani = screenWidth / 4;
						mRightLimit = screenWidth;
						mBottomLimit = screenHeight - mLlRoot.getHeight() - mLlRoot.getHeight() / 2;

						// Parks the window at the right edge; the slide-in task later moves it
						// left.
						mRootLayoutParams.x = screenWidth;
						mRootLayoutParams.y = 0;
						mWindowManager.updateViewLayout(mLlRoot, mRootLayoutParams);
					}
				}
			}, 30);

			// The view is attached here, before the 30 ms runnable above calls updateViewLayout on
			// it.
			mWindowManager.addView(mLlRoot, mRootLayoutParams);

			mFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.floating_icon);
			mFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		}catch(Exception e){
			Log.d("TEST", "###############################");
			Log.d("TEST", "FloatingService exception");
			Log.d("TEST", "###############################");
			e.printStackTrace();
			// Without its window there is no icon to show, so the service stops.
			mLlRoot = null;
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		Log.d("TEST", "FLOAT ============================== onDestroy");
		// Neither a pending show nor a running slide-in may outlive the service.
		mHandlerShowIcon.removeMessages(0);
		if (mTrayAnimationTimer != null) {
			mTrayAnimationTimer.cancel();
		}
		if( mLlRoot != null) {
			isRun = false;
			mWindowManager.removeView(mLlRoot);
		}
	}

	/**
	 * Takes raw screen coordinates, so the deltas do not change as the window moves under the
	 * finger.
	 */
	private void dragTray(int eventAction, int eventX, int eventY) {
		switch (eventAction) {
			case MotionEvent.ACTION_DOWN: {
				// Store the current drag's X and Y values to note the changes.
				mPrevDragX = eventX;
				mPrevDragY = eventY;
				startX = eventX;
				startY = eventY;
				isMenuShow = true;
				count = 0;
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				Log.d("TEST", "FLOAT ============================== ACTION_UP");
				Log.d("TEST", "end X : " + eventX);
				endX = eventX;
				endY = eventY;
				// Only a released gesture with five or fewer move events opens the app; a cancelled
				// one does not.
				if(isMenuShow && eventAction == MotionEvent.ACTION_UP) {
					linkAppPage();
				}
				menuPositionY = mRootLayoutParams.y;
				break;
			}
			case MotionEvent.ACTION_MOVE:
				count++;
				if(count > 5){
					// From the sixth move on, the gesture counts as a drag and its release no
					// longer opens the app.
					isMenuShow = false;
				}

				float dX = eventX - mPrevDragX; // Delta X
				float dY = eventY - mPrevDragY; // Delta Y

				// Clamping applies to the position left by the previous move, before this move's
				// delta is added, so after the last move the window can rest up to one delta
				// beyond a limit.
				if (mRootLayoutParams.x < mLeftLimit) { mRootLayoutParams.x = mLeftLimit; }
				if (mRootLayoutParams.x > mRightLimit) { mRootLayoutParams.x = mRightLimit; }
				if (mRootLayoutParams.y < mTopLimit) { mRootLayoutParams.y = mTopLimit; }
				if (mRootLayoutParams.y > mBottomLimit) { mRootLayoutParams.y = mBottomLimit; }

				// The icon stays put while the finger is still within 15 px of the press point.
				endX = eventX;
				endY = eventY;
				if(!isCheckOnClick()) {
					// Update the layout with new X & Y coordinate
					mRootLayoutParams.x += dX;
					mRootLayoutParams.y += dY;

					// The previous point advances only when the window moves, so the first move
					// past the 15 px zone moves the window by the whole distance from the press
					// point.
					mPrevDragX = eventX;
					mPrevDragY = eventY;

					mWindowManager.updateViewLayout(mLlRoot, mRootLayoutParams);
				}
				break;
		}
	}

	/**
	 * True while both axes are under 15 px from the press, e.g. 14 px in x and 3 in y is still a
	 * click, but 15 in either is not.
	 */
	private boolean isCheckOnClick(){
		if(Math.abs(startX-endX) < 15 && Math.abs(startY-endY) < 15){
			return true;
		}else{
			return false;
		}
	}

	// ############################# Event ###################################
	public Handler mHandlerShowIcon = new Handler() {
		// Any message shows the icon; the handler is built with the service on the main thread, so
		// the views are touched there.
		@Override
		public void handleMessage(Message msg)
		{
			showMenuIcon();
		}
	};
	public Handler mHandlerHideIcon = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{

			hideMenuIcon();
		}
	};


	private void showMenuIcon(){

		Log.d("TEST", "FLOAT ============================== showMenuIcon()");
		// A second start replaces the slide-in of the first.
		if (mTrayAnimationTimer != null) {
			mTrayAnimationTimer.cancel();
		}
		mTrayTimerTask = new TrayAnimationTimerTask();
		mTrayAnimationTimer = new Timer();
		// The Timer runs on its own thread, so each tick only posts the layout change to
		// mAnimationHandler.
		mTrayAnimationTimer.schedule(mTrayTimerTask, 0, 30);
		mRlMenu.startAnimation(mFadeIn);
		mLlRoot.setVisibility(View.VISIBLE);
		mRlMenu.setVisibility(View.VISIBLE);

	}

	/**
	 * Only hides the views; the window stays added until onDestroy.
	 */
	private void hideMenuIcon(){
		Log.d("TEST", "FLOAT ============================== hideMenuIcon()");
		isMenuShow = false;
		mLlRoot.setVisibility(View.GONE);
		mRlMenu.setVisibility(View.GONE);
	}

	private void linkAppPage(){
		Log.d("TEST", "FLOAT ============================== linkApp");
		mRlMenu.setOnTouchListener(new TrayTouchListener());
		hideMenuIcon();

		CPrefManager.setPrefStringAndCommit(getApplicationContext(), CPrefManager.PREFS_ISFLOATING, "true");
		Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
		// NEW_TASK is needed because the start comes from a service context, not an activity.
		intent.addFlags(
				Intent.FLAG_ACTIVITY_SINGLE_TOP |
						Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("from", pkg_name);
		startActivity(intent);
	}

	private void hidefloating(){
		mLlRoot.setVisibility(View.GONE);
		mRlMenu.setOnTouchListener(new TrayTouchListener());
		isMenuShow = false;
		hideMenuIcon();
	}




	/**
	 * Each tick moves x two thirds of the way to mLeftLimit_ani: from 1080 with a resting x of
	 * 270, x goes 810, 630, 510 and so on, and the task stops once within 2 px.
	 */
	private class TrayAnimationTimerTask extends TimerTask {

		int mDestY;

		public TrayAnimationTimerTask() {
			Log.d("TEST", "FLOAT ============================== TrayAnimationTimerTask()");
			int screenHeight = getResources().getDisplayMetrics().heightPixels;

			// Initialize 'dest' coordinates to the 'curr' coordinates.
			mDestY = mRootLayoutParams.y;

			// Keep margins
			mDestY = Math.max(screenHeight / TRAY_MOVEMENT_REGION_FRACTION, mDestY);
			mDestY = Math.min(((screenHeight * (TRAY_MOVEMENT_REGION_FRACTION - 1)) / TRAY_MOVEMENT_REGION_FRACTION) - mLlRoot.getWidth(),
					mDestY);
		}

		@Override
		public void run() {
			// run is called on the Timer's thread, so the window update is posted to the
			// main-thread handler.
			mAnimationHandler.post(new Runnable() {
				@Override
				public void run() {

					if(isRun) {
						mRootLayoutParams.x = (mRootLayoutParams.x - mLeftLimit_ani) * 2 / 3 + mLeftLimit_ani;
						mRootLayoutParams.y = menuPositionY;
						mWindowManager.updateViewLayout(mLlRoot, mRootLayoutParams);
						// Check if we have reached the destination
						if (Math.abs(mRootLayoutParams.x - mLeftLimit_ani) < 2 && Math.abs(mRootLayoutParams.y - menuPositionY) < 2) {

							// Because y was just set to menuPositionY, only x decides when to
							// stop; cancelling the timer as well ends its thread.
							TrayAnimationTimerTask.this.cancel();
							mTrayAnimationTimer.cancel();
						}
					}
				}
			});
		}
	}

	/**
	 * Consumes the four handled actions so the view keeps getting the rest of the gesture; other
	 * actions, such as extra pointers, return false.
	 */
	private class TrayTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			boolean retValue = false;

			int action = motionEvent.getActionMasked();

			switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					dragTray(action, (int)motionEvent.getRawX(), (int)motionEvent.getRawY());
					retValue = true;
					break;
			}

			return retValue;
		}
	}
}
