/*
 * Styles a run of text in the app's orange color without underline. When tapped, it opens the tag
 * details screen for a Tag that carries only the stored name.
 */
package net.brilano.funvideo.preview.ui;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.Tag;
import net.brilano.funvideo.explore.activities.TagDetailsLoadActivity;

public class TagClickSpan extends ClickableSpan{

	private Context context;

	private String tagName;

	public TagClickSpan(Context con,String name) {
		super();
		context = con;
		tagName = name;
	}

	@Override
	public void updateDrawState(TextPaint ds) {

		ds.setColor(context.getResources().getColor(R.color.orange_color));

		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		// No other Tag field is filled, so the details screen receives just the name.
		Tag tag = new Tag();
		tag.setName(tagName);
		TagDetailsLoadActivity.startWithLoad(context, tag);
	}

}
