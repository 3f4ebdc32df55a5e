package com.orange.vode.fr.vode.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.VODE;
import com.orange.vode.fr.vode.activity.MainActivity;
import com.orange.vode.fr.vode.adapters.VideoListAdapter;
import com.orange.vode.fr.vode.async.CatalogCache;
import com.orange.vode.fr.vode.listeners.TrashModeListener;
import com.orange.vode.fr.vode.model.VodItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites tab: the user's bookmarks. Tapping one opens its sheet. The action button turns
 * the trash mode on (a box on each row), then deletes the ticked bookmarks.
 */
public class FavorisFragment extends VODFragment implements TrashModeListener, AdapterView.OnItemClickListener,
        View.OnClickListener {

    GridView gridView;
    View listView;
    View emptyView;
    View actionView;
    VideoListAdapter adapter;
    /** The number of bookmarks left after the last deletion. */
    int favoritesCount;
    /** The number of bookmarks the last deletion removed; the reload then tells it. */
    int deletedCount;
    private Button deleteButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_fragment_favoris, container, false);
        listView = view.findViewById(R.id.favoris_list);
        emptyView = view.findViewById(R.id.favoris_empty);
        actionView = view.findViewById(R.id.favoris_actions);
        deleteButton = (Button) view.findViewById(R.id.favoris_delete);
        deleteButton.setOnClickListener(this);
        gridView = (GridView) view.findViewById(R.id.videos_gridview);
        gridView.setNumColumns(VODE.isTablet(getActivity()) ? getResources().getInteger(R.integer.mozaic_grid_colums) : 1);
        adapter = new VideoListAdapter(getActivity());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        updateButtonText(trashMode);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        deletedCount = 0;
        refreshView();
    }

    /**
     * Loads the bookmarks again; FavorisLoadCallback shows them.
     */
    void refreshView() {
        ((MainActivity) getActivity()).showLoading();
        CatalogCache.getInstance().loadBookmarks(getActivity(), new FavorisLoadCallback(this));
    }

    /**
     * Shows the mode: the button's action, and the rows' boxes in trash mode.
     */
    void updateButtonText(boolean trashMode) {
        deleteButton.setText(trashMode ? R.string.menu_delete : R.string.screens_edit_favorites);
        adapter.setShowCheckboxes(trashMode);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        List checked = adapter.selectedItems == null ? new ArrayList() : new ArrayList(adapter.selectedItems);
        if (!trashMode || checked.isEmpty()) {
            // Enters the trash mode, or leaves it when nothing is ticked.
            setTrashMode(!trashMode);
        } else {
            deletedCount = checked.size();
            ((MainActivity) getActivity()).showLoading();
            CatalogCache.getInstance().deleteBookmarks(getActivity(), checked, new FavorisCallback(this));
        }
    }

    @Override
    public void onTrashModeChanged() {
        if (adapter != null) {
            adapter.setCheckedItems(new ArrayList());
            updateButtonText(trashMode);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VodItem item = (VodItem) adapter.getItemAt(position);
        if (item != null && !trashMode && isAdded()) {
            ((MainActivity) getActivity()).showVideoByArticle(item);
        }
    }
}
