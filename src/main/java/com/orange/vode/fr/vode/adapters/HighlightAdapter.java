/*
 * Binds Asset items into list rows whose image source depends on a view type set from outside.
 * getView inflates and caches views in a HighlightViewHolder only for fresh rows, shows a
 * placeholder, fills texts, then chooses the image field by view type. The guide type shows the
 * default Content's marker image instead of the item's own image, hides all texts and turns off
 * clicks on the cover.
 */
package com.orange.vode.fr.vode.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toolbox.ImageLoader;
import com.android.toolbox.adapter.ItemListAdapter;
import com.android.toolbox.listener.ItemClickListener;
import com.android.toolbox.listener.PositionClickListener;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.model.Asset;
import com.orange.vode.fr.vode.model.Content;

public class HighlightAdapter extends ItemListAdapter
{
    Context context;
    /**
     * Used only in guide mode, where it must be non-null because its marker is read for every row.
     */
    Content defaultItem;

    /**
     * The recognised view types; any other value, including the initial 0, falls back to the
     * item's label image.
     */
    private static final int ROUND_PICT = 2;
    private static final int OPERATOR_PICT = 3;
    private static final int GUIDE_PICT = 4;

    /**
     * Read on every getView call, so changing it after rows are bound only affects rows bound
     * later.
     */
    private int viewType;


    /** Listener of the item click, can be NULL */
    private ItemClickListener clickListener;


    /**
     * 
     * @param c
     *            : Context
     * @param listener
     *            : click listener on an asset, can be null
     */
    public HighlightAdapter(Context c, Content defaultContent, ItemClickListener listener)
    {
        this.context = c;
        this.clickListener  = listener;
        defaultItem = defaultContent;
    }


    /**
     * Empties the inherited list in place when it exists; a null list is left as is.
     */
    public void clearItems()
    {
        if (this.items != null)
        {
            this.items.clear();
        }
    }
    /**
     * Set the display type of the view.
     * 
     * @param theViewType
     */
    public void setViewType(int theViewType)
    {
        this.viewType = theViewType;
    }


    /**
     * @return the viewType
     */
    public int getViewType()
    {
        return viewType;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        HighlightViewHolder holder = null;
        // Views are looked up and fonts applied only for fresh rows, then found again through the
        // tag on recycled rows.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.highlight_list_item, parent, false);
            holder = new HighlightViewHolder(this);
            holder.cover = (ImageView) convertView.findViewById(R.id.video_cover);
            holder.title = (TextView) convertView.findViewById(R.id.video_title);
            holder.category = (TextView) convertView.findViewById(R.id.video_category_text);
            holder.csaIcon = (ImageView) convertView.findViewById(R.id.video_csa);

            // Fonts
            Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
            holder.title.setTypeface(regularTypeface);
            regularTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Regular.ttf");
            holder.category.setTypeface(regularTypeface);

            convertView.setTag(holder);
        }
        else
        {
            holder = (HighlightViewHolder) convertView.getTag();
        }

        // Show the default cover until the real one is loaded
        this.context.getResources();
        // Set before the item lookup so a recycled row does not show the previous position's image
        // while the new one loads.
        ImageLoader.showPlaceholder(R.drawable.default_cover, holder.cover);


        Asset item = (Asset) getItemAt(position);

        if (item != null)
        {
            holder.title.setText(item.getDisplayName());
            // Texts are made visible again on each bind because a recycled row may have been
            // hidden by guide mode.
            holder.title.setVisibility(View.VISIBLE);
            holder.category.setVisibility(View.VISIBLE);

            // The rank is passed as the drawable level, so a level-aware drawable can pick its
            // image from it; rank 1 hides the icon.
            holder.csaIcon.getDrawable().setLevel(item.getRank());
            holder.csaIcon.setVisibility((item.getRank() == 1) ? View.GONE : View.VISIBLE);
            holder.category.setText(item.getSubtitle());
            String imageUrl = null;
            boolean defaultPict = false;
            switch (getViewType())
            {
                case ROUND_PICT:
                    imageUrl = item.getBadge();
                break;
                case OPERATOR_PICT:
                    imageUrl = item.getFlag();
                break;
                case GUIDE_PICT:
                    // The image comes from the default Content rather than from the item, so every
                    // row in this mode shows the same marker image.
                    imageUrl = defaultItem.getMarker();
                    // Hide the Text
                    holder.csaIcon.setVisibility(View.GONE);
                    holder.title.setVisibility(View.GONE);
                    holder.category.setVisibility(View.GONE);
                    defaultPict = true;
                break;
                default:
                    imageUrl = item.getLabel();
                break;
            }

            // The third flag is true only in guide mode; the fourth is always true.
            ImageLoader.load(imageUrl, holder.cover, defaultPict, true);

            // Guide rows explicitly drop the listener and clickability, since a recycled row may
            // still carry a handler from another mode.
            if (this.clickListener != null && getViewType() != GUIDE_PICT)
            {
                holder.cover.setOnClickListener(new PositionClickListener(clickListener, position));
            }
            else if (getViewType() == GUIDE_PICT)
            {
                holder.cover.setOnClickListener(null);
                holder.cover.setClickable(false);
            }
        }
        return convertView;
    }
}
