/*
 * Runs a one-time welcome tour before the main screen opens. A stored "has_welcome" flag, true
 * when absent, decides whether the five-page image pager is shown or the activity goes straight on
 * to MainActivity. Five images are inflated into a list that the pager adapter uses to add and
 * remove page views, while a page listener highlights the matching dot among five point views and
 * reveals the start button only on the last page. Tapping start, or skipping the tour, clears the
 * flag so later launches skip it.
 */
package com.torneza.wuyitong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.util.Settings;

import java.util.LinkedList;
import java.util.List;

public class WelcomeActivity extends Activity {
	private ViewPager pager;
	private LinkedList<ImageView> pagePoints;
	private LinkedList<ImageView> pageImages;
	private Button startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		// 判断是否是第一次使用
		boolean hasWelcome = new Settings(this).getBoolean("has_welcome", true);

		if (!hasWelcome) {
			// Skipping calls the same handler as the start button; its View argument is unused, so
			// null is accepted. It rewrites the flag and finishes this activity.
			on_start_app(null);
		} else {
			pager = (ViewPager) findViewById(R.id.welcome_pagers);
			startButton = (Button) findViewById(R.id.start);
			pagePoints = new LinkedList<ImageView>();
			pageImages = new LinkedList<ImageView>();
			LayoutInflater inflater = getLayoutInflater();
			addImage(R.drawable.welcome_01, inflater);
			addImage(R.drawable.welcome_02, inflater);
			addImage(R.drawable.welcome_03, inflater);
			addImage(R.drawable.welcome_04, inflater);
			addImage(R.drawable.welcome_05, inflater);
			// The dots are added in page order because onPageSelected looks a dot up by the page
			// index.
			pagePoints.add((ImageView) findViewById(R.id.welcome_point_01));
			pagePoints.add((ImageView) findViewById(R.id.welcome_point_02));
			pagePoints.add((ImageView) findViewById(R.id.welcome_point_03));
			pagePoints.add((ImageView) findViewById(R.id.welcome_point_04));
			pagePoints.add((ImageView) findViewById(R.id.welcome_point_05));

			pager.setAdapter(new PagerAdapterEx(pageImages));
			pager.setOnPageChangeListener(new PageChangeListener());
		}
	}

	public void on_start_app(View view) {
		// Clearing the flag before leaving is what makes every later launch skip the tour.
		new Settings(this).set("has_welcome", false);
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the welcome screen from the back stack, so Back from MainActivity does
		// not return here.
		finish();
	}

	private void addImage(int resourceId, LayoutInflater inflater) {
		ImageView image = (ImageView) inflater.inflate(R.layout.adver_image, null);
		image.setImageResource(resourceId);
		pageImages.add(image);
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			// Every dot is reset before one is highlighted, so only the current page's dot shows
			// as current.
			for (ImageView view : pagePoints) {
				view.setImageResource(R.drawable.welcome_point_normal);
			}
			ImageView point = pagePoints.get(index);
			point.setImageResource(R.drawable.welcome_point_current);

			// 显示最后一個页的时候，显示开始按钮
			if (index == 4) {
				// Index 4 is the fifth and last page for the five images added in onCreate; adding
				// or removing pages means changing this number.
				startButton.setVisibility(View.VISIBLE);
			} else {
				startButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	public static class PagerAdapterEx extends PagerAdapter {
		private List<ImageView> listViews;

		public PagerAdapterEx(List<ImageView> images) {
			// The list is kept as passed, not copied, so the adapter sees the activity's own image
			// list.
			this.listViews = images;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return (listViews == null) ? 0 : listViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(listViews.get(position), 0);
			return listViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
