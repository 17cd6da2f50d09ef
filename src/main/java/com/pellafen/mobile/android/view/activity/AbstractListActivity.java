package com.pellafen.mobile.android.view.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellafen.mobile.android.R;
import com.pellafen.mobile.android.view.ThemeResolver;

/**
 * The Class AbstractListActivity contains common functions of activity classes which displays data
 * in list views.
 */
public abstract class AbstractListActivity extends AbstractActivity {

    /** The empty list view */
    protected TextView emptyView;
    
    private ListAdapter adapter;

    /** The list view. */
    private ListView listView;
    
    /** The footer view */
    private ViewGroup footerView;

    @Override
    protected void onCreate(Bundle icicle) {
        ThemeResolver.getInstance(getApplicationContext()).setTheme(this);
        // The theme is applied before the superclass inflates the container layout.
        super.onCreate(icicle);

        // The vouchers tab gets the voucher list layout; every other tab uses the card list.
        switch (settings.getActiveTabId()) {
            case R.id.tab_vouchers:
                setMainContentView(R.layout.main_voucher_list);
                break;
            default:
                setMainContentView(R.layout.main_card_list);
        }

        // The list with android.R.id.list must exist in the layout; the empty view is optional.
        emptyView = (TextView) findViewById(android.R.id.empty);
        listView = (ListView) findViewById(android.R.id.list);

        // Attach the empty view.
        if (emptyView != null) {
            // The list shows emptyView whenever the adapter has no items.
            listView.setEmptyView(emptyView);
        }

        // Item clicks are forwarded to the subclass through onListItemClick.
        listView.setOnItemClickListener(oicListener);
    }

    /**
     * On list item click.
     *
     * @param l        the list view
     * @param v        the current view
     * @param position the position of clicked item in the view
     * @param id       the id of clicked item if any
     */
    protected abstract void onListItemClick(ListView l, View v, int position,
                                            long id);

    /**
     * Sets the selection.
     *
     * @param position the position which will be selected
     */
    protected void setSelection(int position) {
        listView.setSelection(position);
    }

    /**
     * Gets the selected item position.
     *
     * @return the selected item position
     */
    protected int getSelectedItemPosition() {
        return listView.getSelectedItemPosition();
    }

    /**
     * Gets the selected item id.
     *
     * @return the selected item id
     */
    protected long getSelectedItemId() {
        return listView.getSelectedItemId();
    }

    /**
     * Gets the list view.
     *
     * @return the ListView
     */
    protected ListView getListView() {
        return listView;
    }

    /**
     * Gets the list adapter.
     *
     * @return the list adapter
     */
    protected ListAdapter getListAdapter() {
        return adapter;
    }

    /**
     * Sets the list adapter.
     *
     * @param adapter the new list adapter
     */
    protected void setListAdapter(ListAdapter adapter) {
        // The field and the list view are updated together under the activity's lock.
        synchronized (this) {
            this.adapter = adapter;
            listView.setAdapter(adapter);
        }
    }

    /**
     * Adds the header view.
     *
     * @param resId the res id
     */
    protected void addHeaderView(int resId) {
        final ListView listView = getListView();
        final ViewGroup headerView =
                (ViewGroup) getLayoutInflater().inflate(resId, listView, false);
        // The header is not selectable and is counted in positions, so the first data item arrives
        // at position 1.
        listView.addHeaderView(headerView, null, false);
    }
    
    /**
     * Adds the footer view.
     * 
     * @param resId
     *            the resource id of the footer view
     */
    protected void addFooterView(int resId) {
        final ListView listView = getListView();
        // Only the last footer added is remembered; removeFooterView removes that one.
        footerView = (ViewGroup) getLayoutInflater().inflate(resId, listView,
                false);
        listView.addFooterView(footerView, null, false);

    }

    /**
     * Removes the footer view.
     * */
    protected void removeFooterView() {
        final ListView listView = getListView();
        listView.removeFooterView(footerView);
    }
    
    protected void hideLimaBar(){
        // The current layout must contain R.id.lima_bar.
        findViewById(R.id.lima_bar).setVisibility(View.GONE);

    }
    private final AdapterView.OnItemClickListener oicListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AbstractListActivity.this.onListItemClick((ListView) parent, view, position, id);
        }
    };
}
