/*
 * A full-screen dialog with a single ImageView. The constructor sets the layout, the black window
 * and a tap-to-dismiss listener. setPhotoPath loads a file into the view with Glide and can be
 * called again before each show.
 */
package net.brilano.musicvideo.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import net.brilano.funvideo.R;

/**
 * Shows one photo over the whole screen; a tap closes it.
 */
public class PhotoPreviewDialog extends Dialog {

    private final ImageView imageView;

    public PhotoPreviewDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.photo_preview_dialog);
        imageView = (ImageView) findViewById(R.id.image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }

    public void setPhotoPath(String path) {
        Glide.with(getContext()).load("file://" + path).fitCenter().into(imageView);
    }
}
