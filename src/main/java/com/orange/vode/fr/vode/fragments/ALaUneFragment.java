/*
 * Builds a universe's catalog tab from two independent loads: level-one categories fill the
 * section list, and, when the herozone argument is set, herozone articles fill the pager. Results
 * arriving after the fragment is detached are dropped through the isAdded checks. Clicks come back
 * through two routes: logPosition handles section headers and hero pages, and onItemSelected
 * handles gallery articles, and both hand the navigation to MainActivity.
 */
package com.orange.vode.fr.vode.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.toolbox.listener.ItemClickListener;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.activity.MainActivity;
import com.orange.vode.fr.vode.adapters.HeroPagerAdapter;
import com.orange.vode.fr.vode.adapters.SectionAdapter;
import com.orange.vode.fr.vode.async.CatalogCache;
import com.orange.vode.fr.vode.async.CategoriesCallback;
import com.orange.vode.fr.vode.async.ListCallback;
import com.orange.vode.fr.vode.listeners.ItemSelectionListener;
import com.orange.vode.fr.vode.model.Content;
import com.orange.vode.fr.vode.model.VodItem;

import java.util.List;

/**
 * The catalog tab ("à la une") of a universe: its hero zone above one row per level-one
 * category, each with a gallery of the category's highlighted articles. Tapping an article opens
 * its sheet, a row's header its whole category, a hero item what it stands for.
 */
public class ALaUneFragment extends Fragment implements CategoriesCallback, ListCallback, ItemSelectionListener,
        ItemClickListener {

    /**
     * Read from the arguments in onCreate and passed to each load and each navigation.
     */
    private String universe;
    private SectionAdapter sectionAdapter;
    private HeroPagerAdapter heroAdapter;
    private ViewPager heroPager;
    private View loadingView;
    /**
     * The last hero list received; logPosition resolves hero positions against it.
     */
    private List heroItems;

    /**
     * @param universe the catalog universe ("vod")
     * @param withHeroZone whether the universe's hero zone shows above the sections
     */
    public static ALaUneFragment newInstance(String universe, boolean withHeroZone) {
        // Arguments are required, since onCreate and onActivityCreated read them without a null
        // check.
        ALaUneFragment fragment = new ALaUneFragment();
        Bundle args = new Bundle();
        args.putString("universe", universe);
        args.putBoolean("herozone", withHeroZone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        universe = getArguments().getString("universe");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_fragment_alaune, container, false);
        loadingView = view.findViewById(R.id.loading);
        ListView sectionsView = (ListView) view.findViewById(R.id.alaune_sections);
        sectionAdapter = new SectionAdapter(getActivity(), this);
        sectionAdapter.setItemListener(this);
        sectionsView.setAdapter(sectionAdapter);
        // The adapter also acts as the list's scroll listener.
        sectionsView.setOnScrollListener(sectionAdapter);
        heroPager = (ViewPager) view.findViewById(R.id.alaune_hero);
        heroAdapter = new HeroPagerAdapter(getActivity(), false, this);
        heroPager.setAdapter(heroAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both loads report back to this fragment as their callback.
        CatalogCache.getInstance().loadLevelOneCategories(universe, this);
        // Without the flag the hero list is never loaded, and heroItems stays null.
        if (getArguments().getBoolean("herozone")) {
            CatalogCache.getInstance().loadHerozoneArticles(getActivity(), universe, this);
        }
    }

    @Override
    public void onListCategories(List categories, String parent) {
        // A result that lands after detach is dropped, because the views and host may be gone.
        if (isAdded()) {
            loadingView.setVisibility(View.GONE);
            // The parent argument is ignored, because only level-one categories are requested.
            sectionAdapter.setItems(categories);
            sectionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(String error) {
        if (isAdded()) {
            loadingView.setVisibility(View.GONE);
            // A null or empty message only hides the spinner, with no warning shown.
            if (error != null && error.length() > 0) {
                ((MainActivity) getActivity()).showWarning(error);
            }
        }
    }

    @Override
    public void onListLoaded(List items, boolean complete) {
        // A null list is ignored and keeps the previous hero items.
        if (isAdded() && items != null) {
            heroItems = items;
            heroAdapter.setItems(items);
            // An empty list hides the pager, so the sections move up. The complete flag is not
            // used.
            heroPager.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onError(String error) {
        // Without a hero zone the sections alone are shown.
    }

    /** A section's header: its whole category. */
    @Override
    public void logPosition(View view, int position) {
        MainActivity activity = (MainActivity) getActivity();
        // Clicks after detach are ignored.
        if (activity == null) {
            return;
        }
        // The category_line view id marks a section header; any other view is taken as a hero
        // page.
        if (view.getId() == R.id.category_line) {
            activity.showCategory((Content) sectionAdapter.itemAt(position), universe);
        } else if (heroItems != null && position < heroItems.size()) {
            activity.openHerozoneArticle((VodItem) heroItems.get(position), universe);
        }
    }

    /** An article of a section's gallery: its sheet. */
    @Override
    public void onItemSelected(String contentId, String contentType) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // The type check ignores case, so "season" opens the season sheet. Any other type,
            // including null, is opened as a video by its external id.
            if ("SEASON".equalsIgnoreCase(contentType)) {
                // The current static VIDEO_SOURCE is passed unchanged.
                activity.showSeason(contentId, MainActivity.VIDEO_SOURCE);
            } else {
                activity.showVideoByExtId(contentId, MainActivity.VIDEO_SOURCE);
            }
        }
    }
}
