/*
 * Runs the progress_anim animation on this image in discrete jumps instead of smoothly. The two
 * XML constructors read the steps and duration attributes (defaults 12 and 1000 ms) and start the
 * animation at once. The code-only constructor starts nothing until setAnimation(int, int) is
 * called.
 */
package com.minonor.waza.ad.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.minonor.waza.ad.R;

public class ProgressView extends ImageView {

	public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setAnimation(attrs);
	}
	
	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAnimation(attrs);
	}

	public ProgressView(Context context) {
		super(context);
	}
	
	private void setAnimation(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressView);
		int steps = a.getInt(R.styleable.ProgressView_steps, 12);
		int duration = a.getInt(R.styleable.ProgressView_duration, 1000);
		a.recycle();   
		setAnimation(steps, duration);
	}
	
	public void setAnimation(final int steps, final int duration) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.progress_anim);
        anim.setDuration(duration);
        anim.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float v) {
                // Rounds progress down to a multiple of 1/steps. With 12 steps, v = 0.49 gives
                // floor(5.88)/12 = 5/12 and v = 0.5 gives 6/12, so each frame holds and then
                // jumps.
                return (float) Math.floor(steps * v) / steps;
            }
        });
        startAnimation(anim);
    }
}
