// The start command: opens 五邑通 under Robolectric against the stand-in ticket office, on a phone at
// the place of phone.json, prints the screen, then reads commands from standard input: tap <id>,
// type <id> <text>, item <list id> <position>, scroll <id> <position>, push <title> <content>,
// push adv <id>, back, quit.
package host;

import com.baidu.android.pushservice.PushManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result r = new JUnitCore().run(Start.class);
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Host host = new Host();
		Host.Place place = Host.phone().place;
		host.place(place.latitude, place.longitude, place.address);
		host.launch();
		System.out.print(host.screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split(" ", 3);
			try {
				if (w[0].equals("quit")) {
					break;
				} else if (w[0].equals("tap")) {
					host.tap(w[1]);
				} else if (w[0].equals("type")) {
					host.type(w[1], w.length > 2 ? w[2] : "");
				} else if (w[0].equals("item")) {
					host.item(w[1], Integer.parseInt(w[2]));
				} else if (w[0].equals("scroll")) {
					host.scroll(w[1], Integer.parseInt(w[2]));
				} else if (w[0].equals("push")) {
					boolean adv = w[1].equals("adv");
					if (!PushManager.deliver(adv ? null : w[1], adv ? null : w[2], adv ? "{\"id\":" + w[2] + "}" : null)) {
						System.out.println("! the app has not started push work (register first)");
					}
					host.settle();
				} else if (w[0].equals("back")) {
					host.back();
				} else if (w[0].length() > 0) {
					System.out.println("? tap <id> | type <id> <text> | item <list id> <position> | scroll <id> <position>"
							+ " | push <title> <content> | push adv <id> | back | quit");
					continue;
				}
			} catch (RuntimeException e) {
				System.out.println("! " + e);
			}
			System.out.print(host.screen());
		}
		host.stop();
	}
}
