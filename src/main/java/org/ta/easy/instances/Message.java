package org.ta.easy.instances;

import android.database.Cursor;

import org.ta.easy.utils.base.MessagesTable;

/**
 * A message from the service, read from a row of the messages table.
 */
public class Message {
    private final String mTitle;
    private final String mMessage;

    public Message(Cursor cursor) {
        mTitle = cursor.getString(cursor.getColumnIndexOrThrow(MessagesTable.Columns.TITLE));
        mMessage = cursor.getString(cursor.getColumnIndexOrThrow(MessagesTable.Columns.MESSAGE));
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }
}
