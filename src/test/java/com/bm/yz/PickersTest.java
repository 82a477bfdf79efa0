/*
 * Robolectric tests of the grid pickers: provinces, cities, interests and schools, whose lists
 * come from the test server, and the choices each picker hands back. choices waits for the grid to
 * fill and reads each row's text, tap clicks the row with a given text, and open starts
 * UserChoiceActivity with a from value that selects which list it shows. Where a picker opens
 * another for a result, the result is passed back by hand with receiveResult.
 */
package com.bm.yz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.bm.yz.activity.SelectProinceActivity;
import com.bm.yz.activity.UserChoiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class PickersTest extends AppHarness {

	/** The texts the picker's grid shows, once the server's list has come. */
	static List<String> choices(final Activity picker) {
		final GridView grid = (GridView) picker.findViewById(R.id.uc_gv);
		// waitFor's result is ignored, so a grid that never fills gives an empty list and the
		// caller's assertion reports it.
		waitFor(new Check() {
			@Override
			public boolean done() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		});
		List<String> texts = new ArrayList<String>();
		// The adapter is checked again on each pass, so a grid without one yields an empty list.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			texts.add(text(row(grid, i), R.id.uc_tv));
		}
		return texts;
	}

	/** Taps the grid's choice showing this text. */
	static void tap(Activity picker, String choice) {
		GridView grid = (GridView) picker.findViewById(R.id.uc_gv);
		// The row is found by its position among the shown texts; choices first waits for the grid
		// to fill.
		int i = choices(picker).indexOf(choice);
		row(grid, i).findViewById(R.id.uc_tv).performClick();
	}

	static UserChoiceActivity open(int from, String... extras) {
		Intent intent = intent(UserChoiceActivity.class).putExtra("from", from);
		// Extras come as alternating key and value; an odd count throws at extras[i + 1].
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(UserChoiceActivity.class, intent).setup().get();
	}

	/** The place picker as the new-group screen opens it: province, then a city, hands back both with the address. */
	@Test
	public void placePickerHandsBackProvinceAndCity() {
		// Opened with from 2 and no 3, as the new-group screen opens it; the result code it gives
		// back is 3.
		Intent intent = intent(SelectProinceActivity.class).putExtra("from", 2).putExtra("no", 3);
		SelectProinceActivity place = Robolectric.buildActivity(SelectProinceActivity.class, intent).setup().get();
		assertEquals("[江苏省, 浙江省, 安徽省]", choices(place).toString());
		tap(place, "江苏省");
		ShadowActivity.IntentForResult cities = shadowOf(place).getNextStartedActivityForResult();
		// Tapping the first province starts the city picker for a result, with that province's id,
		// 1.
		assertEquals("1", cities.intent.getStringExtra("shengId"));
		UserChoiceActivity city = Robolectric.buildActivity(UserChoiceActivity.class, cities.intent).setup().get();
		assertEquals("[南京市, 苏州市]", choices(city).toString());
		tap(city, "苏州市");
		assertTrue(city.isFinishing());
		// The city picker's result is delivered to the province picker, which then finishes with
		// province and city combined.
		shadowOf(place).receiveResult(cities.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals(3, shadowOf(place).getResultCode());
		Intent chosen = shadowOf(place).getResultIntent();
		assertEquals("江苏省苏州市", chosen.getStringExtra("address"));
		assertEquals("1", chosen.getStringExtra("shengId"));
		assertEquals("2", chosen.getStringExtra("cityId"));
		assertTrue(place.isFinishing());
	}

	@Test
	public void interestsAreTickedAndHandedBackTogether() {
		// With from 4 the picker lists interests; the interest passed in loves is already ticked.
		UserChoiceActivity picker = open(4, "loves", "篮球");
		assertEquals(8, choices(picker).size());
		tap(picker, "音乐");
		picker.findViewById(R.id.tv_right).performClick();
		assertEquals(4, shadowOf(picker).getResultCode());
		// Confirming returns the ticked ids and names, each joined by commas in the same order,
		// with result code 4.
		assertEquals("1,3", shadowOf(picker).getResultIntent().getStringExtra("loveId"));
		assertEquals("篮球,音乐", shadowOf(picker).getResultIntent().getStringExtra("love"));
	}

	@Test
	public void schoolsAreThoseOfTheCityOrFoundByName() {
		// With from 1 and province and city ids, the grid lists that city's schools.
		UserChoiceActivity picker = open(1, "shengId", "1", "cityId", "1");
		assertEquals("[江宁大学, 江宁理工大学]", choices(picker).toString());
		fill(picker.getWindow().getDecorView(), R.id.selcet_school_et, "钱塘");
		picker.findViewById(R.id.select_school_select).performClick();
		assertTrue(waitFor(new Check() {
			@Override
			public boolean done() {
				// The name search replaces the list with the matches, so the wait is for exactly
				// one school.
				return "[钱塘大学]".equals(choices(picker).toString());
			}
		}));
		tap(picker, "钱塘大学");
		// Tapping a school hands back its id and name at once, with no confirm step.
		assertEquals("4", shadowOf(picker).getResultIntent().getStringExtra("schoolId"));
		assertEquals("钱塘大学", shadowOf(picker).getResultIntent().getStringExtra("school"));
	}

	@Test
	public void confirmingInterestsForAGroupSearchWithNoTypeChosenClosesThePicker() {
		// Opened for a group search with no 121; confirming with nothing ticked still closes the
		// picker.
		Intent intent = intent(UserChoiceActivity.class).putExtra("from", 4).putExtra("no", 121);
		UserChoiceActivity picker = Robolectric.buildActivity(UserChoiceActivity.class, intent).setup().get();
		assertEquals(8, choices(picker).size());
		picker.findViewById(R.id.tv_right).performClick();
		assertTrue(picker.isFinishing());
	}
}
