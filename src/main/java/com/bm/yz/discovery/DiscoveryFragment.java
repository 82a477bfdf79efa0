/*
 * Hosts two tabs, campaigns and the show bar, in the disc_content container and switches between
 * them on tab taps. choiceFragment records the tab in currIndex and restyles both labels, while
 * beginFragment removes whatever is in the container and adds the chosen fragment. The campaign
 * fragment is recreated on each switch to it, but the show bar fragment is created once and
 * reused. Setup runs in onActivityCreated because it needs getView() and the host activity.
 */
package com.bm.yz.discovery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.utils.ScheduleUtils;

public class DiscoveryFragment extends Fragment implements View.OnClickListener {

	private TextView tv_camp, tv_showbar;
	private CampaignActivity_6 campaignActivity_6;
	private ShowBarActivity_6 showBarActivity_6;
	public int currIndex = 0;
	private FragmentManager fragmentManager;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// Opens the shared ScheduleUtils progress dialog; success handlers such as the one in
		// CampaignListFragment call dismiss on it.
		ScheduleUtils.getInstance().initDialog(getActivity(),"正在加载...");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fg_new_discovery, null);
	}

	private void initView() {
		tv_camp = (TextView) getView().findViewById(R.id.tv_camp);
		tv_showbar = (TextView) getView().findViewById(R.id.tv_showbar);
		tv_camp.setOnClickListener(this);
		tv_showbar.setOnClickListener(this);
		
		// Uses the activity's fragment manager.
		fragmentManager = getActivity().getSupportFragmentManager();
		campaignActivity_6 = new CampaignActivity_6();
		beginFragment(campaignActivity_6);
		choiceFragment(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_camp:
			// A tap on the tab that is already selected does nothing, so the fragment on show is
			// not replaced.
			if (currIndex != 0) {
				choiceFragment(0);
				campaignActivity_6 = new CampaignActivity_6();
				beginFragment(campaignActivity_6);
			}
			break;
		case R.id.tv_showbar:
			if (currIndex != 1) {
				choiceFragment(1);
				if (showBarActivity_6 == null) {
					showBarActivity_6 = new ShowBarActivity_6();
				}
				beginFragment(showBarActivity_6);
			}
			break;
		default:
			break;
		}
	}

	private void choiceFragment(int from) {
		currIndex = from;
		// Both tabs are reset to the unselected icon and colour first, then only the chosen one is
		// highlighted; an index other than 0 or 1 leaves both unselected.
		tv_camp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.ic_camp_unselect), null, null);
		tv_showbar.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.ic_showbar_unselect), null, null);
		tv_camp.setTextColor(getResources().getColor(R.color.home_unselect_tab));
		tv_showbar.setTextColor(getResources().getColor(R.color.home_unselect_tab));
		
		switch (from) {
		case 0:
			tv_camp.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.ic_camp_select), null, null);
			tv_camp.setTextColor(getResources().getColor(R.color.theme_color));
			break;
		case 1:
			tv_showbar.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.ic_showbar_select), null, null);
			tv_showbar.setTextColor(getResources().getColor(R.color.theme_color));
			break;
		default:
			break;
		}
	}

	private void removeFragment() {
    	// Falls back to getFragmentManager() when initView has not yet set the field.
    	if (fragmentManager == null) {
    		fragmentManager = getFragmentManager();
		}
    	// Removes the shown tab before the new fragment is added.
    	Fragment shown = fragmentManager.findFragmentById(R.id.disc_content);
    	if (shown != null) {
    		// This commit is queued before beginFragment's add, so the old fragment leaves the
    		// container before the new one joins it.
    		fragmentManager.beginTransaction().remove(shown).commit();
    	}
	}
	
	public void beginFragment(Fragment fragment) {
		removeFragment();
		if (fragmentManager == null) {
			fragmentManager = getFragmentManager();
		}
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.disc_content, fragment);
		fragmentTransaction.commit();
	}

}
