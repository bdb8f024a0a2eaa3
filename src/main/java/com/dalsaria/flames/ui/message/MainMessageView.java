/*
 * Shows a focusable strip that rotates through a filtered list of messages, or a centred
 * placeholder when that list is empty, and opens a message list or a message detail when clicked.
 * setMessageData keeps the messages whose getIsSave() is false and calls refresh. refresh hands
 * them to the MessageAdapter, restarts the rotation timer, and sets visibility, width, child
 * layout and background. A MessageReadEvent bus subscription removes the matching message and
 * refreshes again. The rotation timer and the bus registration are both cancelled on detach and
 * restarted on attach.
 */
package com.dalsaria.flames.ui.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import io.reactivex.Observable;

import com.dalsaria.flames.AdInitBuilder;
import com.dalsaria.flames.R;
import com.dalsaria.flames.provider.business.interactor.message.event.MessageReadChangeListener;
import com.dalsaria.flames.provider.business.interactor.message.event.MessageReadEvent;
import com.dalsaria.flames.provider.business.interactor.message.event.MessageStateListener;
import com.dalsaria.flames.provider.bus.ProcessorHolder;
import com.dalsaria.flames.provider.bus.RxBus;
import com.dalsaria.flames.provider.support.rx.base.SchedulerProvider;
import com.dalsaria.flames.provider.support.rx.base.SimpleObserver;
import com.dalsaria.flames.provider.dal.net.http.entity.message.ALLMessagePageData;
import com.dalsaria.flames.provider.dal.net.http.entity.message.MessageData;
import com.dalsaria.flames.provider.dal.util.LogUtils;
import com.dalsaria.flames.provider.dal.util.TextUtil;
import com.dalsaria.flames.provider.dal.util.collection.CollectionUtil;
import com.dalsaria.flames.ui.common.ViewUtils;
import com.dalsaria.flames.ui.base.view.FlaImageView;
import com.dalsaria.flames.ui.base.view.FlaRelativeLayout;
import com.dalsaria.flames.ui.base.view.FlaTextView;
import com.dalsaria.flames.ui.message.adapter.MessageAdapter;
import com.dalsaria.gonzalez.view.GonRecyclerView;
import com.dalsaria.gonzalez.view.GonView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Receives clicks both on itself and, through MessageItemView.Listener, on each row the adapter
 * creates; both paths act on the first message in the adapter.
 */
public class MainMessageView extends FlaRelativeLayout implements View.OnClickListener, View.OnFocusChangeListener, MessageItemView.Listener {

    private FlaRelativeLayout rootLayout;
    private LinearLayoutManager layoutManager;
    private FlaImageView messageIcon;
    private FlaImageView hotIcon;
    private FlaTextView centerText;
    private GonRecyclerView messageRecycler;
    private GonView line;
    /**
     * When true, the view stays visible with the placeholder text even when there are no messages.
     */
    private boolean showCenter = true;
    private int centerWidth;
    private Drawable centerFocusDrawable;
    private Drawable centerNormalDrawable;
    private Drawable focusDrawable;
    private Drawable normalDrawable;
    private int messageWidth;
    private int itemLeftMargin = 0;
    private int itemRightMargin = 0;

    private MessageAdapter adapter;
    /**
     * The full list from the last setMessageData call; messages holds only the filtered entries
     * built from it.
     */
    private List<MessageData> allMessages;
    List<MessageData> messages;
    /**
     * Seconds between rotations; rotation runs only while switchOn equals
     * ALLMessagePageData.SWITCH_ON.
     */
    private int switchTime;
    private int switchOn;
    private boolean showLeftMsg = true;
    /**
     * The pending rotation timer, captured in onSubscribe so cancelSwitch can dispose it.
     */
    private io.reactivex.disposables.Disposable timer;
    private boolean cancelled = false;
    /**
     * Set by refresh; chooses between the message and placeholder layouts, widths and drawables.
     */
    private boolean hasMessages = false;
    private MessageReadChangeListener readChangeListener;


    public MainMessageView(Context context) {
        super(context);
        // Passing null attributes means the defaults in the else branch of loadAttributes always
        // apply here.
        loadAttributes(context, null);
        initView();
    }

