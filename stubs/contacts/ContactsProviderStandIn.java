// Stand-in for the device's contacts provider (ContactsContract.AUTHORITY), which the Android host
// here (Robolectric) lacks. Backed by SQLite, it serves only what the app calls: phone rows sorted
// and filtered by the app's selection, the lookup by number, delete by lookup key, and the inserts
// of a raw contact with its name and phone data rows. The start and the tests register it; the
// app's manifest does not.
package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProviderStandIn extends ContentProvider {
    private static final int PHONES = 1, DATA_ROW = 2, PHONE_LOOKUP = 3, CONTACT_BY_LOOKUP = 4, RAW_CONTACTS = 5, DATA = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ROW);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*", CONTACT_BY_LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
    }
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Contacts live in memory and vanish with this provider, unlike the device's provider,
        // which keeps them on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT, display_name TEXT)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, data1 TEXT, data2 INTEGER)");
        // The lookup key of a contact is its raw contact id: each raw contact is one contact here.
        db.execSQL("CREATE VIEW phone_rows AS SELECT phones._id AS _id, display_name, data1, data2, raw_contact_id,"
                + " raw_contact_id AS lookup FROM phones JOIN raw_contacts ON raw_contacts._id = raw_contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
        case PHONES:
            return db.query("phone_rows", projection, selection, selectionArgs, null, null, sortOrder);
        case DATA_ROW:
            return db.query("phone_rows", projection, "_id = ?", new String[] { uri.getLastPathSegment() }, null, null, null);
        case PHONE_LOOKUP:
            // Compares numbers as exact strings, whereas the device's provider also matches the
            // same number written in another format.
            return db.query(true, "phone_rows", new String[] { "lookup" }, "data1 = ?",
                    new String[] { uri.getLastPathSegment() }, null, null, null, null);
        default:
            throw new IllegalArgumentException("Unsupported query " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
        case RAW_CONTACTS:
            return ContentUris.withAppendedId(uri, db.insert("raw_contacts", "account_type", values));
        case DATA:
            String rawContactId = values.getAsString("raw_contact_id");
            if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
                ContentValues name = new ContentValues();
                name.put("display_name", values.getAsString("data1"));
                db.update("raw_contacts", name, "_id = ?", new String[] { rawContactId });
                // Returns id 0 rather than a new data row's id, as the device's provider would,
                // because the name is stored on the raw contact row.
                return ContentUris.withAppendedId(uri, 0);
            }
            ContentValues phone = new ContentValues();
            phone.put("raw_contact_id", rawContactId);
            phone.put("data1", values.getAsString("data1"));
            phone.put("data2", values.getAsInteger("data2"));
            return ContentUris.withAppendedId(uri, db.insert("phones", null, phone));
        default:
            throw new IllegalArgumentException("Unsupported insert " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != CONTACT_BY_LOOKUP) {
            throw new IllegalArgumentException("Unsupported delete " + uri);
        }
        String[] id = { uri.getLastPathSegment() };
        db.delete("phones", "raw_contact_id = ?", id);
        return db.delete("raw_contacts", "_id = ?", id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app updates no contacts");
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike the device's provider, which returns each URI's MIME
        // type.
        return null;
    }
}
