package me.torrenor.mobileedu.handler;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import me.torrenor.mobileedu.handler.interfaces.IIntentParser;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Reads the TorreNor user id from the Contacts data row that the Contacts app opened (the
 * profile row written by ContactsActions, whose DATA1 holds the uid).
 */
@EBean
public class ContactIntentParser implements IIntentParser {

    @RootContext
    Context context;

    /**
     * Null when the intent names no row or the row cannot be read.
     */
    @Override
    public String parserIntent(Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(data,
                new String[]{ContactsContract.Data.DATA1}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
