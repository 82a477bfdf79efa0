/*
 * Shows two tabs, group and love, each backed by a new ChartItemFragment in fr_chart_content, plus
 * a back button that opens the side menu. initView shows the first item fragment while currpage is
 * 0. A tap on the other tab swaps in a fresh item fragment and restyles both tabs through
 * chioceStatus. Swapping goes through the back stack: beginFragment pushes each add, and
 * removeFragment pops the previous entry before the next push.
 */
package com.bm.yz.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.activity.MainActivity;

public class ChartFragment extends Fragment implements View.OnClickListener{
    private TextView chart_group,chart_love;
    private ImageView chart_back;
    /**
     * 0 for group, 1 for love; initView does not call chioceStatus, so until the first switch the
     * tab look comes from the layout.
     */
    private int currpage = 0 ;
    private ChartItemFragment chartItemFragment;
    private FragmentManager fragmentManager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_chart,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        chart_back = (ImageView) getView().findViewById(R.id.chart_back);
        chart_group = (TextView) getView().findViewById(R.id.chart_group);
        chart_love = (TextView) getView().findViewById(R.id.chart_love);
        chart_back.setOnClickListener(this);
        chart_group.setOnClickListener(this);
        chart_love.setOnClickListener(this);
        fragmentManager = getActivity().getSupportFragmentManager();
        chartItemFragment = new ChartItemFragment();
        beginFragment(chartItemFragment);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.chart_back:
            	((MainActivity) getActivity()).resideMenu.openMenu(0);
                break;
            case R.id.chart_group:
                if(currpage != 0) {
                    // Both tabs build the same class with no arguments, so here they differ only
                    // in tab styling.
                    chartItemFragment = new ChartItemFragment();
                    beginFragment(chartItemFragment);
                    chioceStatus(0);
                    currpage =0 ;
                }
                break;
            case R.id.chart_love:
                if(currpage != 1){
                        chartItemFragment = new ChartItemFragment();
                        beginFragment(chartItemFragment);
                    chioceStatus(1);
                    currpage =1 ;
                }
                break;
        }
    }
    /**
     * The selected tab gets its down background and white text, and the other gets its up
     * background and black text; choices other than 0 and 1 change nothing.
     */
    private void chioceStatus(int choice){
        switch (choice) {
            case 0:
                chart_group.setBackgroundResource(R.mipmap.leftdown);
                chart_group.setTextColor(getResources().getColor(R.color.white));
                chart_love.setBackgroundResource(R.mipmap.rightup);
                chart_love.setTextColor(getResources().getColor(R.color.black));
                break;
            case 1:
                chart_group.setBackgroundResource(R.mipmap.leftup);
                chart_group.setTextColor(getResources().getColor(R.color.black));
                chart_love.setBackgroundResource(R.mipmap.rightdown);
                chart_love.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }


    public void beginFragment(Fragment fragment){
        removeFragment();
        if(null == fragmentManager){
            fragmentManager = getFragmentManager();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fr_chart_content,fragment);
        // Putting the add on the back stack lets removeFragment, and the Back button, reverse it
        // and so remove the item fragment.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void removeFragment(){
        if(null == fragmentManager){
            fragmentManager = getFragmentManager();
        }
        // Pops the top entry, reversing the last add; with an empty stack, as on the first call
        // from initView, it does nothing. The pop is queued before the new add is committed, so
        // the old item fragment leaves before the new one arrives.
        fragmentManager.popBackStack();
    }
}
