/*
 * Builds the pages of a view pager from VodItem entries, one page per position. instantiateItem
 * inflates a page, adds it to the container, sizes the image on tablets, fills the title, synopsis
 * and play button, and picks an image address from a chain of item fields. Clicks on the play
 * button, image and text area are routed to the shared ItemClickListener with the page position
 * attached.
 */
package com.orange.vode.fr.vode.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.toolbox.ImageLoader;
import com.android.toolbox.Logger;
import com.android.toolbox.adapter.ItemPagerAdapter;
import com.android.toolbox.listener.ItemClickListener;
import com.android.toolbox.listener.PositionClickListener;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.VODE;
import com.orange.vode.fr.vode.activity.MainActivity;
import com.orange.vode.fr.vode.model.VodItem;

public class HeroPagerAdapter extends ItemPagerAdapter
{
    private static final String TAG = HeroPagerAdapter.class.getSimpleName();
    private LayoutInflater inflater = null;
    /**
     * May be null; every place that attaches a click handler checks it first, so a null listener
     * leaves the page without click handling.
     */
    private ItemClickListener clickListener;

    private Context context;

    /**
     * When true, the page image is switched to a software layer on API 11 and above; when false
     * its layer type is left unchanged.
     */
    private boolean useHardwareLayer;

    public HeroPagerAdapter(Context context, boolean useHardwareLayer, ItemClickListener listener)
    {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.useHardwareLayer = useHardwareLayer;
        this.clickListener = listener;
    }

    /**
     * Instantiate the zone Hero item into the Pager
     */
    @SuppressLint("NewApi")
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {

        View child = inflater.inflate(R.layout.item_zone_hero, null);
        // The page is added to the container before binding, and the same view is returned as the
        // page key.
        container.addView(child);

        TextView title = (TextView) child.findViewById(R.id.txt_title);
        TextView desc = (TextView) child.findViewById(R.id.txt_desc);
        ImageView image = (ImageView) child.findViewById(R.id.img_thumb);
        ImageView imagePlay = (ImageView) child.findViewById(R.id.img_play);
        ImageView imageCSA = (ImageView) child.findViewById(R.id.video_csa);
        ImageView imageOverlay = (ImageView) child.findViewById(R.id.img_overlay);
        ViewGroup textLayout = (ViewGroup) child.findViewById(R.id.layout_texte);

        // Make sure all HeroPager item has the same height
        if (VODE.isTablet(context))
        {

            DisplayMetrics dm = new DisplayMetrics();
            ((MainActivity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Three images fit across the screen with four margins around them: a 1280 px wide
            // display with a 16 px margin gives (1280 - 64) / 3 = 405 px.
            int width = (dm.widthPixels
                    - 4 * ((MainActivity) this.context).getResources().getDimensionPixelSize(R.dimen.lists_margin))
                    / 3;

            // A 16:9 height from that width, with integer division: 405 * 9 / 16 = 227 px.
            int height = width * 9 / 16;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
            params.width = width;
            params.height = height;
            image.setLayoutParams(params);
            // The overlay shares the same params object, so it always matches the image size.
            imageOverlay.setLayoutParams(params);
        }

        // Reads from the items list held by the parent class; the position must be inside that
        // list.
        VodItem item = (VodItem) items.get(position);
        // A null entry is only logged; the page is still returned, showing the layout's default
        // content with no click handlers.
        if (item == null)
        {
            Logger.error(TAG, "instantiateItem | oups item is null");
        }
        else
        {

            // Show or hide the PLAY button
            if (item.getTrailerId(context) != null)
            {
                imagePlay.setVisibility(View.VISIBLE);
                if (clickListener != null)
                {
                    imagePlay.setOnClickListener(new PositionClickListener(clickListener, position));
                }
            }
            else
            {
                imagePlay.setVisibility(View.GONE);
            }

            // CSA
            imageCSA.getDrawable().setLevel(item.getRank());
            imageCSA.setVisibility((item.getRank() == 1) ? View.GONE : View.VISIBLE);

            // A null display name leaves the title with the layout's text; HTML markup in the name
            // is rendered and then flattened to plain text.
            if (item.getDisplayName() != null)
            {
                Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                title.setText(Html.fromHtml(item.getDisplayName()).toString());
                title.setTypeface(regularTypeface);
            }
            // An empty or null synopsis hides the description entirely instead of showing an empty
            // line.
            if (!TextUtils.isEmpty(item.getSynopsis()))
            {
                Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                desc.setText(Html.fromHtml(item.getSynopsis()).toString());
                desc.setTypeface(regularTypeface);
                desc.setVisibility(View.VISIBLE);
            }
            else
            {
                desc.setVisibility(View.GONE);
            }

            // Render the image in a software layer when requested
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && useHardwareLayer)
            {
                image.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // set default image
            ImageLoader.showPlaceholder(R.drawable.default_banner_1, image);

            // The first non-null address wins in this order: formatted info, marker, flag, badge,
            // label, cover. For example, with formatted info and marker null but flag set, the
            // flag is used even when badge and label also exist.
            String imageUrl = item.getFormattedInfo();
            if (imageUrl == null)
            {

                if (item.getMarker() != null)
                {
                    imageUrl = item.getMarker();
                }
                else if (item.getFlag() != null)
                {
                    imageUrl = item.getFlag();
                }
                else if (item.getBadge() != null)
                {
                    imageUrl = item.getBadge();
                }
                else if (item.getLabel() != null)
                {
                    imageUrl = item.getLabel();
                }
                else if (item.getCoverUrl() != null)
                {
                    imageUrl = item.getCoverUrl();
                }
            }

            // An empty formatted info string stops the fallback chain and skips loading, so the
            // placeholder remains.
            if (!TextUtils.isEmpty(imageUrl))
            {
                ImageLoader.loadDirect(imageUrl, image);
            }

            // Both the image and the text area report the same position, so tapping either opens
            // the same item.
            if (this.clickListener != null)
            {
                image.setOnClickListener(new PositionClickListener(clickListener, position));
            }
            if (this.clickListener != null)
            {
                textLayout.setOnClickListener(new PositionClickListener(clickListener, position));
            }
        }

        return child;
    }

}
