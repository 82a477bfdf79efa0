package com.bm.yz.helpother;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * 标签页的 ViewPager 适配器，每页一个 Fragment（列表中的那个）。
 * 页面加在传入的 FragmentManager 中：放 ViewPager 的标签页被换掉后，其页面仍以页面的 tag 留在那里，
 * 再放进来的同 id 的 ViewPager 用自己列表中的页面替下它们。
 */
public class TabViewPagerAdapter extends FragmentPagerAdapter {

	private FragmentManager fm;
	private List<Fragment> fragments;

	public TabViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fm = fm;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The base class may return a fragment already in the manager under this page's tag, left
		// there by an earlier ViewPager with the same id.
		Fragment page = (Fragment) super.instantiateItem(container, position);
		Fragment fragment = fragments.get(position);
		// A page that is not from this list is swapped for the list's own fragment, under the same
		// tag so that later lookups find the new one. commitAllowingStateLoss lets the swap run
		// even after state has been saved.
		if (page != fragment) {
			fm.beginTransaction().remove(page).add(container.getId(), fragment, page.getTag()).commitAllowingStateLoss();
			// The new page starts hidden, as the base class does for pages it creates itself.
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}
		return fragment;
	}

	/** A page not yet added (its transaction waits for the one running now) is shown to the user once it is. */
	@Override
	public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
		// getActivity() stays null until the add transaction has run.
		if (((Fragment) object).getActivity() == null) {
			container.post(new Runnable() {
				@Override
				public void run() {
					TabViewPagerAdapter.super.setPrimaryItem(container, position, object);
				}
			});
			return;
		}
		super.setPrimaryItem(container, position, object);
	}

	/**
	 * This ViewPager fills itself as soon as it gets its adapter; in a tab added while the manager runs a transaction
	 * the pages' transaction can't run at once: committed, it runs right after.
	 */
	@Override
	public void finishUpdate(ViewGroup container) {
		try {
			super.finishUpdate(container);
		} catch (IllegalStateException e) {
			if (!String.valueOf(e.getMessage()).startsWith("Recursive entry")) {
				throw e;
			}
		}
	}
}
