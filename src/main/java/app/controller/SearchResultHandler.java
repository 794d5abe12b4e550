package app.controller;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.obvario.acsandroid.R;
import com.obvario.acsandroid.SearchOtherActivity;

public final class SearchResultHandler
extends Handler {
    public final SearchOtherActivity activity;

    public SearchResultHandler(SearchOtherActivity searchOtherActivity) {
        this.activity = searchOtherActivity;
    }

    @Override
    public final void handleMessage(Message message) {
        SearchOtherActivity searchOtherActivity = this.activity;
        ((EditText)searchOtherActivity.findViewById(R.id.EditText02)).setText(searchOtherActivity.pendingValue + message.obj.toString());
    }
}
