package com.torneza.wuyitong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.torneza.wuyitong.network.AsyncImageLoader;
import com.torneza.wuyitong.util.Crypt;

import host.Host;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void imageLandsInViewAndCacheThenComesFromCache() {
		host.launch();
		String url = host.office.imageBase() + "adver.png";
		ImageView first = new ImageView(host.top());
		AsyncImageLoader.load(first, url);
		host.settle();
		assertEquals(4, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
		File cached = new File((String) first.getTag(R.string.image_path));
		assertEquals(Crypt.md5(url) + ".jpg", cached.getName());
		assertTrue(cached.length() > 0);
		assertEquals(1, host.office.imagesServed);

		ImageView second = new ImageView(host.top());
		AsyncImageLoader.load(second, url);
		host.settle();
		assertEquals(3, ((BitmapDrawable) second.getDrawable()).getBitmap().getHeight());
		assertEquals(1, host.office.imagesServed);
	}
}
