/*
 * Shows search results: each message's obj text is appended to the activity's saved pendingValue
 * and written into the result field, replacing the busy notice shown while the search ran.
 */
package app.controller;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.obvario.acsandroid.R;
import com.obvario.acsandroid.SearchOtherActivity;

public final class SearchResultHandler
extends Handler {
    public final SearchOtherActivity activity;

    public SearchResultHandler(SearchOtherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        ((EditText)activity.findViewById(R.id.EditText02)).setText(activity.pendingValue + message.obj.toString());
    }
}
