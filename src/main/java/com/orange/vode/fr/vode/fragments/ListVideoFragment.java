/*
 * Shows a category's articles and reloads them in the order the sort dialog sets. newInstance
 * passes the category both as an object and as its key. After the fragment is recreated only the
 * key is left, so onCreate looks the category up in CatalogCache. onActivityCreated titles the
 * action bar and starts the first load, and each dismissal of the sort dialog starts another with
 * the current filter.
 */
package com.orange.vode.fr.vode.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.activity.MainActivity;
import com.orange.vode.fr.vode.adapters.VideoGridAdapter;
import com.orange.vode.fr.vode.async.CatalogCache;
import com.orange.vode.fr.vode.listeners.ItemEventListener;
import com.orange.vode.fr.vode.model.Content;
import com.orange.vode.fr.vode.model.VodItem;

import java.util.List;

/**
 * A category's articles in a grid; tapping one opens its sheet (a season's sheet for a season).
 * filter is the mode of the category load (0: the category's own list), chosen in the sort dialog
 * (SpinnerClickListener); the list is loaded again in that order once the dialog closes.
 */
public class ListVideoFragment extends Fragment implements ItemEventListener, View.OnClickListener,
        DialogInterface.OnDismissListener {

    public static final String TAG = ListVideoFragment.class.getSimpleName();

    int filter = 0;
    boolean loading;
    boolean loadedOnce;
    View loadingView;
    VideoGridAdapter adapter;
    private ListView gridView;
    private Content category;
    private String universe;

    public static ListVideoFragment newInstance(Content category, String universe) {
        ListVideoFragment fragment = new ListVideoFragment();
        Bundle args = new Bundle();
        args.putString("categoryId", category.getKey());
        args.putString("universe", universe);
        fragment.setArguments(args);
        // Kept directly so a fresh fragment needs no cache lookup; this field is lost when the
        // system recreates the fragment, while the key in the arguments is kept.
        fragment.category = category;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        universe = getArguments().getString("universe");
        // Only null after recreation; the lookup can still give null, and then onActivityCreated
        // neither titles nor loads.
        if (category == null) {
            category = CatalogCache.getInstance().getCategory(getArguments().getString("categoryId"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_fragment_list_video, container, false);
        loadingView = view.findViewById(R.id.loading);
        gridView = (ListView) view.findViewById(R.id.videos_listview);
        adapter = new VideoGridAdapter(getActivity());
        adapter.setColumnCount(getResources().getInteger(R.integer.mozaic_grid_colums));
        adapter.setItemListener(this);
        gridView.setAdapter(adapter);
        view.findViewById(R.id.browse_sort).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (category != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(category.getTitle());
            load();
        }
    }

    private void load() {
        // loading goes true and the loading view shows before the request, which runs with the
        // current filter.
        if (category != null) {
            loading = true;
            loadingView.setVisibility(View.VISIBLE);
            CatalogCache.getInstance().loadCategoryArticles(getActivity(), category.getKey(), new VideoListCallback(this),
                    filter, false);
        }
    }

    /** The sort button: the orders of R.array.browse_sort_orders. */
    @Override
    public void onClick(View view) {
        // SpinnerClickListener handles the chosen order; the reload itself comes from onDismiss.
        new AlertDialog.Builder(getActivity()).setItems(R.array.browse_sort_orders, new SpinnerClickListener(this))
                .setOnDismissListener(this).show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dismissal after the fragment was removed would have no activity to load into. Any
        // dismissal reloads, even one with no order chosen, so the list is then fetched again with
        // the unchanged filter.
        if (isAdded()) {
            load();
        }
    }

    /**
     * Shows the videos; unless keepPosition, the grid goes back to its top.
     */
    void displayVideos(List videos, boolean keepPosition) {
        loadingView.setVisibility(View.GONE);
        adapter.setVideos(videos);
        // keepPosition false scrolls back to the first row, so a new sort order is shown from its
        // start.
        if (!keepPosition) {
            gridView.setSelection(0);
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        VodItem item = adapter.getVideo(position);
        if (item != null && isAdded()) {
            // Entries whose source id is SEASON, in any case, open the season sheet; all other
            // articles open the article sheet.
            if ("SEASON".equalsIgnoreCase(item.getSourceId())) {
                ((MainActivity) getActivity()).showSeasonByArticle(item);
            } else {
                ((MainActivity) getActivity()).showVideoByArticle(item);
            }
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position, long id) {
        // Not consumed, so a long press does nothing here.
        return false;
    }
}
