package com.torneza.wuyitong;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torneza.wuyitong.activity.SelectActivity;
import com.torneza.wuyitong.model.Selector;

import host.Host;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectTest {
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private void open(int type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectActivity.class);
		i.putExtra("type", type);
		host.open(i);
	}

	private List<String> shown() {
		ListAdapter a = ((ListView) host.view("select_items_list_view")).getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			names.add(((Selector) a.getItem(i)).getDisplayValue());
		}
		return names;
	}

	@Test
	public void eachTypeListsItsItems() {
		open(1);
		assertEquals(12, shown().size());
		assertEquals("五邑大学", shown().get(0));
		open(2);
		assertEquals(32, shown().size());
		assertEquals("江门", shown().get(0));
		open(3);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals(11, shown().size());
		assertEquals(String.valueOf(year - 8), shown().get(0));
		assertEquals(String.valueOf(year + 2), shown().get(10));
		open(4);
		assertEquals(22, shown().size());
		assertEquals("澳门", shown().get(21));
		open(5);
		assertEquals("[1, 2, 3]", shown().toString());
	}

	@Test
	public void searchFiltersByChineseInitialsAndFullPinyin() {
		open(2);
		host.type("edit_search", "山");
		assertEquals("[台山, 鹤山, 佛山, 中山]", shown().toString());
		host.type("edit_search", "JM");
		assertEquals("[江门]", shown().toString());
		host.type("edit_search", "sz");
		assertEquals("[深圳]", shown().toString());
		host.type("edit_search", "shantou");
		assertEquals("[汕头]", shown().toString());
		host.type("edit_search", "zhou");
		assertEquals("[广州, 惠州, 梅州, 潮州]", shown().toString());
		host.type("edit_search", "xyz");
		assertEquals(0, shown().size());
		host.type("edit_search", " ");
		assertEquals(32, shown().size());
	}
}
