package com.mirerex.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mirerex.R;
import com.mirerex.adapters.SetFragmentAdapter;
import com.mirerex.utils.AnalyticsData;
import com.mirerex.utils.Utility;

/**
 * Search tab of the dashboard: one search box over two tabs, photographers and collections. The
 * text typed goes to the tab shown.
 */
public class SearchFragment extends BaseFragment {

    private ViewPager viewPager;
    private SharedPreferences pref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        pref = getActivity().getSharedPreferences("Mirerex", Context.MODE_PRIVATE);
        EditText etSearch = (EditText) v.findViewById(R.id.et_search);
        viewPager = (ViewPager) v.findViewById(R.id.viewPager_search);

        // Child fragment manager, so the pager's pages belong to this fragment and are restored
        // with it.
        SetFragmentAdapter mAdapter = new SetFragmentAdapter(getChildFragmentManager());
        mAdapter.addFragment(new SearchPhotographerFragment(), getResources().getString(R.string.str_search_photographers));
        mAdapter.addFragment(new SearchCollectionsFragment(), getResources().getString(R.string.str_search_collections));
        viewPager.setAdapter(mAdapter);
        ((TabLayout) v.findViewById(R.id.tabs_search)).setupWithViewPager(viewPager);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, clearing included, so an empty search reaches the tab too.
                search(s.toString().trim());
            }
        });
        return v;
    }

    private void search(String text) {
        String searchTab;
        // The tab shown may be one the pager restored after this view was rebuilt, not one made
        // above: the adapter hands back the page it holds. A tab whose view is not made yet loads
        // with an empty search of its own.
        Fragment shown = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
        // Page 0 is the photographer tab, matching the addFragment order above; the casts depend
        // on that order.
        if (viewPager.getCurrentItem() == 0) {
            searchTab = AnalyticsData.SEARCH_PHOTOGRAPHER;
            if (shown.getView() != null) {
                ((SearchPhotographerFragment) shown).OnTextSearch(text);
            }
        } else {
            searchTab = AnalyticsData.SEARCH_COLLECTION;
            if (shown.getView() != null) {
                ((SearchCollectionsFragment) shown).OnTextSearch(text);
            }
        }
        // Logs on every edit, so typing "cat" logs "c", "ca" and "cat". Cleared text is not
        // logged.
        if (!TextUtils.isEmpty(text)) {
            AnalyticsData.analyticsSearchQuery("" + Utility.fetchIntSharePrefValue(pref, "UserId"),
                    Utility.fetchSharePrefValue(pref, "UserName"), searchTab, text);
        }
    }
}
