/*
 * Binds video items to list rows showing a cover, two title lines, a subtitle, a line of
 * production details, a rating badge, a price block and an optional check box. getView inflates or
 * reuses a row whose views are kept in a VideoListHolder tag, then fills every field from the item
 * at that position. Selection lives in the base adapter's selectedItems list. Each row's check box
 * gets a VideoCheckClickListener2 that toggles its video in that list, and the box state is read
 * back from the list on every bind. setCheckable only shows or hides the boxes.
 */
package com.orange.vode.fr.vode.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toolbox.ImageLoader;
import com.android.toolbox.Key;
import com.android.toolbox.adapters.SelectableListAdapter;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.model.VodItem;
import com.orange.vode.fr.vode.utils.TextJoiner;

import java.util.ArrayList;

public class VideoListAdapter2 extends SelectableListAdapter {

    /**
     * Controls only the check box visibility; selection still works through the list.
     */
    boolean checkable = false;
    Context context;

    public VideoListAdapter2(Context context) {
        this.context = context;
        // Selection starts empty; the check box listeners add videos to this list and remove them
        // from it.
        this.selectedItems = new ArrayList<VodItem>();
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoListHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_video_item, null);
            holder = new VideoListHolder(this);

            holder.coverView = (ImageView) convertView.findViewById(R.id.video_cover);
            holder.titleView1 = (TextView) convertView.findViewById(R.id.video_title1);
            holder.titleView2 = (TextView) convertView.findViewById(R.id.video_title2);
            holder.categoryView = ((TextView) convertView.findViewById(R.id.video_category_txt));
            holder.extraView = ((TextView) convertView.findViewById(R.id.video_extra_txt));
            holder.csaView = ((ImageView) convertView.findViewById(R.id.video_csa));
            holder.priceView = (TextView) convertView.findViewById(R.id.video_price_txt);
            holder.fromView = (TextView) convertView.findViewById(R.id.video_from_txt);
            holder.checkBox = ((CheckBox) convertView.findViewById(R.id.video_checked));

            convertView.setTag(holder);
        } else {
            holder = (VideoListHolder) convertView.getTag();
        }

        ImageLoader.showDefault(R.drawable.default_cover, holder.coverView);
        VodItem video = (VodItem) itemAt(position);
        if (video != null) {

            // Both typefaces are loaded from assets on each bind of a non-null item.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
            holder.titleView1.setTypeface(tf);
            holder.titleView1.setText(video.getDisplayName());

            tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            holder.titleView2.setTypeface(tf);

            // A second title equal to the text "null" is treated like a missing one and hides the
            // line.
            if(video.getTitle2() != null && video.getTitle2().compareTo("null")!=0) { holder.titleView2.setText(video.getTitle2()); holder.titleView2.setVisibility(View.VISIBLE); }
            else holder.titleView2.setVisibility(View.GONE);

            if (video.getSubtitle() != null) {
                holder.categoryView.setText(video.getSubtitle());
            } else {
                holder.categoryView.setText("");
            }
            // The price block is cleared when the price is null or the text "null". Any other
            // value must parse as a float.
            if (video.getMinimalPrice() != null && video.getMinimalPrice().compareTo("null") != 0) {

                float price = Float.parseFloat(video.getMinimalPrice());

                // Items whose universe id equals lbplay, ignoring case, show the watch label
                // whatever their price, though the price must still parse above.
                if (video.getUniverseId() != null && video.getUniverseId().equalsIgnoreCase("lbplay")) {
                    ViewGroup.MarginLayoutParams margins = ((ViewGroup.MarginLayoutParams) holder.priceView.getLayoutParams());
                    margins.setMargins(0, 0, 0, 0);
                    holder.priceView.setLayoutParams(margins);
                    holder.priceView.setText(R.string.watch);
                    holder.fromView.setVisibility(View.GONE);
                } else if (price == 0f) {
                    ViewGroup.MarginLayoutParams margins = ((ViewGroup.MarginLayoutParams) holder.priceView.getLayoutParams());
                    margins.setMargins(0, 0, 0, 0);
                    holder.priceView.setLayoutParams(margins);
                    holder.priceView.setText(R.string.price_free);
                    holder.fromView.setVisibility(View.GONE);
                } else {
                    // Any other price gets 5-pixel side margins and the from label, and fills the
                    // price string's format argument with the parsed value.
                    ViewGroup.MarginLayoutParams margins = ((ViewGroup.MarginLayoutParams) holder.priceView.getLayoutParams());
                    margins.setMargins(5, 0, 5, 0);
                    holder.priceView.setLayoutParams(margins);

                    holder.fromView.setVisibility(View.VISIBLE);
                    holder.priceView.setText(String.format(context.getString(R.string.price),price));
                }
            } else {
                // Margins are set in every branch, because a recycled row keeps the margins its
                // last item set.
                ViewGroup.MarginLayoutParams margins = ((ViewGroup.MarginLayoutParams) holder.priceView.getLayoutParams());
                margins.setMargins(0, 0, 0, 0);
                holder.priceView.setLayoutParams(margins);
                holder.priceView.setText("");
                holder.fromView.setVisibility(View.GONE);
            }

            // Joins the date and countries, then the language version, then the duration. The
            // first two joins pass -1 instead of a string resource; only the duration is given the
            // minutes resource.
            String extra = TextJoiner.joinValues(TextJoiner.joinValues(TextJoiner.joinValues(video.getProductionDate(),
                    video.getProductionCountries(),-1, context),
                video.getVideoLanguageVersion(),-1, context), video.getDuration(),R.string.minutes, context);

            // A null join result clears the line, so a recycled row shows no old text.
            if (extra != null) {
                holder.extraView.setText(extra);
            } else {
                holder.extraView.setText("");
            }
            // A new listener on each bind ties the box to the video shown now, not to the one
            // first bound to this row.
            holder.checkBox.setOnClickListener(new VideoCheckClickListener2(this, video));
            // The checked state is restored from the selection on every bind, because a recycled
            // box keeps its old state.
            if (selectedItems != null && selectedItems.contains(video)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.csaView.getDrawable().setLevel(video.getRank());
            holder.csaView.setVisibility(video.getRank() != 1 ? View.VISIBLE : View.GONE);

            ImageLoader.load(video.getCoverUrl(), holder.coverView,
                    new Key[0]);
        }
        // Visibility is applied even when the item is null.
        if (checkable) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        return convertView;
    }
}
