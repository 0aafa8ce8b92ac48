/*
 * Shows the saved downloads from the app's download store in a RecyclerView, either as a
 * two-column grid or as a list with dividers, depending on a stored list type. When the store is
 * empty, it shows an empty message and a how-to button instead. onCreate reads the type and the
 * list, onCreateView finds the views, and onViewCreated builds the adapter, layout manager and
 * decoration. Otto bus events received between onAttach and onDetach reload, insert, remove or
 * re-lay-out the items, and scrolling posts a reload or login event depending on direction.
 */
package videodownloader.photodownloader.downloads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import net.hibodevlop.easyinstadownloader.R;
import videodownloader.photodownloader.VDApp;
import videodownloader.photodownloader.adapter.SavedAdapter;
import videodownloader.photodownloader.model.MediaPost;
import videodownloader.photodownloader.helper.AppUtils;
import videodownloader.photodownloader.helper.BusEvents;
import videodownloader.photodownloader.helper.GridSpacingDecoration;
import videodownloader.photodownloader.intro.IntroActivity;

public class DownloadsFragment extends Fragment {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private SwipeRefreshLayout swipeRefresh;
    private SavedAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Holds the reference last fetched from the download store; reloads replace the field instead
     * of editing the list here.
     */
    private ArrayList<MediaPost> mediaList;
    private Button howToUseButton;
    /**
     * Only the decoration for the current type is created, so the other one can still be null when
     * a switch removes both.
     */
    private DividerItemDecoration listDecoration;
    private GridSpacingDecoration gridDecoration;
    /**
     * Starts as list mode, then is overwritten from preferences in onCreate and by an IndexEvent.
     */
    private int listType = AppUtils.MODE_LIST;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to MODE_LIST when no list type has been saved yet.
        listType = VDApp.getInstance().getPrefsHelper().getInt("list_type", AppUtils.MODE_LIST);

