// The phone's geocoder for the host: a Robolectric shadow of Geocoder (named in robolectric.properties)
// that gives the address that Host.place set for a location.
package host;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Geocoder.class)
public class PhoneGeocoder {

	static final List<Address> places = new ArrayList<>();

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> found = new ArrayList<>();
		for (Address a : places) {
			if (a.getLatitude() == latitude && a.getLongitude() == longitude && found.size() < maxResults) {
				found.add(a);
			}
		}
		return found;
	}

	@Resetter
	public static void reset() {
		places.clear();
	}
}
