/*
 * Hosts five note feeds in a pager: four are narrowed by progressively fewer of the stored
 * college, school, city and province ids, and the last uses none of them. Above the pager sit a
 * row of five tab labels and an underline that slides to the selected tab. initView binds the
 * labels, builds the pager through initViewPager, sizes the underline on the first pre-draw and
 * opens on page 4. A tab click checks that the matching id is stored and is not "0", then moves
 * the pager and records the index in currP. The pager's page-selected callback drives choiceNote,
 * which animates the underline. Separately, beginFragment swaps a fragment into the note_content
 * container on the back stack.
 */
package com.bm.yz.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.yz.R;
import com.bm.yz.activity.MainActivity;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.utils.DPIUtil;
import com.bm.yz.utils.DigUtils;
import com.bm.yz.view.IndexViewPager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class NoteHomeFragment extends Fragment implements View.OnClickListener{
	/**
	 * Inflated once in onCreateView and reused on later calls, so initView and initViewPager run
	 * against the same view tree each time the activity is created.
	 */
	private View view;
	private ImageView iv_right;
	private FragmentManager fragmentManager;
	private RelativeLayout rl_scroll;
	private TextView note_yuan;
	private TextView note_school;
	private TextView note_city;
	private TextView note_proince;
	private TextView note_all;
	private View line;
	/**
	 * The current underline animation; choiceNote ends it before replacing it, so two animations
	 * never drive the line's x at once.
	 */
	private ObjectAnimator animator;
	private NoteItemHomeFragment noteitemfragment;
	private IndexViewPager vp;
	/**
	 * Pages in pager order; cleared and rebuilt by initViewPager, and read by ViewPagerAdapter for
	 * both item lookup and count.
	 */
	private List<NoteItemHomeFragment> fragmentList = new ArrayList<NoteItemHomeFragment>();
	/**
	 * Index of the page the tabs last selected; starts at 4 to match the setCurrentItem(4) in
	 * initView, so a click on the tab already shown does nothing.
	 */
	private int currP=4;
	/**
	 * Set after the first pre-draw so the underline is resized only once, even though the listener
	 * stays registered for every later frame.
	 */
	private boolean isMeasured;
	private int width;
	private boolean isFirst = true;//跳过创建页面时第一次的onPageSelected回调
	private String TAG = getClass().getSimpleName();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "onCreatView");
		if (view == null) {
			view = inflater.inflate(R.layout.fg_note_home, null);
		}
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		Log.e(TAG, "onActivityCreated");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.e(TAG, "setUstVisibleHint");
	}
	private void initView() {
		note_school = (TextView)view.findViewById(R.id.note_shool_tv);
		note_city = (TextView)view.findViewById(R.id.note_city_tv);
		note_proince = (TextView)view.findViewById(R.id.note_proince_tv);
		note_all = (TextView)view.findViewById(R.id.note_all_tv);
		note_yuan = (TextView)view.findViewById(R.id.note_hot_tv);
		iv_right= (ImageView) view
				.findViewById(R.id.iv_right);
		rl_scroll = (RelativeLayout)view.findViewById(R.id.rl_scroll);
		line = view.findViewById(R.id.line);
		initViewPager();
		// Label widths are zero until layout runs, so the underline is sized in a pre-draw
		// listener rather than directly here.
		ViewTreeObserver observer = line.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!isMeasured) {
					width = note_yuan.getWidth();
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) line.getLayoutParams();
					layoutParams.width = width;
					// Width copies the first label so the underline spans one tab; the height is 5
					// dp converted to pixels for the screen density.
					layoutParams.height = DPIUtil.dip2px(getActivity(), 5.0F);
					line.setLayoutParams(layoutParams);
					isMeasured = true;
				}
				// Returning true lets the pending frame draw.
				return true;
			}
		});
		note_school.setOnClickListener(this);
		note_city.setOnClickListener(this);
		note_proince.setOnClickListener(this);
		note_all.setOnClickListener(this);
		note_yuan.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		// Opens on the page with no ids; the first onPageSelected this triggers is swallowed by
		// isFirst, so the underline is not animated for it.
		vp.setCurrentItem(4);
		vp.setCanScroll(false);
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
	
	private void initViewPager() {
		vp = (IndexViewPager)view.findViewById(R.id.vp);
		// Clearing first keeps the list at five pages if the activity is created again.
		fragmentList.clear();
		//添加page
		NoteItemHomeFragment noteItemHomeFragment1 = new NoteItemHomeFragment();
		// Page 0 sends every stored id (college, school, city and province) with a from value of
		// 4.
		noteItemHomeFragment1.whereFrom(4, SharedPreferencesUtils.getInstance()
				.getCollegeId(), SharedPreferencesUtils.getInstance()
				.getSchoolId(), SharedPreferencesUtils.getInstance()
				.getCityId(), SharedPreferencesUtils.getInstance()
				.getProvinceId());
		fragmentList.add(noteItemHomeFragment1);

		NoteItemHomeFragment noteItemHomeFragment2 = new NoteItemHomeFragment();
		// Page 1 drops the college id and keeps school, city and province.
		noteItemHomeFragment2.whereFrom(1, null, SharedPreferencesUtils
				.getInstance().getSchoolId(), SharedPreferencesUtils
				.getInstance().getCityId(), SharedPreferencesUtils
				.getInstance().getProvinceId());
		fragmentList.add(noteItemHomeFragment2);

		NoteItemHomeFragment noteItemHomeFragment3 = new NoteItemHomeFragment();
		// Page 2 keeps only city and province.
		noteItemHomeFragment3.whereFrom(2, null, null, SharedPreferencesUtils
				.getInstance().getCityId(), SharedPreferencesUtils.getInstance()
				.getProvinceId());
		fragmentList.add(noteItemHomeFragment3);

		NoteItemHomeFragment noteItemHomeFragment4 = new NoteItemHomeFragment();
		// Page 3 keeps only the province.
		noteItemHomeFragment4.whereFrom(3, null, null, null,
				SharedPreferencesUtils.getInstance().getProvinceId());
		fragmentList.add(noteItemHomeFragment4);

		NoteItemHomeFragment noteItemHomeFragment5 = new NoteItemHomeFragment();
		// Page 4 passes no ids, so its requests carry none of the four id parameters.
		noteItemHomeFragment5.whereFrom(4, null, null, null, null);
		fragmentList.add(noteItemHomeFragment5);
		// The adapter uses the activity's fragment manager, not this fragment's child manager, so
		// the five pages are added through the activity.
		ViewPagerAdapter adapter = new ViewPagerAdapter(getActivity()
				.getSupportFragmentManager());
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// The first callback is skipped; every later selection moves the underline to the
				// tab of the newly selected page.
				if (isFirst) {
					isFirst = false;
				} else {
					choiceNote(position);
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_right:
			((MainActivity) getActivity()).resideMenu.openMenu(0);
			break;
		case R.id.note_hot_tv:
			// A tab can be selected only when its id is stored and is not "0"; otherwise a tip is
			// built and the pager stays put. The same check repeats below for school, city and
			// province.
			if (!TextUtils.isEmpty(SharedPreferencesUtils.getInstance()
					.getCollegeId())
					&& !SharedPreferencesUtils.getInstance().getCollegeId()
							.equals("0")) {
				// currP stops a click from re-selecting the page already shown; the underline
				// itself moves through onPageSelected.
				if (currP != 0) {
					vp.setCurrentItem(0);
					currP = 0;
				}
			} else {
				showTip("请先完成个人资料");

			}
			break;
		case R.id.note_shool_tv:
			if (!TextUtils.isEmpty(SharedPreferencesUtils.getInstance()
					.getSchoolId())
					&& !SharedPreferencesUtils.getInstance().getSchoolId()
							.equals("0")) {
				if (currP != 1) {
					vp.setCurrentItem(1);
					currP = 1;
				}
			} else {
				showTip("请先完成个人资料");
			}
			break;
		case R.id.note_city_tv:
			if (!TextUtils.isEmpty(SharedPreferencesUtils.getInstance()
					.getCityId())
					&& !SharedPreferencesUtils.getInstance().getCityId()
							.equals("0")) {
				if (currP != 2) {
					vp.setCurrentItem(2);
					currP = 2;
				}
			} else {
				showTip("请先完成个人资料");
			}
			break;
		case R.id.note_proince_tv:
			if (!TextUtils.isEmpty(SharedPreferencesUtils.getInstance()
					.getProvinceId())
					&& !SharedPreferencesUtils.getInstance().getProvinceId()
							.equals("0")) {
				if (currP != 3) {
					vp.setCurrentItem(3);
					currP = 3;
				}
			} else {
				showTip("请先完成个人资料");

			}
			break;
		case R.id.note_all_tv:
			// The all tab needs no stored id, so it has no check, and it calls choiceNote directly
			// before switching pages.
			if (currP != 4) {
				choiceNote(4);
				vp.setCurrentItem(4);
				currP = 4;
			}
			break;
			
		default:
			break;
		}
	}
	/**
	 * Builds a two-button dialog titled with the given text, where both buttons only dismiss it.
	 */
	private void showTip(String tip) {
		final DigUtils du = new DigUtils(getActivity());
		du.setTitle(tip);
		du.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				du.dismiss();
			}
		});
		du.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				du.dismiss();
			}
		});
	}
	/**
	 * Animates the underline's x from its current position to the x of the tab for the given page
	 * index, 0 to 4 in pager order, over 300 ms. Any other value does nothing.
	 */
	private void choiceNote(int where) {
			switch (where) {
			case 0:
				// Ending a running animation first snaps the line to that animation's end value,
				// so the new one starts from a settled position. For example, a move to tab 3
				// during a slide toward tab 1 first jumps to tab 1's x, then slides from there to
				// tab 3's x.
				if (animator != null) {
					if (animator.isRunning()) {
						animator.end();
					}
				}
				animator = ObjectAnimator.ofFloat(line, "x",
						line.getX(), note_yuan.getX());
				animator.setDuration(300);
				animator.start();
				break;
			case 1:
				if (animator != null) {
					if (animator.isRunning()) {
						animator.end();
					}
				}

				animator = ObjectAnimator.ofFloat(line, "x",
						line.getX(), note_school.getX());
				animator.setDuration(300);
				animator.start();
				break;
			case 2:
				if (animator != null) {
					if (animator.isRunning()) {
						animator.end();
					}
				}

				animator = ObjectAnimator.ofFloat(line, "x",
						line.getX(), note_city.getX());
				animator.setDuration(300);
				animator.start();
				break;

			case 3:
				if (animator != null) {
					if (animator.isRunning()) {
						animator.end();
					}
				}

				animator = ObjectAnimator.ofFloat(line, "x",
						line.getX(), note_proince.getX());
				animator.setDuration(300);
				animator.start();
				break;

			case 4:
				if (animator != null) {
					if (animator.isRunning()) {
						animator.end();
					}
				}

				animator = ObjectAnimator.ofFloat(line, "x",
						line.getX(), note_all.getX());
				animator.setDuration(300);
				animator.start();
				break;

			default:
				break;
			}
		}
	/**
	 * Gives each tab label its off icon on top; bounds are set to each image's minimum size
	 * because setCompoundDrawables draws with the bounds already on the drawable.
	 */
	private void reSetAll() {
		Drawable hotdraw = getActivity().getResources().getDrawable(R.mipmap.hdyuanoff);
		hotdraw.setBounds(0, 0, hotdraw.getMinimumWidth(), hotdraw.getMinimumHeight());
		note_yuan.setCompoundDrawables(null,hotdraw,null,null);
		Drawable schooldraw = getActivity().getResources().getDrawable(R.mipmap.hdschooloff);
		schooldraw.setBounds(0, 0, schooldraw.getMinimumWidth(), schooldraw.getMinimumHeight());
		note_school.setCompoundDrawables(null,schooldraw,null,null);
		Drawable citydraw = getActivity().getResources().getDrawable(R.mipmap.hdcityoff);
		citydraw.setBounds(0, 0, citydraw.getMinimumWidth(), citydraw.getMinimumHeight());
		note_city.setCompoundDrawables(null,citydraw,null,null);
		Drawable procedraw = getActivity().getResources().getDrawable(R.mipmap.hdshengoff);
		procedraw.setBounds(0, 0, procedraw.getMinimumWidth(), procedraw.getMinimumHeight());
		note_proince.setCompoundDrawables(null,procedraw,null,null);
		Drawable alldraw = getActivity().getResources().getDrawable(R.mipmap.hdalloff);
		alldraw.setBounds(0, 0, alldraw.getMinimumWidth(), alldraw.getMinimumHeight());
		note_all.setCompoundDrawables(null,alldraw,null,null);
	}
	/**
	 * Pops the top back-stack entry, then adds the given fragment to the note_content container as
	 * a new back-stack entry, so Back removes it again.
	 */
	public void beginFragment(Fragment fragment) {
		removeFragment();
		if (fragmentManager == null) {
			fragmentManager = getFragmentManager();
		}
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.note_content, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		
	}
	/**
	 * Fetches the fragment manager lazily on first use and pops its top back-stack entry.
	 */
	private void removeFragment() {
		if (fragmentManager == null) {
			fragmentManager = getFragmentManager();
		}
		fragmentManager.popBackStack();
	}
	class ViewPagerAdapter extends FragmentStatePagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Returns the prebuilt instance from fragmentList rather than creating a new one.
		 */
		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

	}
	
}
