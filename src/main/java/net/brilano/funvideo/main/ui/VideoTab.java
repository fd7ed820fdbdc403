/*
 * A tab label made from the main_home_tab layout, named by the required tabName XML attribute.
 * Selecting it shows the dot view and draws the name larger, bold and in the primary color;
 * deselecting it reverses each of these.
 */
package net.brilano.funvideo.main.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.brilano.funvideo.R;

public class VideoTab extends RelativeLayout {
	private TextView nameView;
	private View     pointView;

	public VideoTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaching to this view makes the inflated layout its children, so the lookups below find
		// them inside the tab.
		View view = inflater.inflate(R.layout.main_home_tab, this, true);
		nameView = (TextView) view.findViewById(R.id.name);
		pointView = view.findViewById(R.id.point);

		// Read custom attributes
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VideoTab);
		// The tabName attribute supplies the tab name and is required. Inflating a VideoTab
		// without it throws.
		if (!a.hasValue(R.styleable.VideoTab_tabName)) {
			// Recycled before the throw so the styled attributes are released even on the error
			// path.
			a.recycle();
			throw new IllegalStateException();
		}
		String name = a.getString(R.styleable.VideoTab_tabName);
		a.recycle();
		nameView.setText(name);
	}

	@Override
	public void setSelected(boolean selected) {
		pointView.setVisibility(selected ? View.VISIBLE : View.GONE);
		nameView.setTextColor(getResources().getColor(selected ? R.color.primary_color : R.color.main_home_tab_text_color));
		// setTextSize with a single argument uses scaled pixels, so the sizes are 20sp when
		// selected and 14sp otherwise.
		nameView.setTextSize(selected ? 20 : 14);
		nameView.getPaint().setFakeBoldText(selected);
	}
}