    /**
     * The styled-attribute fallbacks match the literal defaults in the else branch, so both paths
     * give a width of 483, a centre width of 290 and margins of 27 and 15. The widths and margins
     * are read with getInt, so they are plain numbers, not dimension resources.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            //指定具体值，使用styl中的值
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MainMessageView);
            int messageFocusResId = typedArray.getResourceId(R.styleable.MainMessageView_fla_message_foc, R.drawable.fla_message_bg_foc);
            int messageNormalResId = typedArray.getResourceId(R.styleable.MainMessageView_fla_message_nor, R.drawable.fla_message_bg_nor);
            int centerFocusResId = typedArray.getResourceId(R.styleable.MainMessageView_fla_center_foc, R.drawable.fla_message_bg_foc);
            int centerNormalResId = typedArray.getResourceId(R.styleable.MainMessageView_fla_center_nor, R.drawable.fla_message_bg_nor);
            showLeftMsg = typedArray.getBoolean(R.styleable.MainMessageView_fla_left_msg_show, true);
            focusDrawable = getResources().getDrawable(messageFocusResId);
            normalDrawable = getResources().getDrawable(messageNormalResId);
            messageWidth = typedArray.getInt(R.styleable.MainMessageView_fla_message_width, 483);
            centerFocusDrawable = getResources().getDrawable(centerFocusResId);
            centerNormalDrawable = getResources().getDrawable(centerNormalResId);
            centerWidth = typedArray.getInt(R.styleable.MainMessageView_fla_center_width, 290);
            showCenter = typedArray.getBoolean(R.styleable.MainMessageView_fla_center_show, true);
            itemLeftMargin = typedArray.getInt(R.styleable.MainMessageView_fla_item_left_margin, 27);
            itemRightMargin = typedArray.getInt(R.styleable.MainMessageView_fla_item_right_margin, 15);
            typedArray.recycle();
        } else {
            //默认值，当attrs为空时
            focusDrawable = getResources().getDrawable(R.drawable.fla_message_bg_foc);
            normalDrawable = getResources().getDrawable(R.drawable.fla_message_bg_nor);
            messageWidth = 483;
            centerFocusDrawable = getResources().getDrawable(R.drawable.fla_message_bg_foc);
            centerNormalDrawable = getResources().getDrawable(R.drawable.fla_message_bg_nor);
            centerWidth = 290;
            showCenter = true;
            showLeftMsg = true;
            itemLeftMargin = 27;
            itemRightMargin = 15;
        }
    }

    /**
     * This setter and the other drawable, width and visibility setters below only store the value;
     * it shows on the next refresh or focus change.
     */
    public void setCenterFocus(int centerFocusResId) {
        centerFocusDrawable = getResources().getDrawable(centerFocusResId);
    }

    public void setCenterNormal(int centerNormalResId) {
        centerNormalDrawable = getResources().getDrawable(centerNormalResId);
    }

    public void setCenterWidth(int centerWidth) {
        this.centerWidth = centerWidth;
    }

    public void setIsShowCenter(boolean isShowCenter) {
        this.showCenter = isShowCenter;
    }

    /**
     * Writes through to rootLayout at once, so it depends on initView having run, which the
     * constructor ensures.
     */
    public void setItemLeftMargin(int leftMargin) {
        this.itemLeftMargin = leftMargin;
        rootLayout.setGonMarginLeft(itemLeftMargin);
    }

    public void setItemRightMargin(int itemRightMargin) {
        this.itemRightMargin = itemRightMargin;
        rootLayout.setGonMarginRight(itemRightMargin);
    }

    public void setMessageFocus(int messageFocusResId) {
        focusDrawable = getResources().getDrawable(messageFocusResId);
    }

    public void setMessageNormal(int messageNormalResId) {
        normalDrawable = getResources().getDrawable(messageNormalResId);
    }

    public void setMessageReadChangeListener(MessageReadChangeListener callback) {
        this.readChangeListener = callback;
    }

    private void notifyReadChange(boolean isAllRead, MessageData messageData) {
        if (readChangeListener != null) {
            readChangeListener.onMessageReadChange(isAllRead, messageData);
        }
    }


    /**
     * Starts hidden and not focusable, so nothing shows until refresh or setMessageData decides
     * otherwise. The adapter gets an empty list so it has data before any messages arrive.
     */
    @SuppressLint("RestrictedApi")
    private void initView() {
        ViewUtils.hide(this);
        setFocusable(false);
        setOnClickListener(this);
        setOnFocusChangeListener(this);
        LayoutInflater.from(getContext()).inflate(R.layout.fla_view_main_message, this);

        rootLayout = findViewById(R.id.fla_view_main_message_root);
        rootLayout.setGonMarginLeft(itemLeftMargin);
        rootLayout.setGonMarginRight(itemRightMargin);
        messageIcon = findViewById(R.id.fla_view_main_message_icon_message_iv);
        hotIcon = findViewById(R.id.fla_view_main_message_hot_iv);
        centerText = findViewById(R.id.fla_view_main_message_center_tv);
        messageRecycler = findViewById(R.id.fla_view_main_message_message_rv);
        line = findViewById(R.id.fla_view_main_message_line);

        layoutManager = new LinearLayoutManager(getContext());
        messageRecycler.setLayoutManager(layoutManager);
        messageRecycler.setHasFixedSize(true);
        messageRecycler.setItemAnimator(new DefaultItemAnimator());
        adapter = new MessageAdapter();
        adapter.setListener(this);
        adapter.setMessages(new ArrayList<>());
        messageRecycler.setAdapter(adapter);
        subscribeMessages();
    }

