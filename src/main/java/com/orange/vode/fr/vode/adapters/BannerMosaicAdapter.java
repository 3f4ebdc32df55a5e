/*
 * Binds Asset items to rows of a grid in one of two display modes chosen by the banner flag.
 * getView inflates a row only when none is recycled, keeps its views in a BannerMosaicViewHolder
 * stored as the row's tag, then shows a placeholder before filling the texts and starting the
 * image load. The mode decides the placeholder drawable, the cover width and which Asset image
 * field is loaded. The row views are reused across positions, so each call resets the cover width
 * instead of trusting the recycled state.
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
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.model.Asset;

public class BannerMosaicAdapter extends ItemListAdapter
{
    Context context;
    /**
     * Read on every getView call, so a setBanner change applies only to rows bound after it, not
     * to rows already on screen.
     */
    boolean banner = true;
    boolean imagesEnabled = true;
    Typeface regularTypeface;
    Typeface lightTypeface;
    /**
     * Cover width as declared in the row layout, captured each time a fresh row is inflated and
     * before any banner-mode resize; mosaic mode writes it back so a recycled row widened by
     * banner mode returns to its layout width.
     */
    private int coverWidth;

    /**
     * Full constructor with context
     * 
     * @param c
     *            : Context
     * @param bannerDisplay
     *            : Boolean effective banner display
     * 
     */
    public BannerMosaicAdapter(Context c, boolean bannerDisplay)
    {
        this.context = c;
        this.banner = bannerDisplay;

        // Fonts
        regularTypeface = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Regular.ttf");
        // Both typefaces are created once per adapter and shared by every row, rather than once
        // per getView call.
        lightTypeface = Typeface.createFromAsset(c.getAssets(), "fonts/Roboto-Light.ttf");
    }

    /**
     * @param banner
     *            the banner to set
     */
    public void setBanner(boolean banner)
    {
        this.banner = banner;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        BannerMosaicViewHolder holder = null;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_video_mozaic_item_alaune, parent, false);
            holder = new BannerMosaicViewHolder(this);
            holder.cover = (ImageView) convertView.findViewById(R.id.video_cover);
            // Read here, straight after inflation, because later banner-mode binds overwrite this
            // row's width.
            coverWidth = holder.cover.getLayoutParams().width;
            holder.title = (TextView) convertView.findViewById(R.id.video_title);
            holder.title.setTypeface(regularTypeface);
            holder.category = (TextView) convertView.findViewById(R.id.video_category_text);
            holder.category.setTypeface(regularTypeface);
            holder.csaIcon = (ImageView) convertView.findViewById(R.id.video_csa);

            convertView.setTag(holder);
        }
        else
        {
            holder = (BannerMosaicViewHolder) convertView.getTag();
        }

        // Show the default image until the real one is loaded
        if (banner)
        {
            // Set before the item lookup so a recycled row never shows the previous position's
            // image while the new one loads.
            ImageLoader.showPlaceholder(R.drawable.default_banner_1, holder.cover);
        }
        else
        {
            ImageLoader.showPlaceholder(R.drawable.default_cover, holder.cover);
        }
        Asset item = (Asset) getItemAt(position);

        // When the item is null, the row keeps the placeholder but also keeps any title, category
        // and icon left from its previous position.
        if (item != null)
        {
            // The rank is passed as the drawable level, so a level-aware drawable can pick its
            // image from it; rank 1 hides the icon altogether.
            holder.csaIcon.getDrawable().setLevel(item.getRank());
            holder.csaIcon.setVisibility((item.getRank() == 1) ? View.GONE : View.VISIBLE);
            holder.title.setText(item.getDisplayName());
            holder.title.setVisibility(View.VISIBLE);
            holder.category.setText(item.getSubtitle());

            // Load the thumbnail
            if (banner)
            {
                ViewGroup.LayoutParams lParams = holder.cover.getLayoutParams();
                // Banner mode derives the width from the current height at a 1.7 ratio: a height
                // of 180 px gives (int)(1.7 * 180) = 306 px.
                lParams.width = (int) (1.7 * lParams.height);
                holder.cover.setLayoutParams(lParams);
                if (imagesEnabled)
                {
                    ImageLoader.load(item.getBadge(), holder.cover);
                }
            }
            else
            {
                ViewGroup.LayoutParams lParams = holder.cover.getLayoutParams();
                // Restoring the saved width is needed because recycled rows may carry a
                // banner-mode width from an earlier bind.
                lParams.width = coverWidth;
                holder.cover.setLayoutParams(lParams);
                // Load the thumbnail
                if (imagesEnabled)
                {
                    // Mosaic mode loads the label image with two extra true flags, while banner
                    // mode loads the badge image with the plain two-argument call.
                    ImageLoader.load(item.getLabel(), holder.cover, true, true);
                }
            }
        }
        return convertView;
    }
}
