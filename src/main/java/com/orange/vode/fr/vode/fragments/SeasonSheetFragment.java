/*
 * Shows a series season sheet. It reads the article for the mediaObjectId and catalogId arguments
 * from CatalogCache and fills the cover, title, summary, detail lines and an episode list. The
 * info and description blocks are moved out of the inflated layout into that list's headers.
 * onActivityCreated replaces the action bar title after saving it, and onDetach restores it.
 * onCreateView must run first, since onActivityCreated relies on the rootView and episodesListView
 * it stores. Tapping an episode opens it through MainActivity.showVideoByExtId.
 */
package com.orange.vode.fr.vode.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.toolbox.BackendType;
import com.android.toolbox.ImageLoader;
import com.android.toolbox.Logger;
import com.android.toolbox.adapters.ItemListAdapter;
import com.android.toolbox.listeners.TitleSizeListener;
import com.android.toolbox.views.SizeListenedTextView;
import com.android.toolbox.views.ViewPositionListener;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.VODE;
import com.orange.vode.fr.vode.activity.MainActivity;
import com.orange.vode.fr.vode.adapters.EpisodeAdapter;
import com.orange.vode.fr.vode.async.CatalogCache;
import com.orange.vode.fr.vode.model.VodItem;
import com.orange.vode.fr.vode.utils.TextJoiner;

import java.util.List;

public class SeasonSheetFragment extends AbstractFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        TitleSizeListener, ViewPositionListener
{
    private static final String TAG = SeasonSheetFragment.class.getSimpleName();
    private ListView episodesListView;
    private ItemListAdapter episodesAdapter;
    /**
     * Kept from onCreateView so onActivityCreated can find the blocks it moves into list headers.
     */
    private View rootView;

    private SizeListenedTextView titleView;
    /**
     * In new-TV mode onActivityCreated swaps this to R.id.video_title2_season, so
     * onTitleSizeChanged hides whichever subtitle view is current.
     */
    private TextView seasonTitleView;
    private TextView rentView;
    /**
     * Action bar title on entry; onDetach restores it, or sets the app's action-bar name when it
     * is null or empty.
     */
    private String previousTitle;