    private ProcessorHolder<MessageReadEvent> subscriber;

    private void subscribeMessages() {
        // Registers on the bus unless already registered; detaching drops the registration.
        if (subscriber == null) {
            subscriber = RxBus.getInstance().register(MessageReadEvent.class);
            subscriber
                    .subscribeOn(SchedulerProvider.background())
                    .observeOn(SchedulerProvider.main())
                    .subscribe(subscriber.new CallbackSubscriber<MessageReadEvent>(1) {
                        @Override
                        public void handleNext(MessageReadEvent messageReadEvent) {
                            // Marks and removes only the first message whose openid matches. The
                            // return right after remove ends the for-each loop, which would
                            // otherwise go on iterating a list it has just changed. isAllRead is
                            // true when that removal emptied the list.
                            String openid = messageReadEvent.getOpenid();
                            if (!CollectionUtil.isEmpty(messages)) {
                                for (MessageData messageData : messages) {
                                    if (TextUtil.isEquals(openid, messageData.getOpenid())) {
                                        messageData.setIsRead(MessageData.READ_YES);
                                        messages.remove(messageData);
                                        notifyReadChange(CollectionUtil.isEmpty(messages), messageData);
                                        refresh();
                                        return;
                                    }
                                }
                            }
                        }
                    });

        }
    }

    /**
     * Disposes any pending rotation first, so a refresh never leaves two timers running. An empty
     * or null list gives the adapter a fresh empty list. The final background is picked by current
     * focus, in the same way as onFocusChange.
     */
    final void refresh() {
        cancelSwitch();
        if (CollectionUtil.isEmpty(messages)) {
            hasMessages = false;
            adapter.setMessages(new ArrayList<>());
            adapter.notifyDataSetChanged();
        } else {
            hasMessages = true;
            adapter.setMessages(messages);
            adapter.notifyDataSetChanged();
            scheduleSwitch();
        }

        updateVisibility();
        updateLayout();
        if (hasFocus()) {
            setBackgroundDrawable(hasMessages ? focusDrawable : centerFocusDrawable);
        } else {
            setBackgroundDrawable(hasMessages ? normalDrawable : centerNormalDrawable);
        }
    }

    /**
     * Example: with messages and showLeftMsg false, the hot icon is not shown, the placeholder is
     * hidden, the width becomes messageWidth (483 by default), and the recycler's left margin
     * drops from 89 to 6 because the icon and line are hidden.
     */
    private void updateLayout() {
        if (hasMessages) {
            if (showLeftMsg) {
                ViewUtils.show(hotIcon);
            }
            ViewUtils.hide(centerText);
            setGonWidth(messageWidth);
        } else {
            hasMessages = false;
            ViewUtils.show(centerText);
            ViewUtils.hide(hotIcon);
            setGonWidth(centerWidth);
        }
        if (showLeftMsg) {
            ViewUtils.show(messageIcon);
            ViewUtils.show(line);
            messageRecycler.setGonMarginLeft(89);
        } else {
            ViewUtils.hide(messageIcon);
            ViewUtils.hide(hotIcon);
            ViewUtils.hide(line);
            messageRecycler.setGonMarginLeft(6);
        }
    }

    /**
     * The external MessageStateListener from AdInitBuilder is told about every visibility
     * decision, when it is set.
     */
    private void updateVisibility() {
        MessageStateListener messageStateListener = AdInitBuilder.getInstance().getMessageStateListener();
        if (hasMessages || showCenter) {
            ViewUtils.show(this);
            setFocusable(true);
            if (messageStateListener != null) {
                messageStateListener.onMessageVisibilityChanged(true);
            }
        } else {
            ViewUtils.hide(this);
            setFocusable(false);
            if (messageStateListener != null) {
                messageStateListener.onMessageVisibilityChanged(false);
            }
        }
    }

