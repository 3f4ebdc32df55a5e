/*
 * Shows the signed-in user's rented videos in a grid in new-TV mode when the layout has one, and
 * otherwise in a list; both use the one StreamListAdapter built in onCreate. Rents are loaded by
 * RentsLoadTask, which calls showRents back with the results. A load starts in onActivityCreated
 * and again on every resume after the first, but only when no network error is shown and a user is
 * logged in. Tapping an item sets the current article and playback quality on shared singletons,
 * then hands request 2 to the session manager.
 */
package com.orange.vode.fr.vode.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.VODE;
import com.orange.vode.fr.vode.auth.Account;
import com.orange.vode.fr.vode.auth.SessionManager;
import com.orange.vode.fr.vode.activity.MainActivity;
import com.orange.vode.fr.vode.adapters.StreamListAdapter;
import com.orange.vode.fr.vode.model.GiftRecord;
import com.orange.vode.fr.vode.image.OfferRegistry;
import com.orange.vode.fr.vode.image.PlaybackSession;
import com.orange.vode.fr.vode.image.ReloadListener;
import com.orange.vode.fr.vode.image.RentsLoadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Displays the list of rented videos
 */
public class MyVideoRentsNewTVFragment extends Fragment implements AdapterView.OnItemClickListener, ReloadListener
{
    private ListView rentsListView = null;
    /**
     * May stay null when the inflated layout has no R.id.list_my_rents_newtv; onCreateView then
     * falls back to rentsListView.
     */
    private GridView newTvGridView = null;
    private StreamListAdapter rentsAdapter = null;
    private RelativeLayout noVideosLayout = null;
    /**
     * Skips the reload on the first onResume, because onActivityCreated has already started a load
     * for the first display; every later resume reloads.
     */
    private boolean isFirstResume = true;

    /**
     * The result picks grid or list in onCreateView, so it must agree with the layout variant that
     * was inflated.
     */
    private boolean isNewTvMode()
    {
        return VODE.isNewTv(getActivity());
    }

    /**
     * Called back by RentsLoadTask with the loaded rents. A null or empty list clears the
     * adapter's previous items and shows the no-videos layout.
     */
    @Override
    public void showRents(List rents)
    {
        // Display rents
        if ((rents != null) && (rents.size() > 0))
        {
            // rentsAdapter is already set here, because onCreate builds it before
            // onActivityCreated can start any load task.
            rentsAdapter.setItems(rents);
            rentsAdapter.notifyDataSetChanged();
            // Guarded because this callback can run whether or not R.id.novideos was found in the
            // inflated view.
            if (noVideosLayout != null)
            {
                noVideosLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            // An empty list, not null, is given to the adapter so rents left from an earlier load
            // are dropped from the view.
            rentsAdapter.setItems(new ArrayList());
            rentsAdapter.notifyDataSetChanged();
            if (noVideosLayout != null)
            {
                noVideosLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).resetTabToHome();

        // Start rents load
        if ( !SessionManager.getInstance().showNetworkErrorIfAny() && SessionManager.getInstance().isLoggedIn() )
        {
            // requireNonNull throws NullPointerException at once if the OfferRegistry singleton is
            // absent, instead of handing null to the task.
            new RentsLoadTask(Objects.requireNonNull(OfferRegistry.getInstance()), getActivity(), this).execute();
        }
        else
        {
            ((MainActivity) getActivity()).hideLoadingMessage();
            // With a network error shown or no logged-in user, no task runs and the empty-state
            // layout shows directly; this call assumes onCreateView found R.id.novideos.
            noVideosLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Create rents list adapter
        rentsAdapter = new StreamListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the root view
        View view = inflater.inflate(R.layout.my_videos_rents_newtv_fragment, container, false);

        // Get View references
        noVideosLayout = (RelativeLayout) view.findViewById(R.id.novideos);
        rentsListView = (ListView) view.findViewById(R.id.list_my_rents);
        newTvGridView = (GridView) view.findViewById(R.id.list_my_rents_newtv);
        final TextView offlineText = (TextView) view.findViewById(R.id.txt_offline);

        // Manage "offline" text
        final Account account = SessionManager.getInstance().getCurrentUser();
        // A known user without the new-TV offer gets the non-new-TV empty text; a null account or
        // a user with the offer gets the default text.
        if ( (null != account) && ! account.hasNewTvOffer() )
        {
            // Html.fromHtml lets the string resource carry markup.
            offlineText.setText(Html.fromHtml(getResources().getString(R.string.page_no_rented_video_nonnewtv)));
        }
        else
        {
            offlineText.setText(Html.fromHtml(getResources().getString(R.string.page_no_rented_video)));
        }

        // Hook listener and adapter
        if (isNewTvMode() && newTvGridView != null)
        {
            newTvGridView.setVisibility(View.VISIBLE);
            newTvGridView.setAdapter(rentsAdapter);
            newTvGridView.setOnItemClickListener(this);
        }
        else
        {
            // Reached when not in new-TV mode or when the layout lacks the grid, so the layout
            // must then contain R.id.list_my_rents.
            rentsListView.setAdapter(rentsAdapter);
            rentsListView.setOnItemClickListener(this);
            rentsListView.setItemsCanFocus(false);
            rentsListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Can be called after fragment detachment
        if (isAdded())
        {
            // Get selected item
            GiftRecord item = (GiftRecord) rentsAdapter.getItem(position);

            // No header views are added here, so position is the adapter index directly.
            if (item != null)
            {
                // Set current video context
                ((MainActivity) getActivity()).setCurrentArticle(item.getVideo());
                // HD_MODE is chosen when the video has an HD master value under "TVOD"; a null
                // result picks SD_MODE.
                PlaybackSession.getInstance()
                        .setPosition(item.getVideo().getHdMasterValue("TVOD") != null ? VideoSheetFragment.HD_MODE
                                : VideoSheetFragment.SD_MODE);
                // Passes request code 2 and no data, with the hosting MainActivity as the third
                // argument.
                SessionManager.getInstance().handleRequest(2, null, (MainActivity) getActivity());
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Refresh rent list (except on first resume)
        if ( ! isFirstResume  )
        {
            ((MainActivity) getActivity()).hideLoadingMessage();
            // Same gate as the first load; the loading message is hidden first, whether or not a
            // load starts.
            if ( !SessionManager.getInstance().showNetworkErrorIfAny() && SessionManager.getInstance().isLoggedIn() )
            {
                new RentsLoadTask(Objects.requireNonNull(OfferRegistry.getInstance()), getActivity(), this).execute();
            }
        }
        
        // Cleared only after the check, so the first resume never reloads.
        isFirstResume = false;
    }
}
