/*
 * Supplies video cells for the grid row layout. It keeps its own item list and reports that list's
 * size as the item count. For each flat index it builds or rebinds a cell with a default cover, a
 * rating badge, a title and a subtitle, then starts loading the real cover image. setVideos
 * replaces the list contents in place and refreshes the grid.
 */
package com.orange.vode.fr.vode.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toolbox.ImageLoader;
import com.android.toolbox.Key;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.model.VodItem;

import java.util.ArrayList;
import java.util.List;

public class VideoGridAdapter extends GridRowAdapter {

    protected List items;

    public VideoGridAdapter(Context context) {
        super(context);
        Resources res = context.getResources();

        int padding = (int) res.getDimension(R.dimen.lists_margin);
        // Half of the list margin is applied as left row padding; the right padding is zero.
        setPadding(padding / 2, 0);
        items = new ArrayList();
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        VideoGridHolder holder = null;
        // A view without a holder tag is inflated anew, so only views built here are reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.grid_video_mozaic_item_listvideo, parent, false);
            holder = new VideoGridHolder(this);
            holder.coverView = (ImageView) convertView.findViewById(R.id.video_cover);
            holder.titleView = (TextView) convertView.findViewById(R.id.video_title);
            holder.categoryView = (TextView) convertView.findViewById(R.id.video_category_text);
            holder.csaView = (ImageView) convertView.findViewById(R.id.video_csa);
            convertView.setTag(holder);
        } else {
            holder = (VideoGridHolder) convertView.getTag();
        }
        // The default cover is set before any load, including for positions that have no video.
        ImageLoader.showDefault(R.drawable.default_cover, holder.coverView);

        VodItem video = getVideo(position);
        if (video != null) {
            // The badge level follows the rank; rank 1 hides the badge and any other rank shows
            // it.
            holder.csaView.getDrawable().setLevel(video.getRank());
            holder.csaView.setVisibility(video.getRank() != 1 ? View.VISIBLE : View.GONE);
            holder.titleView.setText(video.getDisplayName());
            holder.titleView.setVisibility(View.VISIBLE);
            holder.categoryView.setText(video.getSubtitle());
            ImageLoader.load(video.getCoverUrl(), holder.coverView, true, true,
                    new Key[0]);
        }
        return convertView;
    }

    /**
     * Returns null for a negative or too-large position instead of throwing.
     */
    public VodItem getVideo(int position) {
        VodItem video = null;
        if (position >= 0) {
            int i = this.items.size();
            if (position < i) {
                video = (VodItem) this.items.get(position);
            }
        }
        return video;
    }

    public List getVideos() {
        return this.items;
    }

    public void setVideos(List videos) {
        // Clears and refills the same list, so a caller holding the list from getVideos sees the
        // new contents; a null argument only empties it.
        if (this.items != null) {
            this.items.clear();
        }

        if (videos != null) {
            this.items.addAll(videos);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (this.items == null) {
            count = 0;
        } else {
            count = this.items.size();

        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getVideo, this throws for an index outside the list.
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the flat index itself, which the row listeners pass on.
        return position;
    }

    @Override
    public boolean isEmpty() {
        return this.items.isEmpty();
    }
}
