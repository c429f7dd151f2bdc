/*
 * Keeps one shared loading dialog in a static field. Either showLoading variant builds the dialog
 * on demand and shows it, hideLoading dismisses it and clears the field, and the two query methods
 * report on it. Every method reads and writes that same field, so callers should run them on the
 * UI thread and pair each show with a hide.
 */
package com.cydetra.snsemo.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cydetra.snsemo.R;

public class CDialog {
	/**
	 * Null means no dialog exists. Both showLoading variants set it, and hideLoading or the
	 * cancelable variant's cancel listener clears it.
	 */
	public static Dialog m_loadingDialog = null;

	@SuppressLint("NewApi")
	public static void showLoading(Context context) {
		// Any existing dialog is dismissed and dropped first, so the null check below always
		// builds a fresh dialog bound to the given context.
		if (isShowDialog()) {
			hideLoading();
		}
		if (m_loadingDialog == null) {
			m_loadingDialog = new Dialog(context, R.style.TransDialog);
			ProgressBar pb = new ProgressBar(context);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				pb.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_dialog));
			} else {
				pb.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress_dialog));
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			m_loadingDialog.addContentView(pb, params);
			// Back press cannot close this variant; only hideLoading removes it.
			m_loadingDialog.setCancelable(false);
		}
		m_loadingDialog.show();
	}

	private static ImageView ivProgress;

	/**
	 * Unlike the one-argument variant, an existing dialog is reused and shown again rather than
	 * rebuilt. Any exception is swallowed.
	 */
	public static void showLoading(Context context, boolean isCancelable) {
		try {
			if (m_loadingDialog == null) {
				m_loadingDialog = new Dialog(context, R.style.TransDialog);
				ivProgress = new ImageView(context);
				ivProgress.setImageResource(R.drawable.common_loading);

				// Spins the image around its own center, one full turn every 1700 ms, repeating
				// until the animation is cleared.
				RotateAnimation anim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				anim.setInterpolator(new LinearInterpolator());
				anim.setRepeatCount(Animation.INFINITE);
				anim.setDuration(1700);

				ivProgress.startAnimation(anim);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Utill.dp2px(context, 60), Utill.dp2px(context, 60));
				m_loadingDialog.addContentView(ivProgress, params);
				m_loadingDialog.setCancelable(isCancelable);
				// Cancelling clears the field, so the next call builds a new dialog instead of
				// reshowing the cancelled one.
				m_loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						ivProgress.setAnimation(null);
						m_loadingDialog = null;
					}
				});
				
			}

			if (m_loadingDialog != null) {
				m_loadingDialog.show();
			}
		} catch (Exception e) {
		}
	}

	public static void hideLoading() {
		try {
			if (m_loadingDialog != null) {
				m_loadingDialog.dismiss();
				m_loadingDialog = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * True as soon as a dialog object exists, even if it is not on screen; isShowing asks the
	 * dialog itself.
	 */
	public static boolean isShowDialog() {
		boolean isShow;
		if (m_loadingDialog == null) {
			isShow = false;
		} else {
			isShow = true;
		}
		return isShow;
	}
	
	
	public static boolean isShowing() {
		return m_loadingDialog != null ? m_loadingDialog.isShowing() :  false ;
	}
}
