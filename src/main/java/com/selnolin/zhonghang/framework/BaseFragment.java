/*
 * Base for the app's fragments. onCreateView stores the host activity in context and keeps the
 * view returned by onCreateThisFragment. onActivityCreated later passes that same view to
 * initViews and then calls initData, so subclasses can rely on both context and their views in
 * these hooks.
 */
package com.selnolin.zhonghang.framework;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.utils.AtyUtils;

public abstract class BaseFragment extends Fragment {

    protected Activity context;
    protected View viewFragment;
    public int index;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        viewFragment = onCreateThisFragment(inflater, container);
        return viewFragment;
    }

    protected void setTitlePadding() {
        // The fragment's layout must contain rl_title.
        viewFragment.findViewById(R.id.rl_title).setPadding(0, AtyUtils.getInternalDimensionSize(context),
                0, 0);
    }

    public abstract View onCreateThisFragment(LayoutInflater inflater, ViewGroup container);

    public abstract void initViews(View viewFragment);

    public abstract void initData();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound before data is initialised; subclasses such as timers depend on this
        // order.
        initViews(viewFragment);
        initData();
    }
}
