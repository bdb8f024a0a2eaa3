package com.dalsaria.flames.ui.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalsaria.flames.AdInitBuilder;
import com.dalsaria.flames.provider.dal.net.http.entity.message.ALLMessagePageData;
import com.dalsaria.flames.provider.dal.net.http.entity.message.MessageData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the titles of the last page's messages; choosing one opens it.
 */
public class MessageListActivity extends Activity implements AdapterView.OnItemClickListener {
    private List<MessageData> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ALLMessagePageData page = AdInitBuilder.getInstance().getMessagePage();
        messages = page == null ? new ArrayList<>() : page.getMessageList();
        List<String> titles = new ArrayList<>();
        for (MessageData messageData : messages) {
            titles.add(messageData.getTitle());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AdInitBuilder.openMessageDetail(this, messages.get(position));
    }
}