    /**
     * Rotation needs two or more messages and switching turned on. Each timer fires once;
     * onComplete calls switchNext, which calls back here, so rotation repeats until cancelSwitch
     * disposes the current timer.
     */
    private void scheduleSwitch() {
        if (!cancelled && !CollectionUtil.isEmpty(messages) && messages.size() > 1 && switchOn == ALLMessagePageData.SWITCH_ON) {
            cancelSwitch();
            Observable.timer(switchTime, TimeUnit.SECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new SimpleObserver<Long>() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                            timer = disposable;
                        }

                        @Override
                        public void onComplete() {
                            switchNext();
                        }
                    });
        }
    }

    /**
     * Moves the head to the tail: [A, B, C] becomes [A, B, C, A] after add and [B, C, A] after
     * remove(0). The removal and insertion notices animate the move, and the range change rebinds
     * every row. It works on the adapter's list, not on the messages field.
     */
    private void switchNext() {
        if (!cancelled) {
            List<MessageData> messages = adapter.getMessages();
            if (!CollectionUtil.isEmpty(messages)) {
                messages.add(messages.get(0));
                messages.remove(0);
                adapter.notifyItemRemoved(0);
                adapter.notifyItemInserted(messages.size() - 1);
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                scheduleSwitch();
            }
        }
    }

    /**
     * Public so callers can stop rotation; it does nothing when no timer is pending or the timer
     * has already finished.
     */
    public void cancelSwitch() {
        if (timer != null && !timer.isDisposed()) {
            timer.dispose();
        }
    }


    /**
     * Acts like onClick: with no messages it opens the list, otherwise the detail of the message
     * now shown first. The Activity check chooses which openMessageDetail overload is called.
     */
    @Override
    public void onItemClick(View v) {

        List<MessageData> messageDataList = adapter.getMessages();
        if (CollectionUtil.isEmpty(messageDataList)) {
            AdInitBuilder.openMessageList(getContext());
        } else {
            MessageData messageData = messageDataList.get(0);
            if (getContext() instanceof Activity) {
                AdInitBuilder.openMessageDetail((Activity) getContext(), messageData);
            } else {
                AdInitBuilder.openMessageDetail(getContext(), messageData);
            }
        }
    }

    /**
     * Returns the head of the adapter's list, which is the message rotation currently shows, or
     * null when the list is empty.
     */
    public MessageData getCurrentMessagData() {
        List<MessageData> messageDataList = adapter.getMessages();
        return CollectionUtil.isEmpty(messageDataList) ? null : messageDataList.get(0);


    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.d("flames_debug", "onAttachedToWindow");
        // Restarts the rotation and the bus registration that detaching cancelled.
        scheduleSwitch();
        subscribeMessages();
    }

    @Override
    public void onClick(View v) {
        List<MessageData> messageDataList = adapter.getMessages();
        if (CollectionUtil.isEmpty(messageDataList)) {
            AdInitBuilder.openMessageList(getContext());
        } else {
            MessageData messageData = messageDataList.get(0);
            if (getContext() instanceof Activity) {
                AdInitBuilder.openMessageDetail((Activity) getContext(), messageData);
            } else {
                AdInitBuilder.openMessageDetail(getContext(), messageData);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.d("flames_debug", "onDetachedFromWindow");
        // Setting subscriber to null is what lets subscribeMessages register again on the next
        // attach.
        cancelSwitch();
        if (subscriber != null) {
            RxBus.getInstance().unregister(MessageReadEvent.class, subscriber);
            subscriber = null;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setBackgroundDrawable(hasMessages ? focusDrawable : centerFocusDrawable);
        } else {
            setBackgroundDrawable(hasMessages ? normalDrawable : centerNormalDrawable);
        }
    }


    /**
     * A null page or a message-off flag hides the view and reports all read with no message.
     * Otherwise rotation settings are read and a new filtered list is built, so removals from the
     * bus never change allMessages. The read state is reported only after refresh has updated the
     * view.
     */
    public void setMessageData(ALLMessagePageData allMessage) {
        if (allMessage == null) {
            ViewUtils.hide(this);
            setFocusable(false);
            notifyReadChange(true, null);
        } else {
            if (TextUtil.isEquals(allMessage.getMessageOff(), ALLMessagePageData.MESSAGE_OFF_YES))
            {
                ViewUtils.hide(this);
                setFocusable(false);
                notifyReadChange(true, null);
            }
            else {
                ViewUtils.show(this);
                setFocusable(true);
                switchTime = allMessage.getSwitchTime(5);
                switchOn = allMessage.getSwitchOn(ALLMessagePageData.SWITCH_OFF);
                allMessages = allMessage.getMessageList();
                messages = new ArrayList<>();
                for (MessageData messageData : allMessages) {
                    if (!messageData.getIsSave()) {
                        messages.add(messageData);
                    }
                }

                refresh();
                notifyReadChange(CollectionUtil.isEmpty(messages), null);
            }

        }
    }

    public void setMessageWidth(int messageWidth) {
        this.messageWidth = messageWidth;
    }

    public void setShowLeftMsg(boolean show) {
        this.showLeftMsg = show;
    }
}
