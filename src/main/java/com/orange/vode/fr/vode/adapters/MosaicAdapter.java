/*
 * Binds VodItem entries into grid rows showing a cover, title, category and rank icon. getView
 * inflates a row only when none is recycled, caches its views in a MosaicViewHolder kept as the
 * row's tag, shows the default cover, then fills the texts and loads the cover address.
 */
package com.orange.vode.fr.vode.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toolbox.ImageLoader;
import com.android.toolbox.adapter.ItemListAdapter;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.model.VodItem;

public class MosaicAdapter extends ItemListAdapter
{
    Context context;

    /**
     * Full constructor with context
     * 
     * @param c
     *            : Context
     */
    public MosaicAdapter(Context c)
    {
        this.context = c;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MosaicViewHolder holder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_video_mozaic_item_alaune, parent, false);
            holder = new MosaicViewHolder(this);
            holder.cover = (ImageView) convertView.findViewById(R.id.video_cover);
            holder.title = (TextView) convertView.findViewById(R.id.video_title);
            holder.category = (TextView) convertView.findViewById(R.id.video_category_text);
            holder.csaIcon = (ImageView) convertView.findViewById(R.id.video_csa);

            convertView.setTag(holder);
        }
        else
        {
            holder = (MosaicViewHolder) convertView.getTag();
        }

        // Show the default cover until the real one is loaded
        ImageLoader.showPlaceholder(R.drawable.default_cover, holder.cover);

        // Items must be VodItem instances, or this cast throws a ClassCastException.
        VodItem item = (VodItem) getItemAt(position);
        // A null item leaves the placeholder in place and keeps whatever texts the recycled row
        // had.
        if (item != null)
        {
            holder.title.setText(item.getDisplayName());
            // The rank is passed as the drawable level; rank 1 hides the icon, any other rank
            // shows it.
            holder.csaIcon.getDrawable().setLevel(item.getRank());
            holder.csaIcon.setVisibility((item.getRank() == 1) ? View.GONE : View.VISIBLE);
            holder.category.setText(item.getSubtitle());

            // Load the thumbnail
            ImageLoader.load(item.getCoverUrl(), holder.cover);
        }
        return convertView;
    }
}
