/*
 * Hosts a FragmentSecond in fl_content, passing the "id" and "name" extras through its fields
 * before the replace transaction.
 */
package com.selnolin.zhonghang.activity;

import com.selnolin.zhonghang.R;
import com.selnolin.zhonghang.fragment.FragmentSecond;
import com.selnolin.zhonghang.framework.BaseActivity;

public class CateShowListActivity extends BaseActivity{

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_frame);
    }

    @Override
    public void initViews() {
        String id_2 = getIntent().getStringExtra("id");
        String name = getIntent().getStringExtra("name");
        FragmentSecond fragment = new FragmentSecond();
        fragment.id_2 = id_2;
        fragment.name = name;
        // commitAllowingStateLoss lets the transaction proceed even after the activity state is
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commitAllowingStateLoss();
    }

    @Override
    public void initData() {

    }
}
