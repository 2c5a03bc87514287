/*
 * Shows a modal loading overlay with an image sliding side to side on a half-transparent
 * background; touching outside it does not dismiss it. One shared instance is built on the first
 * getInstance call, using that call's context. Later calls reuse it and ignore their own context
 * until close cancels the dialog and clears the instance. Resources are looked up by name through
 * MResource.
 */
package com.unicom.wowagarpass.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.unicom.wowagarpass.util.MResource;

public class RefreshDialog {
	private Context context;
	private LayoutInflater mInflater;
	private Dialog dialog;
	private View view;
	/**
	 * Set by getInstance and cleared by close.
	 */
	private static RefreshDialog instance = null;
	private ImageView iv;
	private RelativeLayout rl,home_rl;

	public static RefreshDialog getInstance(Context context) {
		if (instance == null) {

			instance = new RefreshDialog(context);

		}
		return instance;

	}

	@SuppressWarnings("deprecation")
	private RefreshDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context, MResource.getIdByName(context, "style", "Dialog"));
		dialog.setCanceledOnTouchOutside(false);
		WindowManager m = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int h = m.getDefaultDisplay().getHeight(); // 获取屏幕高度
		// Used as bottom padding to lift the content; for example, a 1920-pixel-high screen gives
		// 640.
		int n = h / 3;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = mInflater.inflate(
				MResource.getIdByName(context, "layout", "dialog"),
				null);
		iv = view.findViewById(MResource.getIdByName(context, "id", "animation_top_left"));

		rl = view.findViewById(MResource.getIdByName(context, "id", "rl"));
		home_rl = view.findViewById(MResource.getIdByName(context, "id", "home_rl"));
		// 120 of 255 makes the background roughly half transparent.
		rl.getBackground().setAlpha(120);
		home_rl.setPadding(50, 0, 50, n);
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation transAnimation;
		// Moves the image horizontally between half its own width to the left and half to the
		// right.
		transAnimation = new TranslateAnimation(
		Animation.RELATIVE_TO_SELF, -0.5f,
		Animation.RELATIVE_TO_SELF, 0.5f,
		Animation.RELATIVE_TO_SELF, 0.0f,
		Animation.RELATIVE_TO_SELF, 0.0f);
		transAnimation.setDuration(1500);
		transAnimation.setRepeatCount(500);
		transAnimation.setFillAfter(true);
		transAnimation.setFillEnabled(true);
		transAnimation.setInterpolator(context, android.R.anim.cycle_interpolator);
		// INFINITE replaces the count of 500 set above, so the animation repeats without end.
		transAnimation.setRepeatCount(Animation.INFINITE);
		animationSet.addAnimation(transAnimation);
		iv.startAnimation(animationSet);
		dialog.setContentView(view);

	}

	public void show() {
		dialog.show();
	}
	
	/**
	 * The next getInstance call then builds a new dialog with a fresh animation.
	 */
	public void close(){
		dialog.cancel();
		instance = null;
	}

}
