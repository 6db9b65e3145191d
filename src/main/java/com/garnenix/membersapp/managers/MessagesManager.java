package com.garnenix.membersapp.managers;

import android.content.Context;

import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.UserMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The message inbox the message screens share. Pages come from the messages list call
 * (ActionGetMessagesListHandler stores them here): page 1 replaces the list, a later page is only
 * kept as the last page, which the list screen appends to its adapter (the adapter's list is
 * getMessages(), so the manager must not append it too).
 */
public class MessagesManager {

    private static MessagesManager instance;

    private Context context;
    private List<UserMessage> messages = new ArrayList<>();
    private List<UserMessage> lastPage = new ArrayList<>();
    private int page = 0;
    private int requestedPage = 1;
    private int totalItems = 0;
    private boolean loading = false;
    private int unreadMessages = 0;
    /** Page 1 was asked for by the open list (getMessages), not by Home. */
    private boolean firstPageForList = false;
    private UserMessage currentMessage;
    private UserMessage deletedMessage;

    private MessagesManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MessagesManager getInstance(Context context) {
        if (instance == null) instance = new MessagesManager(context);
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** Forgets the loaded pages and counts (the session ended). */
    public static synchronized void clear() {
        instance = null;
    }

    /** Asks for page 1; the handler sends "messages_done". */
    public void getFirstPage() {
        firstPageForList = false;
        loading = true;
        requestedPage = 1;
        MMMIntentService.startActionGetMessagesList(context, 1, Constants.ROWS_PER_PAGE);
    }

    /** Asks for the page after the last one loaded, unless a request is running or all are loaded. */
    public void getNextPage() {
        if (loading || !hasMorePages()) return;
        loading = true;
        requestedPage = page + 1;
        MMMIntentService.startActionGetMessagesList(context, requestedPage, Constants.ROWS_PER_PAGE);
    }

    /** The page of the request last started, for a reply that cannot say which page it is. */
    public int getRequestedPage() {
        return requestedPage;
    }

    public int getPage() {
        return page;
    }

    public boolean hasMorePages() {
        return page * Constants.ROWS_PER_PAGE < totalItems;
    }

    /** Stores a fetched page: page 1 starts a new list, later pages become the last page. */
    public synchronized void setPage(int page, List<UserMessage> pageMessages, int totalItems, int unreadMessages) {
        this.page = page;
        this.totalItems = totalItems;
        this.unreadMessages = unreadMessages;
        lastPage = pageMessages;
        if (page == 1) messages = new ArrayList<>(pageMessages);
        loading = false;
    }

    /** A failed fetch: nothing stored, the next request may run. */
    public void setLoadFailed() {
        lastPage = new ArrayList<>();
        loading = false;
    }

    /** Before anything is loaded, and always for a list opened from a push, asks for page 1, which reaches the list as "REFRESH_LIST". */
    public List<UserMessage> getMessages(boolean fromPush) {
        if ((page == 0 || fromPush) && !loading) {
            getFirstPage();
            firstPageForList = true;
        }
        return messages;
    }

    /** The broadcast that ends a page's request: page 1 asked for by Home is "messages_done", any other page goes to the open list. */
    public String doneAction(int page) {
        return page == 1 && !firstPageForList ? "messages_done" : "REFRESH_LIST";
    }

    public Collection<UserMessage> getLastPage() {
        return lastPage;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public UserMessage getCurrentMessage() {
        return currentMessage;
    }

    public void setCurrentMessage(UserMessage currentMessage) {
        this.currentMessage = currentMessage;
    }

    /** The message removed since the last call, handed out once. */
    public UserMessage getDeletedMessage() {
        UserMessage message = deletedMessage;
        deletedMessage = null;
        return message;
    }

    public void setDeletedMessage(UserMessage deletedMessage) {
        this.deletedMessage = deletedMessage;
    }
}
