/*
 * A dialog that shows the inflated "dialog" layout, with an image sliding back and forth without
 * end over a translucent centered box. Both constructors store the context and then call init,
 * which finds views by resource name, rearranges them, starts the animation and sets the content
 * view.
 */
package com.unicom.wowagarpass.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.unicom.wowagarpass.util.MResource;
import com.unicom.wowagarpass.util.ResourceUtil;

public class TestDialog extends Dialog{
	private Context mContext = null;
	public TestDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		init();
	}

	public TestDialog(Context context) {
		super(context);
		this.mContext = context;
		init();
	}
	
	private void init()
	{
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View _dialogView = inflater.inflate(ResourceUtil.getLayoutId(mContext, "dialog") , null);
		ImageView iv = _dialogView.findViewById(MResource.getIdByName(mContext, "id",
				"animation_top_left"));
		RelativeLayout rl = _dialogView.findViewById(MResource.getIdByName(mContext, "id",
				"rl"));
		RelativeLayout home_rl = _dialogView.findViewById(MResource.getIdByName(mContext, "id",
				"home_rl"));
		//改变背景色透明度
		rl.getBackground().setAlpha(80);
		// The box gets a fixed 400 by 100 pixel size and is centered inside home_rl once home_rl's
		// children are cleared.
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(400, 100);
			lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
			home_rl.removeAllViews();
			home_rl.addView(rl, lp2);
			//动画效果

        AnimationSet set = new AnimationSet(true);
		// Moves horizontally only, from half its own width to the left to half its own width to
		// the right.
		TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -0.5f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f);
        //设置动画持续时间
        translate.setDuration(1000);
        translate.setRepeatCount(500);
        translate.setFillAfter(true);
        translate.setFillEnabled(true);
        //设置循环插值器
        translate.setInterpolator(mContext, android.R.anim.cycle_interpolator);
        // This replaces the repeat count of 500 set above, so the animation never stops on its
        // own.
        translate.setRepeatCount(Animation.INFINITE);//设定无限重复:INFINITE
        set.addAnimation(translate);
        //播放开始动画
        iv.startAnimation(set);
//		设置dialog的显示位置

		getWindow().setGravity(Gravity.CENTER_VERTICAL);
		// Must come before setContentView, because Android rejects window feature requests after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(_dialogView);
	}
}
