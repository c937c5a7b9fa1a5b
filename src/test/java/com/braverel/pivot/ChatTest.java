package com.braverel.pivot;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.braverel.pivot.ui.chat.Chat;
import com.braverel.pivot.ui.home.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Chat with the service desk: lists, rooms, messages, media, history, complete. */
public class ChatTest extends AppTestBase {

    /** Waits (bounded) for the chat connection's background threads to deliver. */
    private static void await(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    private static Chat openChatTab(HomeActivity home) {
        FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("Chat");
        idle();
        Fragment homeFragment = home.getSupportFragmentManager().findFragmentByTag("Home");
        return (Chat) home.getSupportFragmentManager().findFragmentByTag("Chat");
    }

    @Test
    public void lists() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        await(() -> ChatManager.getInstance().getInProgressConversations().size() == 1);
        Chat chat = openChatTab(home);
        System.out.println("CHAT " + chat + " completed=" + ChatManager.getInstance().getCompletedConversations().size()
                + " unread=" + ChatManager.getInstance().getConversationUnreadCount());
    }

    @Test
    public void startSendReceiveComplete() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        await(() -> ChatManager.getInstance().getInProgressConversations().size() == 1);
        Chat chat = openChatTab(home);
        org.robolectric.Shadows.shadowOf(home).clickMenuItem(R.id.action_add);
        idle();
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        org.robolectric.Shadows.shadowOf(d).clickOnItem(1);
        idle();
        com.braverel.pivot.ui.chat.ChatRoomActivity room = next(home, com.braverel.pivot.ui.chat.ChatRoomActivity.class);
        ((android.widget.EditText) room.findViewById(R.id.chat_message_input_view)).setText("Need the manual");
        room.findViewById(R.id.chat_message_send_btn).performClick();
        idle();
        await(() -> ChatManager.getInstance().getWaitingConverations().size() == 1
                && ChatManager.getInstance().getWaitingConverations().get(0).getLastMessage().getMessage().getMessageSendStatus()
                == com.braverel.pivot.data.model.Chat.MessageSendStatus.SENT);
        long id = ChatManager.getInstance().getWaitingConverations().get(0).getConversationId();
        System.out.println("STARTED " + id + " server=" + server.store().obj("conversations"));
        pivot.server.ChatHub.of(server).agentSends(id, "Here it is");
        await(() -> ChatManager.getInstance().getConversationById(id).getLatestMessages().size() == 2);
        RecyclerView list = room.findViewById(R.id.chat_message_list);
        System.out.println("ROOM items=" + list.getAdapter().getItemCount() + " unread=" + ChatManager.getInstance().getConversationById(id).getUnreadMessageCount());
        org.robolectric.Shadows.shadowOf(room).clickMenuItem(R.id.action_chat_complete);
        idle();
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).toString();
        android.app.AlertDialog c = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("DIALOG " + org.robolectric.Shadows.shadowOf(c).getMessage());
        c.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        await(() -> ChatManager.getInstance().getCompletedConversations().size() == 2);
        System.out.println("INPUT " + room.findViewById(R.id.chat_message_input_container).getVisibility());
    }
}
