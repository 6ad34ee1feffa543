// The start command's host: plays the part of the Android system around the app under Robolectric.
// It starts activities that the app asks for, hands results back, waits for the app's network
// replies and prints the screen; it plays the phone's SMS service, contacts and place too.
// Used by the start command (Start) and by the tests.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ISms;
import com.baidu.android.pushservice.PushManager;
import com.google.gson.Gson;
import com.torneza.wuyitong.activity.WelcomeActivity;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.util.Settings;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ticketoffice.TicketOffice;

public class Host {

	public final TicketOffice office;
	/** activities on the screen, the top one last */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** intents for other apps (dial, mail), last one last */
	public final List<Intent> sent = new ArrayList<>();
	private final List<Intent> requests = new ArrayList<>();
	private int sentShown;
	private ShadowSmsManager.TextSmsParams smsReported;

	/** the phone's data file, phone.json beside the host: its contacts and its place */
	static class PhoneData {
		List<Contact> contacts;
		Place place;
	}

	static class Contact {
		long id;
		String name;
		List<List<String>> phones; // [type, number]
	}

	static class Place {
		double latitude;
		double longitude;
		String[] address;
	}

	static PhoneData phone() {
		try (Reader r = new InputStreamReader(Host.class.getResourceAsStream("/host/phone.json"), "UTF-8")) {
			return new Gson().fromJson(r, PhoneData.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** starts the stand-in and points the app at it */
	public Host() {
		office = TicketOffice.start(0);
		AbstractApi.updateApiHose(office.apiBase());
		new Settings(RuntimeEnvironment.getApplication()).set("weather_base", office.weatherBase());
		// the phone's SMS service, which SmsManager.divideMessage asks; sending is recorded by ShadowSmsManager
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createNullProxy(ISms.class));
		TelephonyManager.disableServiceHandleCaching();
		Robolectric.setupContentProvider(ContactsProvider.class, Contacts.CONTENT_URI.getAuthority());
		PushManager.stopWork(null); // a phone on which the app has not started push work yet
	}

	/** the phone's place: its last known location and the address lines that its geocoder gives there */
	public void place(double latitude, double longitude, String... address) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
		Address a = new Address(Locale.CHINA);
		a.setLatitude(latitude);
		a.setLongitude(longitude);
		for (int i = 0; i < address.length; i++) {
			a.setAddressLine(i, address[i]);
		}
		PhoneGeocoder.places.add(a);
	}

	public void stop() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			stack.get(i).pause().stop().destroy();
		}
		office.stop();
	}

	/** opens the app at its launcher */
	public Activity launch() {
		return open(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
	}

	/** opens a screen on top, as the launcher would */
	public Activity open(Intent intent) {
		return open(intent, null);
	}

	/** opens the screen of the intent; request is the app's intent when it asked for a result */
	private Activity open(Intent intent, Intent request) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause();
			}
			stack.add(Robolectric.buildActivity(c, intent).setup());
			requests.add(request);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		settle();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** waits for the app's background work and replies, and follows the screens it opens or closes */
	public void settle() {
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = follow();
			if (changed || busy()) {
				quiet = 0;
			} else {
				quiet++;
			}
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private boolean follow() {
		boolean changed = sms();
		Context app = RuntimeEnvironment.getApplication();
		ShadowInstrumentation system = shadowOf(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
		ShadowActivity.IntentForResult started;
		// each screen the app starts, from an activity or from its application context (a push)
		while ((started = ReflectionHelpers.callInstanceMethod(system, "getNextStartedActivityForResult")) != null) {
			Intent next = started.intent;
			Intent request = started.requestCode >= 0 ? next : null;
			changed = true;
			if (Intent.ACTION_PICK.equals(next.getAction()) && Contacts.CONTENT_URI.equals(next.getData())) {
				open(new Intent(next).setClassName(app, ContactsProvider.Picker.class.getName()), request);
			} else if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
				// Intents for other apps are only recorded here; Android would start the other
				// app.
				sent.add(next);
			} else {
				open(next, request);
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (a.isFinishing()) {
				changed = true;
				boolean wasTop = i == stack.size() - 1;
				ShadowActivity sa = shadowOf(a);
				stack.remove(i).pause().stop().destroy();
				Intent request = requests.remove(i);
				if (wasTop && !stack.isEmpty()) {
					ActivityController<? extends Activity> prev = stack.get(stack.size() - 1);
					if (request != null) {
						shadowOf(prev.get()).receiveResult(request, sa.getResultCode(), sa.getResultIntent());
					}
					prev.resume();
				}
			}
		}
		return changed;
	}

	/** the phone's SMS service: prints each text the app sends and reports it sent, then delivered */
	private boolean sms() {
		ShadowSmsManager.TextSmsParams p = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		if (p == null || p == smsReported) {
			return false;
		}
		smsReported = p;
		System.out.println("SMS to " + p.getDestinationAddress() + ": " + p.getText());
		try {
			// Sending and delivery are always reported as RESULT_OK, unlike a real network, which
			// can report a failure code to the sent intent.
			p.getSentIntent().send(Activity.RESULT_OK);
			if (p.getDeliveryIntent() != null) {
				p.getDeliveryIntent().send(Activity.RESULT_OK);
			}
		} catch (PendingIntent.CanceledException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	/** a thread of the app that is still working (not one that only sleeps, like a countdown) */
	private boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] st = e.getValue();
			if (e.getKey() == Thread.currentThread() || st.length == 0 || st[0].getMethodName().equals("sleep")) {
				continue;
			}
			for (StackTraceElement f : st) {
				if (f.getClassName().startsWith("com.torneza.wuyitong")) {
					return true;
				}
			}
		}
		return false;
	}

	/** the view of the id name, in the dialog if one shows, else the activity; a name that is no id is taken as the text shown */
	public View view(String idName) {
		Activity a = top();
		int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
		if (id == 0) {
			id = a.getResources().getIdentifier(idName, "id", "android");
		}
		Dialog d = dialog();
		PopupWindow p = popup();
		View[] roots = { d != null ? d.getWindow().getDecorView() : null,
				p != null ? p.getContentView() : null, a.getWindow().getDecorView() };
		for (View root : roots) {
			View v = root == null ? null : id != 0 ? root.findViewById(id) : withText(root, idName);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** a visible view showing the text (for a button that has no id), or null */
	private static View withText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** the dialog of the screen on top, if one shows: a dialog closes with its screen */
	private Dialog dialog() {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).isShowing() && activity(all.get(i).getContext()) == top()) {
				return all.get(i);
			}
		}
		return null;
	}

	/** the popup window of the screen on top, if one shows */
	private PopupWindow popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() && activity(p.getContentView().getContext()) == top() ? p : null;
	}

	private static Activity activity(Context c) {
		while (!(c instanceof Activity) && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return (Activity) c;
	}

	/** the view of the id name if a finger can reach it: shown, itself and its parents */
	private View shown(String idName) {
		View v = view(idName);
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName);
		}
		if (!v.isShown()) {
			throw new IllegalArgumentException(idName + " is not shown");
		}
		return v;
	}

	/** the page that a pager shows */
	private static View page(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	public void tap(String idName) {
		View v = shown(idName);
		if (v instanceof ViewPager) {
			v = page((ViewPager) v);
		}
		// a finger on a view that takes no clicks reaches the nearest parent that does
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		if (!v.isEnabled()) {
			throw new IllegalArgumentException(idName + " is disabled");
		}
		// performClick runs only the click listener; no touch events are sent, so touch listeners
		// see nothing, unlike a real finger.
		v.performClick();
		settle();
	}

	public void type(String idName, String text) {
		((TextView) shown(idName)).setText(text);
		settle();
	}

	/** taps a list's row as a finger would: the row's own click handler, else the list's */
	public void item(String listId, int position) {
		AdapterView<?> list = (AdapterView<?>) shown(listId);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null || !row.isShown()) {
			throw new IllegalArgumentException("no row " + position + " in " + listId);
		}
		if (!row.performClick()) {
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
		settle();
	}

	/** a swipe: a list brings the row of that position onto the screen, a pager turns to that page */
	public void scroll(String idName, int position) {
		View v = shown(idName);
		int count = v instanceof ViewPager ? ((ViewPager) v).getAdapter().getCount() : ((AdapterView<?>) v).getCount();
		if (position < 0 || position >= count) {
			throw new IllegalArgumentException("no position " + position + " in " + idName);
		}
		if (v instanceof ViewPager) {
			((ViewPager) v).setCurrentItem(position);
		} else {
			((AdapterView<?>) v).setSelection(position);
		}
		settle();
	}

	/** the back key, as the system sends it: down then up; a popup window that shows takes it and closes */
	public void back() {
		// Any showing popup is closed here; in Android only a focusable popup takes the back key,
		// and a popup that is not focusable lets the key reach the activity.
		if (popup() != null) {
			popup().dismiss();
		} else {
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		settle();
	}

	/** what the screen shows: the activity, its visible texts with their id names, the last toast, dialog or popup */
	public String screen() {
		if (top() == null) {
			return "== (the app is closed)\n";
		}
		StringBuilder sb = new StringBuilder("== " + top().getClass().getSimpleName() + "\n");
		texts(top().getWindow().getDecorView(), sb, "");
		Dialog d = dialog();
		if (d != null) {
			sb.append("-- dialog\n");
			texts(d.getWindow().getDecorView(), sb, "");
		}
		if (popup() != null) {
			sb.append("-- popup\n");
			texts(popup().getContentView(), sb, "");
		}
		Toast t = ShadowToast.getLatestToast();
		if (t != null) {
			sb.append("-- toast: ").append(toast()).append('\n');
		}
		for (; sentShown < sent.size(); sentShown++) {
			sb.append("-- sent: ").append(sent.get(sentShown)).append('\n');
		}
		return sb.toString();
	}

	/** the last toast's text ("title content" for the app's own toasts) */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		if (t.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		StringBuilder sb = new StringBuilder();
		texts(t.getView(), sb, null);
		return sb.toString().trim();
	}

	private static void texts(View v, StringBuilder sb, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			String text = ((TextView) v).getText().toString();
			if (indent == null) {
				sb.append(text).append(' ');
			} else if (text.length() > 0 || v.getId() != View.NO_ID) {
				sb.append(indent).append(name(v)).append(": ").append(text.replace('\n', ' ')).append('\n');
			}
		} else if (v instanceof ViewPager && indent != null) {
			ViewPager pager = (ViewPager) v;
			View page = page(pager);
			sb.append(indent).append("[").append(name(v)).append("] page ").append(pager.getCurrentItem() + 1).append("/")
					.append(pager.getAdapter() == null ? 0 : pager.getAdapter().getCount());
			sb.append(page instanceof ImageView && ((ImageView) page).getDrawable() != null ? ", picture" : ", no picture").append('\n');
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			String inner = indent;
			if (v instanceof ListView && indent != null) {
				sb.append(indent).append("[").append(name(v)).append("]\n");
				inner = indent + "  ";
			}
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), sb, inner);
			}
		}
	}

	private static String name(View v) {
		if (v.getId() == View.NO_ID) {
			return "-";
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return String.valueOf(v.getId());
		}
	}
}
