/*
 * Serves the phone's address book to the app from a fixed list of [name, number] rows, registered
 * under ContactsContract.AUTHORITY. install builds the provider and fills it. query then answers
 * the contacts table, filtered by the id arguments, and other tables, filtered by a contact_id in
 * the selection. Row i has id i + 1 in every table, so contact, raw-contact and phone lookups
 * agree. insert only returns a new id, and delete and update change nothing.
 */
package me.torrenor.mobileedu.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;

/**
 * The phone's address book as the Contacts provider holds it, for the tables the app reads:
 * contacts (id, name), raw contacts (version) and phone numbers; what the app writes back is taken.
 */
public class PhoneContacts extends ContentProvider {
    /**
     * The order of entries fixes the ids: the first entry has id 1.
     */
    private final List<String[]> rows = new ArrayList<>();

    /** Registers the provider with the given [name, number] rows, ids from 1. */
    public static void install(String[]... nameAndNumber) {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // create(info) registers the provider for the authority, and the rows are added to that
        // same instance afterwards.
        PhoneContacts provider = Robolectric.buildContentProvider(PhoneContacts.class).create(info).get();
        provider.rows.addAll(Arrays.asList(nameAndNumber));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Catches the digits after "contact_id =". A null selection is searched as an empty string
        // and matches nothing.
        Matcher contactId = Pattern.compile("contact_id\\s*=\\s*(\\d+)").matcher(selection == null ? "" : selection);
        for (int i = 0; i < rows.size(); i++) {
            String id = String.valueOf(i + 1);
            // On the Contacts URI a row is wanted when there are no args or its id is among them.
            // On other URIs the selection must name the row's id, so "contact_id = 2" returns only
            // the second row. Data URI queries return no rows. find(0) restarts the search for
            // each row.
            boolean wanted = uri.equals(ContactsContract.Contacts.CONTENT_URI)
                    ? args == null || Arrays.asList(args).contains(id)
                    : !uri.equals(ContactsContract.Data.CONTENT_URI) && contactId.find(0) && contactId.group(1).equals(id);
            if (wanted) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = column(projection[c], id, rows.get(i));
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    /**
     * Any column not listed gets the row's id, so _ID and every id column agree. VERSION is always
     * "1".
     */
    private static Object column(String name, String id, String[] row) {
        switch (name) {
            case ContactsContract.Contacts.DISPLAY_NAME: return row[0];
            case ContactsContract.CommonDataKinds.Phone.NUMBER: return row[1];
            case ContactsContract.RawContacts.VERSION: return "1";
            case ContactsContract.Contacts.PHOTO_THUMBNAIL_URI: return null;
            default: return id;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored: with two rows the returned uri ends in 3, and it does so on every
        // call.
        return ContentUris.withAppendedId(uri, rows.size() + 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
