/*
 * Base fragment that inflates getContentViewId and lets subclasses set up views and listeners in
 * initView and initEvent. initData is deferred, and both setUserVisibleHint and onResume call
 * lazyLoad, because either can be the last of the conditions to become true.
 */
package com.branolin.wtzj.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * initData runs once, the first time the fragment is both visible to the user and resumed.
 */
public abstract class LazyFragment extends Fragment {

    /**
     * isDataLoaded is never reset, not even in onDestroyView, so a recreated view does not load
     * its data again.
     */
    private boolean isViewCreated, isDataLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getContentViewId(), container, false);
        initView(root);
        initEvent();
        isViewCreated = true;
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        lazyLoad();
    }

    private void lazyLoad() {
        if (isViewCreated && !isDataLoaded && getUserVisibleHint() && isResumed()) {
            // The flag is set before initData, so a nested lazyLoad call cannot start it a second
            // time.
            isDataLoaded = true;
            initData();
        }
    }

    protected abstract int getContentViewId();

    protected void initView(View root) {
    }

    protected void initData() {
    }

    protected void initEvent() {
    }
}
