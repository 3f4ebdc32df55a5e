/*
 * Binds episode items to list rows that show a title, a synopsis, a rating badge and a price line.
 * getView inflates the row layout only when no view is recycled, and keeps its child views in an
 * EpisodeHolder stored as the view's tag, so a reused row reads them back instead of searching the
 * layout again. For a non-null item, the badge level and visibility follow the item's rank. The
 * price line shows either a starting price or a watch label, chosen from the parsed minimal price
 * and from whether the offer registry matches the item.
 */
package com.orange.vode.fr.vode.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toolbox.adapters.ItemListAdapter;
import com.android.toolbox.callbacks.ItemCallback;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.image.OfferRegistry;
import com.orange.vode.fr.vode.model.VodItem;

public class EpisodeAdapter extends ItemListAdapter{

    /**
     * Used to inflate row layouts and to read the price strings.
     */
    private Context context;
    private ItemCallback listener;

    public EpisodeAdapter(Context context, ItemCallback itemCallback) {
        super();
        this.context = context;
        this.listener = itemCallback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpisodeHolder holder = null;
        // With no recycled view, the row is inflated and one holder is created for it; the tag
        // then carries that holder through every later reuse of the view.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.list_episode_item, null);
            holder = new EpisodeHolder(this);

            holder.titleView = (TextView) convertView.findViewById(R.id.episode_title);
            holder.priceView = (TextView) convertView.findViewById(R.id.episode_price_txt);
            holder.summaryView = (TextView) convertView.findViewById(R.id.episode_item_summary_txt);
            holder.csaView = ((ImageView) convertView.findViewById(R.id.video_csa));

            convertView.setTag(holder);
        } else {
            holder = (EpisodeHolder) convertView.getTag();
        }
        VodItem item = (VodItem) itemAt(position);
        if (item != null) {
            holder.titleView.setText(item.getDisplayName());
            // The summary view is checked for null, so a row layout without a summary field still
            // binds.
            if(holder.summaryView !=null)
                holder.summaryView.setText(item.getSynopsis());
        }
        // A null item returns the row after this point, so a recycled row keeps the badge and
        // price it showed for its previous item.
        if (item == null) {
            return convertView;
        }
        if (holder.csaView != null) {
            // The drawable level picks the badge image from the rank; rank 1 hides the badge and
            // any other rank shows it.
            holder.csaView.getDrawable().setLevel(item.getRank());
            holder.csaView.setVisibility(item.getRank() != 1 ? View.VISIBLE : View.GONE);
        }
        // The minimal price is text and must parse as a float, e.g. "4.99" gives 4.99f; null or
        // non-numeric text throws here.
        float price = Float.parseFloat(item.getMinimalPrice());
        if (holder.priceView != null){
            // A starting price shows only when the price is above zero and the registry finds no
            // matching offer, e.g. 4.99 with no offer fills starting_at with "4.99 €"; a zero
            // price or a matched offer shows the watch label.
            if(price > 0 && OfferRegistry.getInstance().findMatchingOffer(item) == null){
                holder.priceView.setText(context.getString(R.string.starting_at, price + " €"));
            }else {
                holder.priceView.setText(context.getString(R.string.watch));
            }
        }

        return convertView;
    }
}