    /**
     * The two keys written here must match the ones onActivityCreated reads back from
     * getArguments.
     */
    public static DialogFragment newInstance(final String mediaObjectId, final String catalogId)
    {
        final Bundle arguments = new Bundle();
        arguments.putString("mediaObjectId", mediaObjectId);
        arguments.putString("catalogId", catalogId);
        final DialogFragment dialogFragment = new SeasonSheetFragment();
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    /**
     * Called by the SizeListenedTextView when its size changes, and reacts only when the id is the
     * title view's.
     */
    @Override
    public void onTitleSizeChanged(final int id)
    {
        if (id == this.titleView.getId())
        {
            Logger.verbose("title 1 : " + titleView.getLineCount());
            // A title that wraps to two or more lines hides the season subtitle; nothing in this
            // class shows it again.
            if (titleView.getLineCount() > 1)
            {
                if (this.seasonTitleView.getVisibility() != View.GONE)
                {
                    this.seasonTitleView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only logs; the collapse button reaches it through onClick.
     */
    public void onCollapseClick(final View view)
    {
        Logger.info(TAG, "collapse");
    }

    /**
     * EpisodeAdapter receives this fragment as its ViewPositionListener, so episode positions
     * arrive here and are logged.
     */
    @Override
    public void logPosition(final View view, int position)
    {
        Logger.debug("position:" + position);
        final int id = view.getId();
    }

    @Override
    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        final View view = this.getView();
        // The current title is cast to String and saved before being replaced with the series
        // sheet title.
        this.previousTitle = ((String) ((MainActivity) this.getActivity()).getSupportActionBar().getTitle());
        ((MainActivity) this.getActivity()).getSupportActionBar().setTitle(R.string.fiche_info_serie);
        // Each block is detached from its parent before addHeaderView, since a view that still has
        // a parent cannot be added elsewhere and would throw IllegalStateException. The info block
        // is added first, so it sits above the description.
        if (this.episodesListView != null)
        {
            // Move the info and description blocks into the list headers
            final ViewGroup articleInfosLayout = (ViewGroup) this.rootView.findViewById(R.id.layout_article_infos);
            if (articleInfosLayout != null)
            {
                ((ViewGroup) articleInfosLayout.getParent()).removeView((View) articleInfosLayout);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; list headers need
                // AbsListView.LayoutParams instead of the old parent's type.
                articleInfosLayout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
                this.episodesListView.addHeaderView((View) articleInfosLayout);
            }
            final ViewGroup descriptionLayout = (ViewGroup) this.rootView.findViewById(R.id.layout_video_description);
            if (descriptionLayout != null)
            {
                ((ViewGroup) descriptionLayout.getParent()).removeView((View) descriptionLayout);
                descriptionLayout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
                this.episodesListView.addHeaderView((View) descriptionLayout);
            }
        }
        ((ImageView) view.findViewById(R.id.video_quality)).setVisibility(View.GONE);
        final ImageView coverView = (ImageView) view.findViewById(R.id.video_cover);
        final ImageView csaView = (ImageView) view.findViewById(R.id.video_csa);
        final ImageView collapseButton = (ImageView) view.findViewById(R.id.video_collapse_btn);
        final TextView summaryView = (TextView) view.findViewById(R.id.video_summary_txt);
        this.titleView = (SizeListenedTextView) view.findViewById(R.id.video_title1);
        this.titleView.setOnSizeChangedListener((TitleSizeListener) this);
        this.seasonTitleView = (TextView) view.findViewById(R.id.video_title2);
        if (VODE.isNewTv(this.getActivity()))
        {
            this.seasonTitleView.setVisibility(View.GONE);
            this.seasonTitleView = (TextView) view.findViewById(R.id.video_title2_season);
        }
        this.rentView = (TextView) view.findViewById(R.id.video_rent);
        // The rent line is always hidden on this sheet.
        this.rentView.setVisibility(View.GONE);
        final TextView extraInfoView1 = (TextView) view.findViewById(R.id.video_title_extra1);
        final TextView extraInfoView2 = (TextView) view.findViewById(R.id.video_title_extra2);
        if (collapseButton != null)
        {
            collapseButton.setOnClickListener((View.OnClickListener) this);
        }
        // The parameter is reused for the arguments bundle, which must hold the keys set by
        // newInstance.
        bundle = this.getArguments();
        final String mediaObjectId = bundle.getString("mediaObjectId");
        final String catalogId = bundle.getString("catalogId");
        // Null when the cache has no such article; all article-driven views then keep their layout
        // defaults.
        final VodItem article = CatalogCache.getInstance().getArticle(mediaObjectId, catalogId);
        if (article != null)
        {
            // An empty BackendType array passes no backend types to the loader.
            ImageLoader.load(article.getCoverUrl(), coverView, new BackendType[0]);
            if (csaView != null)
            {
                // The image is chosen through the drawable's level, which is set to the article's
                // rank.
                csaView.getDrawable().setLevel(article.getRank());
            }
            if (summaryView != null)
            {
                summaryView.setText(article.getLongSummary());
                // In new-TV mode a null or empty long summary hides the view; otherwise the view
                // stays visible with empty text.
                if ((article.getLongSummary() == null || article.getLongSummary().isEmpty()) && VODE.isNewTv(this.getActivity()))
                {
                    summaryView.setVisibility(View.GONE);
                }
            }
            if (this.titleView != null)
            {
                this.titleView.setText(article.getDisplayName());
            }
            if (extraInfoView1 != null)
            {
                // Joins production date, first country and subtitle; the first country is the text
                // before the first comma, e.g. "France,Belgique" gives "France", and a string
                // without a comma is kept whole.
                final String details = TextJoiner.joinValues(TextJoiner.joinValues(article.getProductionDate(), article.getProductionCountries().split(",")[0], -1, this.getActivity()), article.getSubtitle(), -1, this.getActivity());
                if (VODE.isNewTv(this.getActivity()))
                {
                    // New-TV mode appends the duration, joined with the R.string.minutes resource.
                    extraInfoView1.setText(TextJoiner.joinValues(details, article.getDuration(), R.string.minutes, this.getActivity()));
                }
                else
                {
                    extraInfoView1.setText(details);
                }
            }
            // Episode details are filled only when the article already holds at least one episode,
            // and the language line reads only the first episode.
            if (article.getEpisodes().size() > 0)
            {
                if (extraInfoView2 != null)
                {
                    if (((VodItem) article.getEpisodes().get(0)).getVideoLanguageVersion() == null)
                    {
                        extraInfoView2.setVisibility(View.GONE);
                    }
                    else if (VODE.isNewTv(this.getActivity()))
                    {
                        // New-TV mode adds "HD" to the language text when the first episode is HD
                        // on set-top box.
                        if (((VodItem) article.getEpisodes().get(0)).isStbHd())
                        {
                            extraInfoView2.setText(TextJoiner.joinValues(((VodItem) article.getEpisodes().get(0)).getVideoLanguageVersion(), "HD", -1, this.getActivity()));
                        }
                        else
                        {
                            extraInfoView2.setText(((VodItem) article.getEpisodes().get(0)).getVideoLanguageVersion());
                        }
                    }
                    else
                    {
                        extraInfoView2.setText(((VodItem) article.getEpisodes().get(0)).getVideoLanguageVersion());
                    }
                }
                if (this.episodesListView != null)
                {
                    this.episodesListView.setOnItemClickListener((AdapterView.OnItemClickListener) this);
                    this.episodesAdapter = new EpisodeAdapter(this.getActivity(), (ViewPositionListener) this);
                    this.episodesListView.setAdapter(this.episodesAdapter);
                    // The article's episodes are replaced with the cache's list before the adapter
                    // is filled; the size check above used the list held before this call.
                    article.setEpisodes(CatalogCache.getInstance().getEpisodes(article));
                    this.episodesAdapter.setItems(article.getEpisodes());
                    // Find which device types the episodes are available on
                    boolean hasMobile = false;
                    boolean hasTablet = false;
                    boolean hasTv = false;
                    for (final VodItem vodItem : (List<VodItem>) article.getEpisodes())
                    {
                        if (vodItem.isSmartphoneHd() || vodItem.isSmartphoneSd())
                        {
                            hasMobile = true;
                        }
                        if (vodItem.isTabletHd() || vodItem.isTabletSd())
                        {
                            hasTablet = true;
                        }
                        if (vodItem.isStbHd() || vodItem.isStbSd())
                        {
                            hasTv = true;
                        }
                    }
                    // An icon keeps its layout visibility if any episode has that device in HD or
                    // SD. Only when none does is it made INVISIBLE, which keeps its space in the
                    // row.
                    if (!hasMobile)
                    {
                        view.findViewById(R.id.mobile_icon).setVisibility(View.INVISIBLE);
                    }
                    if (!hasTablet)
                    {
                        view.findViewById(R.id.tab_icon).setVisibility(View.INVISIBLE);
                    }
                    if (!hasTv)
                    {
                        view.findViewById(R.id.tv_icon).setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * The collapse button is the only view given this listener, so every click here goes to
     * onCollapseClick.
     */
    @Override
    public void onClick(final View view)
    {
        Logger.info(TAG, "click");
        this.onCollapseClick(view);
    }

    @Override
    public void onCreate(final Bundle bundle)
    {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        this.rootView = layoutInflater.inflate(R.layout.fragment_season_sheet, viewGroup, false);
        this.episodesListView = (ListView) this.rootView.findViewById(R.id.episodes_listview);
        ((AppCompatActivity) this.getActivity()).supportInvalidateOptionsMenu();
        ((MainActivity) this.getActivity()).getSupportActionBar().setNavigationMode(0);
        return this.rootView;
    }

    @Override
    public void onDetach()
    {
        // The title is restored before super.onDetach, while getActivity still returns the host.
        if (!TextUtils.isEmpty(this.previousTitle))
        {
            ((MainActivity) this.getActivity()).getSupportActionBar().setTitle(this.previousTitle);
        }
        else
        {
            ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle(R.string.app_name_actionbar);
        }
        super.onDetach();
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id)
    {
        // List positions include the header blocks, so their count is subtracted; with both
        // headers, a tap at position 2 reads entry 0. A tap on a header gives a negative index,
        // and only a non-null entry opens a video.
        final VodItem vodItem = (VodItem) this.episodesAdapter.getEntry(position - this.episodesListView.getHeaderViewsCount());
        if (vodItem != null)
        {
            ((MainActivity) this.getActivity()).showVideoByExtId(vodItem.getId(), vodItem.getPrimaryCatalogId());
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem)
    {
        boolean b = false;
        // Up (android.R.id.home) acts as back; every other item goes to the parent class.
        switch (menuItem.getItemId())
        {
            default:
                b = super.onOptionsItemSelected(menuItem);
                break;
            case android.R.id.home:
                this.getActivity().onBackPressed();
                b = true;
                break;
        }
        return b;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Guarded because menu callbacks can come while the fragment is not attached.
        if (this.isAdded())
        {
            ((MainActivity) this.getActivity()).updateMenuVisibility(false);
        }
    }

}