        // Read before any view exists so that onViewCreated can hand the list to the adapter.
        mediaList = VDApp.getInstance().getDownloadStore().getSavedMedias();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_downloads, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.empty_view);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        howToUseButton = view.findViewById(R.id.btnHowToUse);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Checks the store directly rather than the adapter, so it can run before the adapter is
        // created below.
        updateEmptyState();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadList();
                // The reload above runs synchronously, so the spinner is cleared straight after it
                // instead of waiting for a callback.
                swipeRefresh.setRefreshing(false);
            }
        });
        // The adapter gets the current type at construction, which is why a type switch later
        // builds a new adapter.
        adapter = new SavedAdapter(getActivity(), mediaList, listType);

        // List type 1 shows a two-column grid, anything else a plain list
        if (listType == AppUtils.MODE_GRID) {
            layoutManager = new GridLayoutManager(getActivity(), 2);
            // Two columns with zero dp spacing, so grid cells sit flush against each other.
            gridDecoration = new GridSpacingDecoration(2, AppUtils.dpToPx(0), false);
            recyclerView.addItemDecoration(gridDecoration);
        } else {
            layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            listDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
            recyclerView.addItemDecoration(listDecoration);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // getItemAnimator may return null, so durations are set only when an animator is present:
        // 300 ms for add, move and change, and 100 ms for remove.
        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setAddDuration(300L);
            recyclerView.getItemAnimator().setRemoveDuration(100L);
            recyclerView.getItemAnimator().setMoveDuration(300L);
            recyclerView.getItemAnimator().setChangeDuration(300L);
        }
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is the vertical scroll delta; a positive value means scrolling toward later
                // items, a negative value toward the top, and zero posts nothing.
                if (dy > 0) {
                    VDApp.bus.post(new BusEvents.ReloadEvent());
                } else if (dy < 0) {
                    VDApp.bus.post(new BusEvents.LoginEvent());
                }
            }
        });
        howToUseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the intro screen with the zoom_in animation for the new screen and stay
                // for this one.
                Intent intro = new Intent(getActivity(), IntroActivity.class);
                startActivity(intro);
                getActivity().overridePendingTransition(R.anim.zoom_in, R.anim.stay);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    VDApp.bus.post(new BusEvents.ReloadEvent());
                } else if (dy < 0) {
                    VDApp.bus.post(new BusEvents.LoginEvent());
                }
            }

            // Only delegates to the base class; scroll state changes add no behaviour here.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void updateEmptyState() {
        // Emptiness follows what is persisted in the store, not the adapter's item count.
        if (VDApp.getInstance().getDownloadStore().getSavedMedias().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            howToUseButton.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            howToUseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Invoked by the bus when an UpdateSavedListEvent is posted while the fragment is registered;
     * it does a full reload.
     */
    @Subscribe
    public void onUpdateSavedList(BusEvents.UpdateSavedListEvent event) {
        reloadList();
    }

    private void reloadList() {
        mediaList = VDApp.getInstance().getDownloadStore().getSavedMedias();
        // As in applyListType, without a view only the list is kept; the next build shows it.
        if (adapter == null) {
            return;
        }
        // setPosts swaps the adapter's whole list, and updateEmptyState then toggles the list
        // against the empty message and button.
        adapter.setPosts(mediaList);
        updateEmptyState();
    }

    @Subscribe
    public void onMediaAddedToList(BusEvents.MediaAddedEvent event) {

        // Refreshed even without an adapter so that a later onViewCreated starts from the current
        // store contents.
        mediaList = VDApp.getInstance().getDownloadStore().getSavedMedias();
        if (adapter == null) {
            return;
        }
        // Takes the store's item at index 0 and inserts it at adapter position 0, then scrolls to
        // the top so the new row is visible.
        adapter.insertPost(VDApp.getInstance().getDownloadStore().getSavedMedias().get(0), 0);
        recyclerView.scrollToPosition(0);
        updateEmptyState();
    }

    @Subscribe
    public void onMediaDeletedFromList(BusEvents.MediaDeletedEvent event) {
        // With no adapter there is nothing to remove a row from, so only the stored list is
        // refreshed.
        if (adapter == null) {
            reloadList();
            return;
        }

        // The removal animation runs only when removePost returns true; on false the rows are left
        // as they are, and the empty state is still resynced.
        if (adapter.removePost(event.getPosition())) {
            adapter.notifyItemRemoved(event.getPosition());
        }
        updateEmptyState();
    }

    @Subscribe
    public void onChangeListViewType(BusEvents.IndexEvent event) {
        applyListType(event.getIndex());
    }

    private void applyListType(int type) {

        // The type is kept even when there is no view, so a later onViewCreated builds with it.
        listType = type;
        if (recyclerView != null) {
            // Both old decorations are dropped before one new one is added, so switching back and
            // forth does not stack dividers or spacing.
            recyclerView.removeItemDecoration(listDecoration);
            recyclerView.removeItemDecoration(gridDecoration);
            mediaList = VDApp.getInstance().getDownloadStore().getSavedMedias();
            // A new adapter is built because the type reaches SavedAdapter only through its
            // constructor.
            adapter = new SavedAdapter(getActivity(), mediaList, listType);
            if (listType == AppUtils.MODE_GRID) {
                layoutManager = new GridLayoutManager(getActivity(), 2);
                gridDecoration = new GridSpacingDecoration(2, AppUtils.dpToPx(0), true);
                recyclerView.addItemDecoration(gridDecoration);
            } else if (listType == AppUtils.MODE_LIST) {
                layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                listDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
                recyclerView.addItemDecoration(listDecoration);
            } else {
                layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                listDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
                recyclerView.addItemDecoration(listDecoration);
            }
            // Setting a new layout manager and adapter makes the RecyclerView lay out every row
            // again in the new mode.
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Handlers marked @Subscribe receive events only between this registration and the unregistration
        // when the fragment is detached.
        VDApp.bus.register(this);
    }

    @Override
    public void onDetach() {
        // Unregisters before the superclass detach so that no bus event reaches the fragment once
        // it is leaving its activity.
        VDApp.bus.unregister(this);
        super.onDetach();
    }
}
