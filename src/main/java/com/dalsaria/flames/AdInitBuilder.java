package com.dalsaria.flames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalsaria.flames.provider.business.interactor.message.event.MessageReadEvent;
import com.dalsaria.flames.provider.business.interactor.message.event.MessageStateListener;
import com.dalsaria.flames.provider.bus.RxBus;
import com.dalsaria.flames.provider.dal.net.http.entity.message.ALLMessagePageData;
import com.dalsaria.flames.provider.dal.net.http.entity.message.MessageData;
import com.dalsaria.flames.provider.dal.util.LogUtils;
import com.dalsaria.flames.provider.logic.message.contract.callback.MessageDataCallback;
import com.dalsaria.flames.provider.support.rx.base.SchedulerProvider;
import com.dalsaria.flames.provider.support.rx.base.SimpleObserver;
import com.dalsaria.flames.ui.message.MessageDetailActivity;
import com.dalsaria.flames.ui.message.MessageListActivity;
import com.google.gson.Gson;

import io.reactivex.Observable;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Entry of the message SDK: set up once with the device id and channel, it fetches the message
 * page from the message server and opens a message or the message list.
 */
public class AdInitBuilder {
    private static final String TAG = AdInitBuilder.class.getSimpleName();
    private static final String MESSAGE_PAGE_URL = "http://msgserver.example/message/page.json";
    private static final AdInitBuilder INSTANCE = new AdInitBuilder();

    private Context context;
    private String deviceId;
    private String channel;
    private String pageUrl;
    private MessageStateListener messageStateListener;
    private ALLMessagePageData messagePage;

    public static AdInitBuilder getInstance() {
        return INSTANCE;
    }

    public AdInitBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public AdInitBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public AdInitBuilder setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public void build() {
        pageUrl = Uri.parse(MESSAGE_PAGE_URL).buildUpon()
                .appendQueryParameter("deviceid", deviceId)
                .appendQueryParameter("channel", channel)
                .build().toString();
    }

    public MessageStateListener getMessageStateListener() {
        return messageStateListener;
    }

    /** The page of the last successful request, or null. */
    public ALLMessagePageData getMessagePage() {
        return messagePage;
    }

    /**
     * Answers on the main thread with the parsed page, or null when the request or parsing fails.
     */
    public void requestMessageData(final MessageDataCallback callback) {
        Observable.fromCallable(() -> {
                    try (Reader reader = new InputStreamReader(new URL(pageUrl).openStream(), StandardCharsets.UTF_8)) {
                        return new Gson().fromJson(reader, ALLMessagePageData.class);
                    }
                })
                .subscribeOn(SchedulerProvider.background())
                .observeOn(SchedulerProvider.main())
                .subscribe(new SimpleObserver<ALLMessagePageData>() {
                    @Override
                    public void onNext(ALLMessagePageData page) {
                        messagePage = page;
                        callback.onMessageData(page);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LogUtils.e(TAG, throwable);
                        callback.onMessageData(null);
                    }
                });
    }

    public static void openMessageList(Context context) {
        Intent intent = new Intent(context, MessageListActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openMessageDetail(Activity activity, MessageData messageData) {
        openMessageDetail((Context) activity, messageData);
    }

    public static void openMessageDetail(Context context, MessageData messageData) {
        RxBus.getInstance().send(new MessageReadEvent(messageData.getOpenid()));
        Intent intent = new Intent(context, MessageDetailActivity.class)
                .putExtra(MessageDetailActivity.EXTRA_MESSAGE, messageData);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
