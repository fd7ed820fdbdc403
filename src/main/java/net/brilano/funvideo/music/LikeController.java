/*
 * Shows the like layout as a dialog and starts the like animation on its image when the dialog is
 * created. The constructor is protected, so instances come from this package or a subclass.
 */
package net.brilano.funvideo.music;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import net.brilano.funvideo.R;

public class LikeController extends Dialog {
	@Override
	protected void onCreate(Bundle savdeInstanceState) {
		super.onCreate(savdeInstanceState);
		setContentView(R.layout.like);
		
		View img = findViewById(R.id.like_image);
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.like);
		img.startAnimation(animation);
	}

	protected LikeController(Context context) {
		super(context);
	}
}
