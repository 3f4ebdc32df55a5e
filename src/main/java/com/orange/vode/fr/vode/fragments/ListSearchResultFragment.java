/*
 * Shows search results split into three categories, VOD, SVOD and EST, each as a header with a
 * count above a short horizontal row, and lets one category be opened in full. newInstance hands
 * in the three result lists and the query. onCreateView binds the views, and onActivityCreated
 * builds the adapters before calling updateResults to fill the rows. Clicking a category header
 * switches to a full view of that category: a single list on phones, a titled grid on tablets. The
 * click also records the category in pendingTab so onResume can reopen it, applyPendingTab returns
 * to the three-row overview, and item clicks hand the chosen item to MainActivity.
 */
package com.orange.vode.fr.vode.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.toolbox.adapter.ItemListAdapter;
import com.android.toolbox.views.CheckableRelativeLayout;
import com.android.toolbox.views.HorzListView;
import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.VODE;
import com.orange.vode.fr.vode.activity.MainActivity;
import com.orange.vode.fr.vode.adapters.MosaicAdapter;
import com.orange.vode.fr.vode.adapters.VideoListAdapter2;
import com.orange.vode.fr.vode.model.VodItem;

import java.util.List;

/**
 * Acts as its own click listener for the three category headers and as the item listener for every
 * row, list and grid it shows.
 */
