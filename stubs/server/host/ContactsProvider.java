// The phone's contacts for the host: a content provider under ContactsContract's authority with the
// contacts of phone.json, and the contact picker that answers ACTION_PICK on Contacts.CONTENT_URI.
package host;

import android.app.ListActivity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class ContactsProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	/** contacts (content://com.android.contacts/contacts[/id]) or their phone numbers (data/phones, by contact id) */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// Projection, selection and sort order are ignored here, and the phones query takes
		// args[0] as the contact id; the platform's contacts provider applies all of them.
		boolean phones = uri.getPathSegments().get(0).equals("data");
		MatrixCursor c = new MatrixCursor(phones ? new String[] { Phone.CONTACT_ID, Phone.TYPE, Phone.NUMBER }
				: new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER });
		String id = phones ? (args == null ? null : args[0]) : uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : null;
		for (Host.Contact k : Host.phone().contacts) {
			if (id != null && !id.equals(String.valueOf(k.id))) {
				continue;
			}
			if (!phones) {
				c.addRow(new Object[] { k.id, k.name, k.phones.isEmpty() ? 0 : 1 });
			}
			for (int i = 0; phones && i < k.phones.size(); i++) {
				c.addRow(new Object[] { k.id, k.phones.get(i).get(0), k.phones.get(i).get(1) });
			}
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Null for every URI, where the platform's contacts provider returns the MIME type of its
		// rows.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the host's contacts are read only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException("the host's contacts are read only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		throw new UnsupportedOperationException("the host's contacts are read only");
	}

	/** the contact picker: a list of the contacts; the picked one's URI goes back as the result */
	public static class Picker extends ListActivity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Cursor c = getContentResolver().query(getIntent().getData(), null, null, null, null);
			setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, c,
					new String[] { Contacts.DISPLAY_NAME }, new int[] { android.R.id.text1 }, 0));
		}

		@Override
		protected void onListItemClick(ListView l, View v, int position, long id) {
			setResult(RESULT_OK, new Intent().setData(ContentUris.withAppendedId(getIntent().getData(), id)));
			finish();
		}
	}
}
