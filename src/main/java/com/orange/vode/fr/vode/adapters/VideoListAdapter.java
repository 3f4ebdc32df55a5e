/*
 * Binds VodItem entries into list rows with a cover, titles, a built extra line, a price and a
 * selection checkbox. getView inflates a row only when none is recycled, caches its views in a
 * VideoViewHolder, fills every field, resets margins and visibilities for the price in every
 * branch since rows are reused, and ticks the checkbox from the inherited selection list.
 * VideoCheckClickListener changes that same list when a checkbox is clicked.
 */
package com.orange.vode.fr.vode.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toolbox.ImageLoader;
import com.android.toolbox.adapter.SelectableListAdapter;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.model.VodItem;
import com.orange.vode.fr.vode.utils.TextJoiner;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends SelectableListAdapter
{
    Context context;

    // Whether the selection checkboxes are shown
    boolean showCheckboxes = false;

    public VideoListAdapter(Context context)
    {
        super();

        this.context = context;
        // The selection starts as an empty list, so contains checks in getView work before any
        // setCheckedItems call.
        this.selectedItems = new ArrayList<VodItem>();
    }

    public void setShowCheckboxes(boolean show)
    {
        // Takes effect on the next bind, as getView reads it for every row.
        this.showCheckboxes = show;
    }

    /**
     * Replaces the selection (the ticked rows), e.g. with an empty list after a deletion.
     */
    public void setCheckedItems(List checkedItems)
    {
        // The given list is kept by reference, not copied, so the caller and the adapter then
        // share it; the redraw afterwards updates every ticked box.
        this.selectedItems = checkedItems;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        VideoViewHolder holder;
        if (convertView == null)
        {
            // Inflated with a null parent, so the layout's root layout parameters are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_video_list_item, null);
            holder = new VideoViewHolder(this);
            holder.cover = (ImageView) convertView.findViewById(R.id.video_cover);
            holder.title = (TextView) convertView.findViewById(R.id.video_title1);
            holder.subtitle = (TextView) convertView.findViewById(R.id.video_title2);
            holder.extraTitle = (TextView) convertView.findViewById(R.id.video_extra_title1);
            holder.price = (TextView) convertView.findViewById(R.id.video_price);
            holder.summary = (TextView) convertView.findViewById(R.id.video_summary_txt);
            holder.csaIcon = (ImageView) convertView.findViewById(R.id.video_csa);
            holder.fromText = (TextView) convertView.findViewById(R.id.video_from);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.video_checked);

            convertView.setTag(holder);
        }
        else
        {
            holder = (VideoViewHolder) convertView.getTag();
        }

        // Show the default cover until the real one is loaded
        ImageLoader.showPlaceholder(R.drawable.default_cover, holder.cover);

        VodItem item = (VodItem) getItemAt(position);
        if (item != null)
        {
            // A null display name leaves the title unchanged.
            if (item.getDisplayName() != null)
            {
                holder.title.setText(item.getDisplayName());
            }

            holder.subtitle.setText(item.getTitle2());

            // Some layouts may lack the summary view, in which case the lookup returned null and
            // the synopsis is skipped.
            if (holder.summary != null)
            {
                holder.summary.setText(item.getSynopsis());
            }

            // Extra title
            String productionDate = item.getProductionDate();
            // Only the first country is shown: "France,Belgium" yields "France", and a value with
            // no comma is used whole.
            String country = item.getProductionCountries().split(",")[0];
            // The extra line is built by joining two values at a time: date with country, then
            // that result with subtitle, duration and language version in turn.
            String extraTitle = TextJoiner.joinValues(productionDate, country, -1, context);
            extraTitle = TextJoiner.joinValues(extraTitle, item.getSubtitle(), -1, context);
            extraTitle = TextJoiner.joinValues(extraTitle, item.getDuration(), -1, context);
            extraTitle = TextJoiner.joinValues(extraTitle, item.getVideoLanguageVersion(), -1, context);

            holder.extraTitle.setText(extraTitle);

            // set Price
            if (item.getMinimalPrice() != null)
            {
                // The minimal price arrives as text and is parsed to a float; a value that is not
                // a number makes parseFloat throw.
                float price = Float.parseFloat(item.getMinimalPrice());

                // Check if LBPLAY
                if (item.getUniverseId() != null && item.getUniverseId().equalsIgnoreCase("lbplay"))
                {

                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.price.getLayoutParams();
                    marginParams.setMargins(0, 0, 0, 0);
                    holder.price.setLayoutParams(marginParams);

                    holder.price.setText(R.string.watch);
                    holder.fromText.setVisibility(View.GONE);
                }
                else
                {

                    // Check if free
                    if (price == 0)
                    {
                        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.price.getLayoutParams();
                        marginParams.setMargins(0, 0, 0, 0);
                        holder.price.setLayoutParams(marginParams);

                        holder.price.setText(R.string.price_free);
                        holder.fromText.setVisibility(View.GONE);
                    }
                    else
                    {

                        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.price.getLayoutParams();
                        // A paid price gets 5 px margins on its left and right and the "from"
                        // text; for "4.99" the float 4.99 is formatted through the price string
                        // resource.
                        marginParams.setMargins(5, 0, 5, 0);
                        holder.price.setLayoutParams(marginParams);

                        holder.fromText.setVisibility(View.VISIBLE);
                        holder.price.setText(String.format(context.getString(R.string.price), price));
                    }
                }
            }
            else
            {
                // Without a minimal price the text is cleared and the margins reset, so a recycled
                // row shows no leftover price.
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.price.getLayoutParams();
                marginParams.setMargins(0, 0, 0, 0);
                holder.price.setLayoutParams(marginParams);

                holder.price.setText("");
                holder.fromText.setVisibility(View.GONE);
            }

            // The tag ties the checkbox to this row's item, which the click listener reads to know
            // what to toggle.
            holder.checkBox.setTag(item);
            holder.checkBox.setOnClickListener(new VideoCheckClickListener(this));
            // The checked state is set in both directions because a recycled checkbox may still be
            // ticked from its previous item.
            if (selectedItems != null && selectedItems.contains(item))
            {
                holder.checkBox.setChecked(true);
            }
            else
            {
                holder.checkBox.setChecked(false);
            }

            holder.csaIcon.getDrawable().setLevel(item.getRank());
            holder.csaIcon.setVisibility((item.getRank() == 1) ? View.GONE : View.VISIBLE);

            // Load the thumbnail
            ImageLoader.load(item.getCoverUrl(), holder.cover);
        }

        // Visibility is applied even when the item is null, so the checkbox always follows the
        // current showCheckboxes setting.
        if (showCheckboxes)
        {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.checkBox.setVisibility(View.GONE);
        }

        return convertView;
    }

}
