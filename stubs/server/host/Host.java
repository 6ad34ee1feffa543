// The start command's host: plays the part of the Android system around the app under Robolectric.
// It starts activities that the app asks for, hands results back, waits for the app's network
// replies and prints the screen. Used by the start command (Start) and by the tests.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ISms;
import com.torneza.wuyitong.activity.WelcomeActivity;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.util.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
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

	/** starts the stand-in and points the app at it */
	public Host() {
		office = TicketOffice.start(0);
		AbstractApi.updateApiHose(office.apiBase());
		new Settings(RuntimeEnvironment.getApplication()).set("weather_base", office.weatherBase());
		// the phone's SMS service, which SmsManager.divideMessage asks; sending is recorded by ShadowSmsManager
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createNullProxy(ISms.class));
		TelephonyManager.disableServiceHandleCaching();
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
		return open(intent, false);
	}

	private Activity open(Intent intent, boolean forResult) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).pause();
			}
			stack.add(Robolectric.buildActivity(c, intent).setup());
			requests.add(forResult ? intent : null);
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
		boolean changed = false;
		for (int i = 0; i < stack.size(); i++) {
			ShadowActivity sa = shadowOf(stack.get(i).get());
			ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
			if (started == null) {
				continue;
			}
			Intent next = started.intent;
			changed = true;
			if (next.getComponent() == null || !next.getComponent().getPackageName().equals(top().getPackageName())) {
				sent.add(next);
			} else {
				open(next, started.requestCode >= 0);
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
		Dialog d = ShadowDialog.getLatestDialog();
		PopupWindow p = popup();
		View[] roots = { d != null && d.isShowing() ? d.getWindow().getDecorView() : null,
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

	/** the popup window on the screen, if any */
	private static PopupWindow popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() ? p : null;
	}

	public void tap(String idName) {
		View v = view(idName);
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName);
		}
		// a finger on a view that takes no clicks reaches the nearest parent that does
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		settle();
	}

	public void type(String idName, String text) {
		((TextView) view(idName)).setText(text);
		settle();
	}

	/** taps a list's row as a finger would: the row's own click handler, else the list's */
	public void item(String listId, int position) {
		AdapterView<?> list = (AdapterView<?>) view(listId);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null) {
			throw new IllegalArgumentException("no row " + position + " in " + listId);
		}
		if (!row.performClick()) {
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
		settle();
	}

	/** the back key, as the system sends it: down then up */
	public void back() {
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** what the screen shows: the activity, its visible texts with their id names, the last toast, dialog or popup */
	public String screen() {
		if (top() == null) {
			return "== (the app is closed)\n";
		}
		StringBuilder sb = new StringBuilder("== " + top().getClass().getSimpleName() + "\n");
		texts(top().getWindow().getDecorView(), sb, "");
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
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
		if (!sent.isEmpty()) {
			sb.append("-- sent: ").append(sent.get(sent.size() - 1)).append('\n');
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
