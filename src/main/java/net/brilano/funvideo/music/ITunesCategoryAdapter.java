/*
 * Shows audio categories as a list whose rows each hold three tiles, taking its data from an
 * AudioCategoryLoader. List row n shows categories 3n, 3n+1 and 3n+2, and tiles past the end of
 * the data are hidden. Each tile's icon height comes from the screen width, its title background
 * cycles through a fixed set of drawables, and a click hands its category to the registered
 * listener. setDataSource must be called before the list asks for a count, because getCount reads
 * the loader directly.
 */
package net.brilano.funvideo.music;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import net.brilano.funvideo.R;
import net.brilano.funvideo.api.beans.v2.AudioCategory2;

public class ITunesCategoryAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int itemHeight;
    /**
     * Shared by every tile; the one placeholder drawable covers loading, failure and an empty
     * image URI.
     */
    private final DisplayImageOptions imageOptions;

    private AudioCategoryLoader dataSource;
    private OnCategoryClickListener clickListener;

    public ITunesCategoryAdapter(Context context, int placeholderId) {
        inflater = LayoutInflater.from(context);

        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(placeholderId)
                .showImageOnFail(placeholderId)
                .showImageForEmptyUri(placeholderId)
                .build();

        // Worked example: on a 1080 px wide screen with a 12 px margin, (1080 - 48) / 3 gives an
        // icon height of 344 px.
        Resources resources = context.getResources();
        // three tiles per row, separated by four margins
        itemHeight = (resources.getDisplayMetrics().widthPixels - resources.getDimensionPixelSize(R.dimen.music_category_margin_left) * 4) / 3;
    }

    /**
     * The source must not be null, since it is dereferenced at once to register this adapter with
     * it through setAdapter.
     */
    public void setDataSource(AudioCategoryLoader source) {
        this.dataSource = source;
        source.setAdapter(this);
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getCount() {
        // Rounds up to whole rows: 6 categories give 2 rows, 7 give (7 + 2) / 3 = 3, and 0 give
        // none.
        return (dataSource.getItemCount() + 2) / 3;
    }

    @Override
    public Object getItem(int position) {
        // Looks up the loader by the position as given, without the ×3 row-to-category scaling
        // that getView uses.
        return dataSource.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;
        // A fresh row gets a holder stored in its tag and fixed icon heights; a recycled row
        // reuses both, so this setup runs once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.itunes_category_list_item, parent, false);

            holder = new CategoryViewHolder();
            convertView.setTag(holder);

            View leftRow = convertView.findViewById(R.id.left);
            View middleRow = convertView.findViewById(R.id.middle);
            View rightRow = convertView.findViewById(R.id.right);

            holder.leftRow = leftRow;
            holder.leftTitle = (TextView) leftRow.findViewById(R.id.title);
            holder.leftIcon = (ImageView) leftRow.findViewById(R.id.icon);
            // Only the height is forced; the width is left to the layout.
            holder.leftIcon.getLayoutParams().height = itemHeight;

            holder.middleRow = middleRow;
            holder.middleTitle = (TextView) middleRow.findViewById(R.id.title);
            holder.middleIcon = (ImageView) middleRow.findViewById(R.id.icon);
            holder.middleIcon.getLayoutParams().height = itemHeight;

            holder.rightRow = rightRow;
            holder.rightTitle = (TextView) rightRow.findViewById(R.id.title);
            holder.rightIcon = (ImageView) rightRow.findViewById(R.id.icon);
            holder.rightIcon.getLayoutParams().height = itemHeight;
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        // Row 2 starts at category 6, so its tiles show categories 6, 7 and 8.
        int offset = position * 3;
        final AudioCategory2 category = dataSource.getItem(offset);
        holder.leftTitle.setText(category.getName());
        // The colour index is the category index modulo the array length, so category 9 gets 9 % 8
        // = 1, which is rectangle_2.
        int rectangleIndex = offset % rectangleIcons.length;
        holder.leftTitle.setBackgroundResource(rectangleIcons[rectangleIndex]);

        // The listener is read at click time, so one set later still takes effect; with no
        // listener the click does nothing. The captured category is the one for this binding,
        // which matters because recycled rows replace the click handler.
        holder.leftRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCategoryClick(category);
                }
            }
        });

        ImageLoader.getInstance().displayImage(category.getPreview(), holder.leftIcon, imageOptions);

        offset++;
        // The last row may be partial. With 7 categories, row 2 has offset 7, which is not below
        // 7, so the middle tile is hidden.
        if (offset < dataSource.getItemCount()) {
            // Visibility must be reset here because a recycled row may have been hidden by an
            // earlier, partial binding.
            holder.middleRow.setVisibility(View.VISIBLE);
            final AudioCategory2 middleCategory = dataSource.getItem(offset);
            holder.middleTitle.setText(middleCategory.getName());
            rectangleIndex = offset % rectangleIcons.length;
            holder.middleTitle.setBackgroundResource(rectangleIcons[rectangleIndex]);

            holder.middleRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onCategoryClick(middleCategory);
                    }
                }
            });

            ImageLoader.getInstance().displayImage(middleCategory.getPreview(), holder.middleIcon, imageOptions);
        } else {
            // INVISIBLE rather than GONE keeps the tile's space, so the tiles that are shown keep
            // their positions.
            holder.middleRow.setVisibility(View.INVISIBLE);
        }

        offset++;
        // With 8 categories, row 2 has offset 8 here, so only the right tile is hidden.
        if (offset < dataSource.getItemCount()) {
            holder.rightRow.setVisibility(View.VISIBLE);
            final AudioCategory2 rightCategory = dataSource.getItem(offset);
            holder.rightTitle.setText(rightCategory.getName());
            rectangleIndex = offset % rectangleIcons.length;
            holder.rightTitle.setBackgroundResource(rectangleIcons[rectangleIndex]);

            holder.rightRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onCategoryClick(rightCategory);
                    }
                }
            });

            ImageLoader.getInstance().displayImage(rightCategory.getPreview(), holder.rightIcon, imageOptions);
        } else {
            // As with the middle tile, the space is kept so the left and middle tiles do not move.
            holder.rightRow.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Cached in the row view's tag so that recycled rows skip the findViewById lookups.
     */
    public static class CategoryViewHolder {
        public View leftRow;
        public TextView leftTitle;
        public ImageView leftIcon;
        public View middleRow;
        public TextView middleTitle;
        public ImageView middleIcon;
        public View rightRow;
        public TextView rightTitle;
        public ImageView rightIcon;
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(AudioCategory2 category);
    }

    /**
     * Title backgrounds, chosen by category index modulo eight.
     */
    private static final int[] rectangleIcons = new int[] {
            R.drawable.rectangle_1,
            R.drawable.rectangle_2,
            R.drawable.rectangle_3,
            R.drawable.rectangle_4,
            R.drawable.rectangle_5,
            R.drawable.rectangle_6,
            R.drawable.rectangle_7,
            R.drawable.rectangle_8
    };

    private static final int[] categoryIcons = new int[] {
            R.drawable.category_1,
            R.drawable.category_2,
            R.drawable.category_3,
            R.drawable.category_4,
            R.drawable.category_5,
            R.drawable.category_6,
            R.drawable.category_7,
            R.drawable.category_8,
            R.drawable.category_9,
            R.drawable.category_10,
    };
}
