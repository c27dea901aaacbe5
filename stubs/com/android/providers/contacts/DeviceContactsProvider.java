// Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
// lacks: contacts with a name and phone numbers, kept in memory. It answers the Contacts and Phone
// queries and takes inserts of raw contacts and their name and phone rows. Tests and tries register
// it with Robolectric.setupContentProvider(DeviceContactsProvider.class, ContactsContract.AUTHORITY).
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceContactsProvider extends ContentProvider {
    private final Map<Long, String> names = new LinkedHashMap<>();
    private final Map<Long, List<String>> phones = new LinkedHashMap<>();
    private long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPath().equals(Contacts.CONTENT_URI.getPath())) {
            // Projection, selection and sort order are ignored, and each raw contact id is
            // reported as the contact id, unlike the platform contacts provider, which honours
            // them and aggregates raw contacts under contact ids of its own.
            MatrixCursor cursor = new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER});
            for (Map.Entry<Long, String> contact : names.entrySet()) {
                cursor.addRow(new Object[]{contact.getKey(), contact.getValue(), phones.containsKey(contact.getKey()) ? 1 : 0});
            }
            return cursor;
        }
        if (uri.getPath().equals(Phone.CONTENT_URI.getPath())) {
            // Selected by "contact_id = ?" with the id as the one argument, or all phones
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.NUMBER});
            for (Map.Entry<Long, List<String>> contact : phones.entrySet()) {
                // The selection text is never read: the first argument alone is taken as the
                // contact id.
                if (selectionArgs == null || contact.getKey() == Long.parseLong(selectionArgs[0])) {
                    for (String number : contact.getValue()) {
                        cursor.addRow(new Object[]{contact.getKey(), number});
                    }
                }
            }
            return cursor;
        }
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (uri.getPath().equals(RawContacts.CONTENT_URI.getPath())) {
            names.put(++lastId, null);
            return ContentUris.withAppendedId(uri, lastId);
        }
        if (uri.getPath().equals(Data.CONTENT_URI.getPath())) {
            long id = values.getAsLong(Data.RAW_CONTACT_ID);
            if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))) {
                names.put(id, values.getAsString(StructuredName.DISPLAY_NAME));
            } else if (Phone.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))) {
                if (!phones.containsKey(id)) {
                    phones.put(id, new ArrayList<String>());
                }
                phones.get(id).add(values.getAsString(Phone.NUMBER));
            }
            return ContentUris.withAppendedId(uri, id);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Deletes and updates change nothing and report zero rows in this stub, while the platform
     * provider applies them.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
