/*
 * Lists catalog sections as rows, each with a title, an order suffix, a display-all label and a
 * horizontal gallery of at most twelve offers. getView inflates or reuses a row, with its views
 * kept in a SectionHolder tag. It then binds the section's offers at once, or, if the section has
 * none yet, shows a loading view and asks the catalog cache for them. The request passes a
 * SectionLoadCallback whose onListFailed binds the returned list. The adapter also listens to list
 * scrolling, and when a scroll ends it posts message 0 so that RefreshHandler redraws the rows.
 */
package com.orange.vode.fr.vode.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.toolbox.Logger;
import com.android.toolbox.adapters.ItemListAdapter;
import com.android.toolbox.callbacks.ItemCallback;
import com.android.toolbox.callbacks.PositionClickListener;
import com.android.toolbox.views.CheckableRelativeLayout;
import com.android.toolbox.views.HorzListView;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.async.CatalogCache;
import com.orange.vode.fr.vode.listeners.ItemSelectionListener;
import com.orange.vode.fr.vode.model.Content;

import java.util.List;

public class SectionAdapter extends ItemListAdapter implements AbsListView.OnScrollListener {
    static final String TAG = SectionAdapter.class.getSimpleName();
    /**
     * True while a fling or touch scroll is in progress; cleared when the scroll stops.
     */
    private boolean scrolling = false;
    /**
     * Passed to every gallery adapter created for a row.
     */
    private boolean selectable;
    private LayoutInflater inflater = null;
    /**
     * Package-private so the long-click listener can build its toast with it.
     */
    Context context = null;
    // fonts
    private Typeface regularFont, lightFont;
    // Observer listening to this adapter events
    ItemSelectionListener itemListener = null;
    /**
     * Receives clicks on a whole section row through PositionClickListener; when it is null, rows
     * get no click listener.
     */
    private ItemCallback itemCallback = null;

    public SectionAdapter(final Context context, final ItemCallback itemCallback) {
        super();

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.itemCallback = itemCallback;

        loadFonts();
    }

    private void loadFonts() {
        regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    }

    public void setItemListener(final ItemSelectionListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * One listener instance is shared by the galleries of all rows.
     */
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
    // Refreshes the list once scrolling has stopped
    private Handler refreshHandler = new RefreshHandler(this);

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Shows the section's gallery with its first offers, picks banner mode from the section's
     * banner type, and fills the title and order suffix. It expects the row's gallery to hold a
     * BannerMosaicAdapter, which getView sets.
     */
    final void bindSection(final List offers, final SectionHolder sectionHolder, final Content section) {
        if (section.getTitle().equalsIgnoreCase("sélections"))
            Logger.verbose("TRACKCAT", "TRACKCAT - banner ? " + section.getBannerType());
        // trim the items
        int endIndex = offers.size() < 12 ? offers.size() : 12;
        final BannerMosaicAdapter adapter = ((BannerMosaicAdapter) (sectionHolder.galleryView.getAdapter()));
        // Banner mode applies only when the type equals BANNER_1 exactly; a null type means no
        // banner.
        adapter.setBanner(section != null &&
                section.getBannerType() != null &&
                section.getBannerType().compareTo("BANNER_1") == 0);
        sectionHolder.galleryView.setVisibility(View.VISIBLE);
        sectionHolder.loadingView.setVisibility(View.GONE);
        adapter.setItems(offers.subList(0, endIndex));
        sectionHolder.section = section;
        // Setup Cover SectionHolder
        final String title = section.getTitle();
        sectionHolder.titleView.setText(title);


        // A non-zero order appears in parentheses after the title, e.g. order 3 gives " (3)"; zero
        // clears the suffix so a recycled row drops its old text.
        if (section != null && section.getOrder() != 0) {
            String n = " (" + section.getOrder() + ")";
            sectionHolder.countView.setText(n);
        } else {
            sectionHolder.countView.setText("");
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        SectionHolder sectionHolder = null;
        View row = convertView;
        if (row == null) {
            // Init the views
            sectionHolder = new SectionHolder(this);
            row = inflater.inflate(R.layout.item_home_section, parent, false);
            sectionHolder.container = (CheckableRelativeLayout) row.findViewById(R.id.category_line);
            sectionHolder.titleView = ((TextView) row.findViewById(R.id.button_section_home));
            sectionHolder.titleView.setTypeface(lightFont);
            // The title is limited to the screen width minus 130 density-independent pixels, e.g.
            // a 1080-pixel screen at density 3 gives 1080 - 390 = 690 pixels.
            float scale = context.getResources().getDisplayMetrics().density;
            int width = context.getResources().getDisplayMetrics().widthPixels;
            float delta = scale * 130;
            sectionHolder.titleView.setMaxWidth((int) (width - delta));
            sectionHolder.countView = ((TextView) row.findViewById(R.id.button_section_home_number));
            sectionHolder.countView.setTypeface(lightFont);
            sectionHolder.moreView = (TextView) row.findViewById(R.id.button_section_more);
            sectionHolder.moreView.setTypeface(regularFont);
            sectionHolder.moreView.setText(context.getResources().getString(R.string.display_all));
            sectionHolder.loadingView = (LinearLayout) row.findViewById(R.id.loading);
            sectionHolder.galleryView = ((HorzListView) row.findViewById(R.id.gallery_section_home));
            sectionHolder.galleryView.setBehaviorEnabled(false);
            // List the galleryView item using the generic cover loader mechanism.
            sectionHolder.galleryView.setOnItemClickListener(itemClickListener);
            sectionHolder.galleryView.setAdapter(new BannerMosaicAdapter(context, isSelectable()));
            sectionHolder.galleryView.setOnItemLongClickListener(new ItemLongClickListener(this));
            if (itemCallback != null) {
                sectionHolder.container.setOnClickListener(new PositionClickListener(itemCallback, position));
            }
            row.setTag(sectionHolder);
        } else {
            sectionHolder = (SectionHolder) row.getTag();
        }

        Content section = (Content) itemAt(position);
        // reset the gallery when the row now shows another section
        if (sectionHolder.section == null || sectionHolder.section != section) {
            sectionHolder.galleryView.setAdapter(new BannerMosaicAdapter(context, isSelectable()));
        }
        sectionHolder.section = section;
        // Absent or empty offers start a load, and the gallery stays hidden until the callback
        // binds the list.
        if (section.getOffers() == null || section.getOffers().size() == 0) {
            // Load the section Articles
            sectionHolder.galleryView.setVisibility(View.GONE);
            sectionHolder.loadingView.setVisibility(View.VISIBLE);
            // The callback keeps this holder and this section, so the loaded offers are bound to
            // this row.
            CatalogCache.getInstance().loadCachedArticles(context, section.getKey(), new SectionLoadCallback(this, sectionHolder, section));

        } else {
            // Setup the Cover SectionHolder
            bindSection(section.getOffers(), sectionHolder, section);
        }
        // The listener is replaced on every bind, because a recycled row may now stand at another
        // position.
        if (itemCallback != null) {
            sectionHolder.container.setOnClickListener(new PositionClickListener(itemCallback, position));
        }
        return row;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // Touch and fling states mark a scroll in progress; any other state ends it and posts a
        // single refresh.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrolling = true;
                break;
            default:
                if (scrolling) {
                    // The refresh goes through the handler, so notifyDataSetChanged runs later on
                    // the handler's thread, after this callback has returned.
                    refreshHandler.sendEmptyMessage(0);
                    scrolling = false;
                }
        }
    }

    /**
     * Required by the scroll listener interface; scroll positions during a scroll are not used.
     */
    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                         final int totalItemCount) {
    }
}