public class ListSearchResultFragment extends VodeFullFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = ListSearchResultFragment.class
			.getSimpleName();

	private GridView videosGrid;
	private ListView videosList;
	/**
	 * Adapter of the phone full list, created only when the layout contains videos_listview.
	 */
	private ItemListAdapter listAdapter;
	private boolean loaded = false;
	private HorzListView vodList;
	private HorzListView svodList;
	private HorzListView estList;

	/**
	 * Mosaic adapters back the three horizontal rows; on tablets the same adapter is also set on
	 * videosGrid, so it then holds the whole category until updateResults trims it again.
	 */
	private ItemListAdapter vodAdapter;
	private ItemListAdapter svodAdapter;
	private ItemListAdapter estAdapter;
	private List vodResults;
	private List svodResults;
	private List estResults;
	private RelativeLayout noResultLayout;
	private String query;

	CheckableRelativeLayout vodCategoryLayout;
	CheckableRelativeLayout svodCategoryLayout;
	CheckableRelativeLayout estCategoryLayout;
	TextView vodTitle, svodTitle, estTitle;
	TextView vodMoreButton, svodMoreButton, estMoreButton;
	/**
	 * Heading above the full category view on tablets; updateResults hides it again.
	 */
	TextView detailTitle;

	/**
	 * The lists are kept as given and only shown once onActivityCreated runs updateResults; a null
	 * or empty list hides that category.
	 */
	public static ListSearchResultFragment newInstance(List vodResults,
			List estResults, List svodResults, String query) {
		ListSearchResultFragment fragment = new ListSearchResultFragment();
		fragment.vodResults = vodResults;
		fragment.svodResults = svodResults;
		fragment.estResults = estResults;
		fragment.query = query;
		return fragment;
	}

	/**
	 * Hides the other headers and all three rows, then shows every SVOD result. On phones the SVOD
	 * header is hidden too and videosList shows the list; on tablets the header stays, detailTitle
	 * copies its title including the count, and the grid reuses svodAdapter. The adapters are
	 * dereferenced without null checks, so onActivityCreated must have run first.
	 */
	private void showSvodTab() {
		vodCategoryLayout.setVisibility(View.GONE);
		estCategoryLayout.setVisibility(View.GONE);
		estList.setVisibility(View.GONE);
		vodList.setVisibility(View.GONE);
		svodList.setVisibility(View.GONE);
		svodAdapter.setItems(svodResults);
		if (!VODE.isTablet(getActivity())) {
			svodCategoryLayout.setVisibility(View.GONE);
			// videosList is optional in the layout; without it the phone branch leaves every row
			// hidden.
			if (videosList != null) {
				videosList.setVisibility(View.VISIBLE);
				listAdapter.setItems(svodResults);
			}
		} else {
			detailTitle.setVisibility(View.VISIBLE);
			detailTitle.setText(svodTitle.getText());
			videosGrid.setVisibility(View.VISIBLE);
			svodAdapter.setItems(svodResults);
			videosGrid.setAdapter(svodAdapter);
		}
	}

	/**
	 * Same flow as showSvodTab for EST results, with estAdapter reused for the grid on tablets.
	 */
	private void showEstTab() {
		vodCategoryLayout.setVisibility(View.GONE);
		svodCategoryLayout.setVisibility(View.GONE);
		estList.setVisibility(View.GONE);
		vodList.setVisibility(View.GONE);
		svodList.setVisibility(View.GONE);
		estAdapter.setItems(estResults);
		if (!VODE.isTablet(getActivity())) {
			estCategoryLayout.setVisibility(View.GONE);
			if (videosList != null) {
				videosList.setVisibility(View.VISIBLE);
				listAdapter.setItems(estResults);
			}
		} else {
			detailTitle.setVisibility(View.VISIBLE);
			detailTitle.setText(estTitle.getText());
			videosGrid.setVisibility(View.VISIBLE);
			estAdapter.setItems(estResults);
			videosGrid.setAdapter(estAdapter);
		}
	}

	/**
	 * Same flow for VOD, except that vodAdapter is given the full list only in the tablet branch.
	 */
	private void showVodTab() {
		svodCategoryLayout.setVisibility(View.GONE);
		estCategoryLayout.setVisibility(View.GONE);
		estList.setVisibility(View.GONE);
		vodList.setVisibility(View.GONE);
		svodList.setVisibility(View.GONE);
		if (!VODE.isTablet(getActivity())) {
			vodCategoryLayout.setVisibility(View.GONE);
			if (videosList != null) {
				videosList.setVisibility(View.VISIBLE);
				listAdapter.setItems(vodResults);
			}
		} else {
			detailTitle.setVisibility(View.VISIBLE);
			detailTitle.setText(vodTitle.getText());
			videosGrid.setVisibility(View.VISIBLE);
			vodAdapter.setItems(vodResults);
			videosGrid.setAdapter(vodAdapter);
		}

	}

	// Tab opened by a category click (1 = VOD, 2 = SVOD, 3 = EST), -1 if none
	int pendingTab = -1;

	/**
	 * True from a category header click until applyPendingTab clears it.
	 */
	public boolean hasPendingTab() {
		return pendingTab != -1;
	}

	/**
	 * Returns to the three-row overview by rerunning updateResults with the stored lists, which
	 * hides the full view and trims each row back to its slice, then clears the tab so onResume
	 * won't reopen it.
	 */
	public void applyPendingTab() {
		if (pendingTab != -1) {
			updateResults(vodResults, estResults, svodResults, query);
			pendingTab = -1;
		}
	}

	/**
	 * Rebuilds the overview: it stores the lists, hides the full views and fills each non-empty
	 * category row, or shows noResultLayout when nothing was found. The query argument is not read
	 * here.
	 */
	public void updateResults(List vodResults, List estResults,
			List svodResults, String query) {
		// Leaves without touching any view when no resources are available.
		if (getResources() == null)
			return;
		if (detailTitle != null) {
			detailTitle.setVisibility(View.GONE);
		}
		this.vodResults = vodResults;
		this.svodResults = svodResults;
		this.estResults = estResults;
		// Because && binds tighter than ||, the adapter checks guard only the VOD clause: results
		// show when VOD has items and all three adapters exist, or when SVOD or EST has items.
		if ((vodAdapter != null && svodAdapter != null && estAdapter != null
				&& this.vodResults != null && this.vodResults.size() != 0)
				|| (this.svodResults != null && this.svodResults.size() != 0)
				|| (this.estResults != null && this.estResults.size() != 0)) {
			// Only the rows are visible in the overview, so both full views are hidden.
			noResultLayout.setVisibility(View.GONE);
			if (videosList != null) {
				videosList.setVisibility(View.GONE);
			}
			if (videosGrid != null) {
				videosGrid.setVisibility(View.GONE);
			}
			if (this.vodResults != null && this.vodResults.size() != 0) {
				if (vodList != null) {
					vodList.setVisibility(View.VISIBLE);
				}
				if (vodCategoryLayout != null) {
					vodCategoryLayout.setVisibility(View.VISIBLE);
				}

				// The row gets only the first mozaic_grid_colums items: with 4 columns, 10 results
				// give subList(0, 4), while 2 results give subList(0, 2) because Math.min keeps
				// the end within the size.
				vodAdapter
						.setItems(this.vodResults.subList(
								0,
								Math.min(
										this.vodResults.size(),
										getResources().getInteger(
												R.integer.mozaic_grid_colums))));
				// The header shows the category label plus the total, not the sliced, count: 10
				// results give the label followed by (10).
				vodTitle.setText(getResources().getString(R.string.cat_vod)
						+ " (" + this.vodResults.size() + ")");
				// The more button appears only when results outnumber the row; INVISIBLE, unlike
				// GONE, keeps its space in the header.
				if (this.vodResults.size() <= getResources().getInteger(
						R.integer.mozaic_grid_colums)) {
					vodMoreButton.setVisibility(View.INVISIBLE);
				} else {
					vodMoreButton.setVisibility(View.VISIBLE);
				}
			} else {
				if (vodList != null) {
					vodList.setVisibility(View.GONE);
				}
				if (vodCategoryLayout != null) {
					vodCategoryLayout.setVisibility(View.GONE);
				}

			}
			if (this.svodResults != null && this.svodResults.size() != 0) {
				if (svodList != null) {
					svodList.setVisibility(View.VISIBLE);
				}
				if (svodCategoryLayout != null) {
					svodCategoryLayout.setVisibility(View.VISIBLE);
				}

				// Same slicing, title and more-button rules as the VOD row.
				svodAdapter
						.setItems(this.svodResults.subList(
								0,
								Math.min(
										this.svodResults.size(),
										getResources().getInteger(
												R.integer.mozaic_grid_colums))));

				svodTitle
						.setText(getResources().getString(R.string.cat_lbplay)
								+ " (" + this.svodResults.size() + ")");
				if (this.svodResults.size() <= getResources().getInteger(
						R.integer.mozaic_grid_colums)) {
					svodMoreButton.setVisibility(View.INVISIBLE);
				} else {
					svodMoreButton.setVisibility(View.VISIBLE);
				}
			} else {
				if (svodList != null) {
					svodList.setVisibility(View.GONE);
				}
				if (svodCategoryLayout != null) {
					svodCategoryLayout.setVisibility(View.GONE);
				}

			}
			if (this.estResults != null && this.estResults.size() != 0) {
				if (estList != null) {
					estList.setVisibility(View.VISIBLE);
				}
				if (estCategoryLayout != null) {
					estCategoryLayout.setVisibility(View.VISIBLE);
				}

				// Same slicing, title and more-button rules as the VOD row.
				estAdapter
						.setItems(this.estResults.subList(
								0,
								Math.min(
										this.estResults.size(),
										getResources().getInteger(
												R.integer.mozaic_grid_colums))));

				estTitle.setText(getResources().getString(R.string.cat_est)
						+ " (" + this.estResults.size() + ")");
				if (this.estResults.size() <= getResources().getInteger(
						R.integer.mozaic_grid_colums)) {
					estMoreButton.setVisibility(View.INVISIBLE);
				} else {
					estMoreButton.setVisibility(View.VISIBLE);
				}
			} else {
				if (estList != null) {
					estList.setVisibility(View.GONE);
				}
				if (estCategoryLayout != null) {
					estCategoryLayout.setVisibility(View.GONE);
				}

			}
		} else {
			// No results in any category: everything is hidden and only the empty-state layout
			// shows.
			if (vodList != null) {
				vodList.setVisibility(View.GONE);
			}
			if (vodCategoryLayout != null) {
				vodCategoryLayout.setVisibility(View.GONE);
			}
			if (svodList != null) {
				svodList.setVisibility(View.GONE);
			}
			if (svodCategoryLayout != null) {
				svodCategoryLayout.setVisibility(View.GONE);
			}
			if (estList != null) {
				estList.setVisibility(View.GONE);
			}
			if (estCategoryLayout != null) {
				estCategoryLayout.setVisibility(View.GONE);
			}
			if (videosList != null) {
				videosList.setVisibility(View.GONE);
			}
			if (videosGrid != null) {
				videosGrid.setVisibility(View.GONE);
			}
			noResultLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs after onCreateView, so the views exist; the adapters are created only here, so
	 * updateResults fills no rows before this point.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (vodList != null) {
			vodAdapter = new MosaicAdapter(getActivity());
			vodList.setAdapter(vodAdapter);
			vodList.setOnItemClickListener(this);
		}
		if (svodList != null) {
			svodAdapter = new MosaicAdapter(getActivity());
			svodList.setAdapter(svodAdapter);
			svodList.setOnItemClickListener(this);
		}
		if (estList != null) {
			estAdapter = new MosaicAdapter(getActivity());
			estList.setAdapter(estAdapter);
			estList.setOnItemClickListener(this);
		}
		// The full list starts hidden and keeps one VideoListAdapter2 for whichever category is
		// opened.
		if (videosList != null) {
			videosList.setOnItemClickListener(this);
			videosList.setVisibility(View.GONE);
			listAdapter = new VideoListAdapter2(getActivity());
			videosList.setAdapter(listAdapter);
		}
		// The grid gets no adapter here; each show tab method sets that category's mosaic adapter
		// on it.
		if (videosGrid != null) {
			videosGrid.setOnItemClickListener(this);
			videosGrid.setVisibility(View.GONE);
		}
		updateResults(vodResults, estResults, svodResults, query);
	}

	@Override
	public void onClick(View v) {
		// Matches the clicked view's id against each header; the pending value 1, 2 or 3 lets
		// onResume restore the same category.
		if (v.getId() == vodCategoryLayout.getId()) {
			showVodTab();
			pendingTab = 1;
		} else if (v.getId() == svodCategoryLayout.getId()) {
			showSvodTab();
			pendingTab = 2;
		} else if (v.getId() == estCategoryLayout.getId()) {
			showEstTab();
			pendingTab = 3;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_list_videos_search,
				container, false);
		// The three rows are found by id and set non-scrollable, so each shows only its fixed
		// slice.
		vodList = (HorzListView) rootView
				.findViewById(R.id.mozaic_film_gridview_24);
		svodList = (HorzListView) rootView
				.findViewById(R.id.mozaic_film_gridview_svod);
		estList = (HorzListView) rootView
				.findViewById(R.id.mozaic_film_gridview_est);
		vodList.setScrollable(false);
		svodList.setScrollable(false);
		estList.setScrollable(false);

		videosList = (ListView) rootView.findViewById(R.id.videos_listview);
		videosGrid = (GridView) rootView.findViewById(R.id.videos_gridview);
		noResultLayout = (RelativeLayout) rootView
				.findViewById(R.id.videos_noresult);
		vodCategoryLayout = (CheckableRelativeLayout) rootView
				.findViewById(R.id.category_line24);
		vodCategoryLayout.setOnClickListener(this);
		svodCategoryLayout = (CheckableRelativeLayout) rootView
				.findViewById(R.id.category_lineSVOD);
		svodCategoryLayout.setOnClickListener(this);
		estCategoryLayout = (CheckableRelativeLayout) rootView
				.findViewById(R.id.category_lineEST);
		estCategoryLayout.setOnClickListener(this);
		// Each header holds its own title and more button under the same ids, so the lookups
		// search inside that header rather than the root view.
		vodTitle = (TextView) vodCategoryLayout
				.findViewById(R.id.button_section_home);
		svodTitle = (TextView) svodCategoryLayout
				.findViewById(R.id.button_section_home);
		estTitle = (TextView) estCategoryLayout
				.findViewById(R.id.button_section_home);
		vodMoreButton = (TextView) vodCategoryLayout
				.findViewById(R.id.button_section_more);
		svodMoreButton = (TextView) svodCategoryLayout
				.findViewById(R.id.button_section_more);
		estMoreButton = (TextView) estCategoryLayout
				.findViewById(R.id.button_section_more);
		detailTitle = (TextView) rootView.findViewById(R.id.detail_title);
		return rootView;
	}

	/**
	 * Reads the tapped item through ItemListAdapter, which serves for both the mosaic and list
	 * adapters. An item whose source id is exactly VIDEO opens a video page, and any other
	 * non-null id opens a season page. The search is collapsed in every case, even when the item
	 * or its id is null, and the host must be a MainActivity for the casts.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		VodItem item = (VodItem) ((ItemListAdapter) parent.getAdapter())
				.getItemAt(position);
		if (item != null && item.getSourceId() != null) {
			if (item.getSourceId().compareTo("VIDEO") == 0) {
				((MainActivity) getActivity()).showVideoByArticle(item);
			} else {
				((MainActivity) getActivity()).showSeasonByArticle(item);
			}
		}
		((MainActivity) getActivity()).collapseSearch();
	}

	/**
	 * Restores the full view of the category recorded by the last header click; with no pending
	 * tab the current view is left as it is.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (hasPendingTab()) {
			if (pendingTab == 1) {
				showVodTab();
			} else if (pendingTab == 2) {
				showSvodTab();
			} else if (pendingTab == 3) {
				showEstTab();
			}
		}
	}
}
