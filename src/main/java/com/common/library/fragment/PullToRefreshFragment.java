package com.common.library.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.library.widget.SimpleArrayAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * A list screen over mDatas whose layout holds a pull-to-refresh list with the id android:id/list.
 * initData runs once attached, before the views; a pull down or up sets mPullDownOrUp and calls update().
 * The fragment hears the EventBus from attach to detach.
 */
public abstract class PullToRefreshFragment<T, V extends AbsListView> extends BaseFragment
        implements PullToRefreshBase.OnRefreshListener2<V> {

    /**
     * This is read only in onViewCreated, so change it before the view is created.
     */
    protected PullToRefreshBase.Mode mPullResfreshMode = PullToRefreshBase.Mode.BOTH;
    protected PullToRefreshAdapterViewBase<V> mPullRefreshView;
    protected List<T> mDatas = new ArrayList<>();
    /**
     * This must be set in initData at the latest, because onViewCreated hands it to the list as it
     * stands then.
     */
    protected SimpleArrayAdapter<T> mAdapter;
    /** True for a pull down (back to the first page), false for a pull up (the next page). */
    protected boolean mPullDownOrUp = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered before initData runs, so events posted during initData already reach onEvent.
        EventBus.getDefault().register(this);
        initData(activity);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    public void initData(Activity activity) {
    }

    public void update() {
    }

    /** A click on row position of mDatas; the list's header views are not counted. */
    public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);

    /**
     * Gives every subclass an onEvent method, so the register call in onAttach always finds a
     * subscriber. It receives every posted event.
     */
    public void onEvent(Object event) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast is unchecked, so a view of the wrong type under this id fails only when it is
        // used.
        mPullRefreshView = (PullToRefreshAdapterViewBase<V>) view.findViewById(android.R.id.list);
        mPullRefreshView.setMode(mPullResfreshMode);
        mPullRefreshView.setAdapter(mAdapter);
        mPullRefreshView.setOnRefreshListener(this);
        mPullRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // Header rows come first. With 2 headers, a click at position 3 reports row 1 of
                // mDatas. Clicks on a header are dropped.
                int headers = parent instanceof ListView ? ((ListView) parent).getHeaderViewsCount() : 0;
                if (position >= headers) {
                    PullToRefreshFragment.this.onItemClick(parent, row, position - headers, id);
                }
            }
        });
    }

    /**
     * Call this once update()'s data has arrived, to hide the refresh indicator.
     */
    public void refreshComplete() {
        mPullRefreshView.onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
        // Set before update(), which reads it to pick the page.
        mPullDownOrUp = true;
        update();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
        mPullDownOrUp = false;
        update();
    }
}
