/*
 * Runs the chat feature end to end under Robolectric against a local server. Each test logs in,
 * waits for the server to push the user's conversations, and then works the Home screen's Chat tab
 * and the chat room activity. Results are checked in three places: the ChatManager singleton's
 * in-memory state, the views, and the JSON the server stores. Helpers move between tabs and rows,
 * build the room from the intent the screen fired, and poll with await because results arrive on
 * background threads. ChatManager is cleared before and after every test. The inherited server
 * field is replaced in one test, after that test stops the server.
 */
package com.braverel.pivot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.braverel.pivot.data.model.Chat.Conversation;
import com.braverel.pivot.data.model.Chat.IMessage;
import com.braverel.pivot.data.model.Chat.MessageSendStatus;
import com.braverel.pivot.push.PushManager;
import com.braverel.pivot.ui.chat.Chat;
import com.braverel.pivot.ui.chat.ChatRoomActivity;
import com.braverel.pivot.ui.common.MediaPicker.PickerActivity;
import com.braverel.pivot.ui.common.MediaPicker.PreviewActivity;
import com.braverel.pivot.ui.common.MediaPicker.entity.Media;
import com.braverel.pivot.ui.home.HomeActivity;
import com.google.gson.JsonObject;
import com.sh.shvideolibrary.RecordVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import pivot.server.ChatHub;
import pivot.server.PivotServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat with the service desk, from the app's start: lists, rooms, text, media, history, complete. */
public class ChatTest extends AppTestBase {

    /** Each test starts, as a new process does, with no conversations and no chat connection. */
    @Before
    @After
    public void noChat() {
        // This runs after each test as well as before it, so a connection or conversations left
        // behind by a failing test cannot leak into the next one.
        ChatManager.getInstance().cleanUp();
    }

    /** Waits, bounded, for what the chat connection's background threads deliver to the main looper. */
    private static void await(BooleanSupplier done) {
        // Polls at most 1200 times with a 50 ms sleep, about 60 seconds of wall time. The sleep
        // gives background threads time to post their work, and idle() then runs what they posted
        // on the main looper. Because the condition is checked first, one that is already true
        // returns without any sleep.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed, which would
                // shorten the wait without anyone noticing.
                throw new AssertionError(e);
            }
            idle();
        }
        // This final check fails with "timed out" once the polling budget is used up without the
        // condition becoming true.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** alice at Home on the Chat tab once the hub pushed her active conversations (302 in progress). */
    private static HomeActivity aliceOnChat() {
        // Logs the test user in and waits until exactly one in-progress conversation is held. It
        // then advances the clock 500 ms so delayed UI work settles, and only then switches Home's
        // tab host. Every test below relies on conversation 302 being that single in-progress
        // item.
        HomeActivity home = loginAs("alice", "Pivot#2024");
        await(() -> ChatManager.getInstance().getInProgressConversations().size() == 1);
        advance(500);
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Chat");
        idle();
        return home;
    }

    private static Chat chat(HomeActivity home) {
        // The fragment is looked up by the same tag that aliceOnChat selects the Chat tab with, so
        // call this only after that tab has been shown.
        return (Chat) home.getSupportFragmentManager().findFragmentByTag("Chat");
    }

    /**
     * These are the child fragment tags of the Chat fragment, indexed by the tab number passed to
     * tab(). The strings must match the tags the app uses character for character, and their order
     * must match the nested tab host's tab order.
     */
    private static final String[] TABS = {"chat:TAG_WAITING", "chat:TAG_IN_PROGRESS", "chat:TAB_COMPLETED"};

    /** Shows one of the Chat tabs (0 waiting, 1 in progress, 2 completed) and returns its screen. */
    private static View tab(HomeActivity home, int tab) {
        Chat chat = chat(home);
        ((FragmentTabHost) chat.getView().findViewById(R.id.chat_tabhost)).setCurrentTab(tab);
        advance(100);
        return chat.getChildFragmentManager().findFragmentByTag(TABS[tab]).getView();
    }

    private static RecyclerView rows(View screen) {
        // The clock is advanced before the list is read so a pending filter or adapter change has
        // been laid out. getChildCount on the result counts laid-out rows, not adapter items.
        advance(100);
        return screen.findViewById(R.id.chat_list_recycle_view);
    }

    private static String text(View row, int id) {
        View v = row.findViewById(id);
        // A hidden view reads as an empty string, so an assertion against "" covers both a gone
        // view and empty text.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    /**
     * Holds the controller of the room that enterRoom started last, so a test can drive that
     * room's lifecycle later, for example pause, stop and destroy.
     */
    private ActivityController<ChatRoomActivity> mRoom;

    /** Starts the chat room the given screen asked for, as the host would (kept to close it later). */
    private ChatRoomActivity enterRoom(Activity from) {
        // Robolectric records started activities instead of launching them. Taking the next
        // recorded intent and building the room from it passes along the same extras the screen
        // supplied; reading it also removes it from the queue.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), intent.getComponent().getClassName());
        mRoom = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup();
        advance(100);
        return mRoom.get();
    }

    private ChatRoomActivity openRow(HomeActivity home, int tab, int row) {
        // The row is chosen by layout position, so row 0 is the first row shown in that tab. The
        // click should make Home start the room, which enterRoom reads back.
        rows(tab(home, tab)).getChildAt(row).performClick();
        idle();
        return enterRoom(home);
    }

    private static Fragment roomScreen(ChatRoomActivity room) {
        // This is the room's screen fragment; pulledDown casts it to the refresh listener it
        // implements.
        return room.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static RecyclerView bubbles(ChatRoomActivity room) {
        advance(100);
        // Callers count messages through the adapter's item count, which, unlike the child count,
        // includes bubbles scrolled out of view.
        return room.findViewById(R.id.chat_message_list);
    }

    private static Conversation conversation(long id) {
        return ChatManager.getInstance().getConversationById(id);
    }

    private static IMessage last(long id) {
        // The conversation's last message is what tests watch to follow the send status of the
        // message written most recently.
        return conversation(id).getLastMessage().getMessage();
    }

    private static JsonObject stored(PivotServer server, long id) {
        // Returns the Gson element itself, not a copy, so tests change the stored conversation by
        // adding properties to it. For example, setting "status" to 2 marks 302 as completed on
        // the server.
        for (com.google.gson.JsonElement e : server.store().arr("conversations")) {
            if (e.getAsJsonObject().get("conversationId").getAsLong() == id) return e.getAsJsonObject();
        }
        // The result is null when no stored conversation has the id, so a caller that chains calls
        // on it fails with a NullPointerException.
        return null;
    }

    private static void send(ChatRoomActivity room, String text) {
        ((EditText) room.findViewById(R.id.chat_message_input_view)).setText(text);
        // The click is not followed by idle(), so the caller can still observe the SENDING state
        // before background work runs.
        room.findViewById(R.id.chat_message_send_btn).performClick();
    }

    /** The badge on Home's own tab bar (the Chat tab nests a second one). */
    private static boolean chatBadgeShown(HomeActivity home) {
        // Home's Chat tab is reached by position: child 0 of the host, then its third child (the
        // tab bar), then the bar's fourth tab. A lookup by id from the whole screen could return
        // the nested bar's badge instead.
        ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) home.findViewById(android.R.id.tabhost)).getChildAt(0)).getChildAt(2);
        return bar.getChildAt(3).findViewById(R.id.imageView_badget).getVisibility() == View.VISIBLE;
    }

    /** A finger drags over the view from one height to another (a pull down or a pull up). */
    private static void drag(View v, float fromY, float toY) {
        // One time base is shared by all events: DOWN at fromY, ten MOVEs in equal steps 10 ms
        // apart, then UP at 120 ms. Dragging from 200 to 20 steps by -18, so the moves land at
        // 182, 164 and so on down to 20.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
        // Advancing a second lets the layout finish its animation and start the load the gesture
        // triggered.
        advance(1000);
    }

    /** A pull down on the screen's refresh layout ends in a call of its listener, the screen. */
    private static void pulledDown(Object screen) {
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
        // The listener is called directly, without simulating the gesture; idle() then runs what
        // the refresh posted on the main looper.
        idle();
    }

    /** Clicks the left button ("Yes") of the app's two-button dialog. */
    private static void confirm() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle() lets the click's handler post its work before the caller starts waiting for
        // results.
        idle();
    }

    /** Chat tab: the three lists with unread counts and the badge, search, refresh and load more of the completed. */
    @Test
    public void listsShowCountsSearchRefreshAndLoadMore() {
        HomeActivity home = aliceOnChat();
        // At the start, the single in-progress conversation has one unread message, so Home's Chat
        // badge is visible.
        assertTrue(chatBadgeShown(home));
        View waiting = tab(home, 0);
        assertEquals(0, rows(waiting).getChildCount());
        // The waiting list has no rows, and its empty view shows the text for having no waiting
        // conversations.
        assertEquals(home.getString(R.string.chat_list_no_waiting_conversation), text(waiting, R.id.chat_list_empty_view));

        View inProgress = tab(home, 1);
        View row = rows(inProgress).getChildAt(0);
        assertEquals("Documents", text(row, R.id.chat_item_category));
        assertEquals("1", text(row, R.id.chat_item_unread_count));
        EditText search = inProgress.findViewById(R.id.chat_list_search_textview);
        // The search narrows the rows as the text changes. "docu" matches the category "Documents"
        // and "reservation" matches nothing. The third term matches although it is not part of the
        // category, so the filter also looks at other fields of the row.
        search.setText("docu");
        assertEquals(1, rows(inProgress).getChildCount());
        search.setText("reservation");
        assertEquals(0, rows(inProgress).getChildCount());
        search.setText("morgan");
        assertEquals(1, rows(inProgress).getChildCount());

        View completed = tab(home, 2);
        assertEquals(1, rows(completed).getChildCount());
        assertEquals("Service request", text(rows(completed).getChildAt(0), R.id.chat_item_category));
        // Marking 302 completed on the server and then refreshing the completed tab makes that tab
        // hold two conversations: the one it already had, plus 302.
        stored(server, 302).addProperty("status", 2);
        pulledDown(chat(home).getChildFragmentManager().findFragmentByTag(TABS[2]));
        await(() -> ChatManager.getInstance().getCompletedConversations().size() == 2);
        assertEquals(2, rows(completed).getChildCount());
        // An upward drag from 200 to 20 on the refresh/load layout asks for more completed
        // conversations. The server has none, so a toast says so and the row count stays at two.
        drag(completed.findViewById(R.id.chat_list_refresh_load_layout), 200, 20);
        idle();
        assertEquals(home.getString(R.string.chat_list_load_more_conversation_no_more_conversation), ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(completed).getChildCount());
    }

    /** "+" and a category open a room whose first message starts the conversation and is sent. */
    @Test
    public void startsAConversationInAChosenCategory() {
        HomeActivity home = aliceOnChat();
        shadowOf(home).clickMenuItem(R.id.action_add);
        idle();
        AlertDialog categories = ShadowAlertDialog.getLatestAlertDialog();
        // The "+" item opens a dialog listing four categories. Picking position 1 here gives
        // category id 2, labelled "Documents" in the waiting list.
        assertEquals(4, categories.getListView().getCount());
        shadowOf(categories).clickOnItem(1);
        idle();
        ChatRoomActivity room = enterRoom(home);
        send(room, "Please send the IQ/OQ manual.");
        idle();
        // The conversation exists only once its first message has gone out, so the waiting list
        // grows to one only after the send.
        await(() -> ChatManager.getInstance().getWaitingConverations().size() == 1);
        Conversation started = ChatManager.getInstance().getWaitingConverations().get(0);
        await(() -> last(started.getConversationId()).getMessageSendStatus() == MessageSendStatus.SENT);
        assertEquals(2, started.getCategoryId());
        JsonObject stored = stored(server, started.getConversationId());
        // The server stores the new conversation with status 0. These tests use 0 for waiting, 1
        // for in progress (restored in the resend test) and 2 for completed.
        assertEquals(0, stored.get("status").getAsInt());
        assertEquals(2, stored.getAsJsonObject("conversationSetting").get("categoryId").getAsInt());
        assertEquals("Please send the IQ/OQ manual.", stored.getAsJsonArray("_messages").get(0).getAsJsonObject().get("text").getAsString());
        assertEquals(1, bubbles(room).getAdapter().getItemCount());
        View row = rows(tab(home, 0)).getChildAt(0);
        assertEquals("Documents", text(row, R.id.chat_item_category));
    }

    /** Text goes SENDING then SENT; one refused as the desk closed the conversation is NOT_SENT and resent. */
    @Test
    public void sendsTextAndResendsAFailedMessage() {
        HomeActivity home = aliceOnChat();
        ChatRoomActivity room = openRow(home, 1, 0);
        send(room, "Any news?");
        // Straight after the click, before any idle, the message is already the last one locally
        // and has status SENDING.
        assertEquals(MessageSendStatus.SENDING, last(302).getMessageSendStatus());
        await(() -> last(302).getMessageSendStatus() == MessageSendStatus.SENT);
        // Conversation 302 starts with two stored messages, so the sent text makes three.
        assertEquals(3, stored(server, 302).getAsJsonArray("_messages").size());

        // With the server's status set to 2, it refuses the next message. The app marks the
        // message NOT_SENT and shows the closed-conversation dialog.
        stored(server, 302).addProperty("status", 2);
        send(room, "Hello?");
        await(() -> last(302).getMessageSendStatus() == MessageSendStatus.NOT_SENT);
        assertEquals(room.getString(R.string.chat_send_message_conversation_is_closed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        RecyclerView list = bubbles(room);
        // The last bubble is the refused message, and its resend button is visible.
        View resend = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.chat_message_resend_btn);
        assertEquals(View.VISIBLE, resend.getVisibility());

        // The conversation is reopened on the server before the resend, so the resend, confirmed
        // through the dialog, succeeds.
        stored(server, 302).addProperty("status", 1);
        resend.performClick();
        idle();
        confirm();
        await(() -> last(302).getMessageSendStatus() == MessageSendStatus.SENT);
        // The refused attempt was never stored, so the resent text lands at index 3, right after
        // "Any news?".
        assertEquals("Hello?", stored(server, 302).getAsJsonArray("_messages").get(3).getAsJsonObject().get("text").getAsString());
        // There are four bubbles: two earlier messages plus the two written here. The resend
        // reuses its bubble instead of adding one.
        assertEquals(4, bubbles(room).getAdapter().getItemCount());
    }

    /** Opening marks read; the desk's answer shows in the open room, else counts unread and notifies the app left. */
    @Test
    public void receivesTextInTheOpenRoomOrAsUnreadWithANotification() {
        HomeActivity home = aliceOnChat();
        assertTrue(chatBadgeShown(home));
        ChatRoomActivity room = openRow(home, 1, 0);
        // Opening the room makes the server record a read marker under key "1"; the test waits for
        // its expected value, after which the unread count and the badge clear.
        await(() -> "M-3022".equals(stored(server, 302).getAsJsonObject("_readBy").get("1").getAsString()));
        assertEquals(0, conversation(302).getUnreadMessageCount());
        assertFalse(chatBadgeShown(home));

        ChatHub.of(server).agentSends(302, "The certificate is uploaded.");
        // An answer that arrives while the room is open becomes a third bubble and does not raise
        // the unread count.
        await(() -> bubbles(room).getAdapter().getItemCount() == 3);
        assertEquals(0, conversation(302).getUnreadMessageCount());

        // The room is destroyed and the app is marked as in the background, so the next answer
        // counts as unread and posts a notification tagged "chat:302" with id 0.
        mRoom.pause().stop().destroy();
        PushManager.getInstance().appGoesToBackground();
        try {
            ChatHub.of(server).agentSends(302, "Anything else?");
            await(() -> conversation(302).getUnreadMessageCount() == 1);
            assertTrue(chatBadgeShown(home));
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            android.app.Notification n = shadowOf(nm).getNotification("chat:302", 0);
            assertNotNull(n);
            assertTrue(shadowOf(n).getContentText().toString().endsWith("Anything else?"));
        } finally {
            // noChat does not reset PushManager, so the foreground state is restored here, even
            // when an assertion fails.
            PushManager.getInstance().appGoesToForeground();
        }
    }

    private static File picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Writes a real 40 by 30 PNG, because this test's bitmap decoding rejects invalid image
        // data.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** A video file and what the device's decoder tells of it. */
    private static File video(File f) throws Exception {
        // The bytes are written only when the file is absent, so a file the app already produced
        // keeps its content while its metadata is registered.
        if (!f.exists()) Files.write(f.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        String path = f.getPath();
        // Robolectric's shadows learn, for this path, a size of 320 by 240, a duration of 12000 ms
        // and a frame at 6,000,000 microseconds (6 s). The media player also learns the 12000 ms
        // duration, which the bubble renders as "00:12".
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        ShadowMediaMetadataRetriever.addFrame(path, 6000000, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(12000, 0));
        return f;
    }

    private static List<IMessage> sentMedia(long id) {
        List<IMessage> media = new ArrayList<>();
        for (IMessage m : conversation(id).getLatestMessages()) {
            // This keeps media messages that reached SENT, in list order. Type 0 is left out; the
            // assertions below give 1 for a picture and 2 for a video.
            if (m.getMessageType() != 0 && m.getMessageSendStatus() == MessageSendStatus.SENT) media.add(m);
        }
        return media;
    }

    /** Picked pictures and videos (compressed, one failing) and a recorded one go through the cloud store; bubbles show and preview. */
    @Test
    public void sendsPicturesAndVideosThroughTheCloudStore() throws Exception {
        // Bitmap decoding now fails on bytes that are not a real image, which is why picture()
        // writes a genuine PNG.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        HomeActivity home = aliceOnChat();
        ChatRoomActivity room = openRow(home, 1, 0);
        // The camera, storage and audio permissions are granted up front so the photo and camera
        // actions proceed without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
        File cache = RuntimeEnvironment.getApplication().getCacheDir();

        room.findViewById(R.id.chat_message_show_more_btn).performClick();
        room.findViewById(R.id.chat_add_photo).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(PickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<Media> picked = new ArrayList<>();
        picked.add(new Media(picture("pump.png").getPath(), 1));
        picked.add(new Media(video(new File(cache, "clip.mp4")).getPath(), 3));
        // This file is never written, so it is the pick that fails. Only the picture and the first
        // clip end up sent.
        picked.add(new Media(new File(cache, "gone.mp4").getPath(), 3));
        shadowOf(room).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("select_result", picked));
        // The app writes its compressed copy of the clip, named with a "VID_" prefix, into its
        // temporary directory. The loop waits up to 10 s for that file, and its metadata is then
        // registered so the copy can be read like the original.
        File tmp = com.braverel.pivot.common.ChooseFile.getTemporaryDirectory(room);
        for (int i = 0; i < 200 && tmp.listFiles((d, n) -> n.startsWith("VID_")).length == 0; i++) Thread.sleep(50);
        video(tmp.listFiles((d, n) -> n.startsWith("VID_"))[0]);
        await(() -> sentMedia(302).size() == 2);
        // After both sends finish, the progress dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        room.findViewById(R.id.chat_message_show_more_btn).performClick();
        room.findViewById(R.id.chat_add_camera).performClick();
        // The camera action starts the recorder. Its result hands back the video's path under
        // "intent_extra_video_path".
        ShadowActivity.IntentForResult recorder = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(RecordVideoActivity.class.getName(), recorder.intent.getComponent().getClassName());
        File recorded = video(new File(cache, "recorded.mp4"));
        shadowOf(room).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().putExtra("intent_extra_video_path", recorded.getPath()));
        await(() -> sentMedia(302).size() == 3);

        List<IMessage> media = sentMedia(302);
        assertEquals(1, media.get(0).getMessageType());
        // In list order the picture comes first, and the recorded video is the third media
        // message.
        assertEquals(2, media.get(2).getMessageType());
        com.google.gson.JsonArray messages = stored(server, 302).getAsJsonArray("_messages");
        assertEquals(5, messages.size());
        for (int i = 2; i < 5; i++) {
            JsonObject content = messages.get(i).getAsJsonObject().getAsJsonObject("content");
            // A resourceKey ends in ".mp4" exactly for video messages. The content and the
            // thumbnail of each message both exist as files under the server's "s3/<bucket>/<key>"
            // directory.
            assertEquals(messages.get(i).getAsJsonObject().get("messageType").getAsInt() == 2,
                    content.getAsJsonObject("contentIdentifier").get("resourceKey").getAsString().endsWith(".mp4"));
            for (String key : new String[]{"contentIdentifier", "thumbnailIdentifier"}) {
                JsonObject id = content.getAsJsonObject(key);
                assertTrue(new File(server.store().dataDir, "s3/" + id.get("bucketName").getAsString() + "/"
                        + id.get("resourceKey").getAsString()).isFile());
            }
        }

        RecyclerView list = bubbles(room);
        View bubble = list.getChildAt(list.getChildCount() - 1);
        assertEquals("00:12", text(bubble, R.id.chat_message_video_duration));
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.chat_message_video_img).getVisibility());
        // Tapping the last bubble opens the preview pager with all three media, positioned at
        // index 2, the tapped video.
        bubble.findViewById(R.id.chat_message_content_imageview).performClick();
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager)
                ((ViewGroup) next(room, PreviewActivity.class).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(2, pages.getCurrentItem());

        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        JsonObject answer = ChatHub.of(server).agentSendsPicture(302, jpeg.toByteArray(), 60, 40);
        JsonObject thumbnail = answer.getAsJsonObject("content").getAsJsonObject("thumbnailIdentifier");
        // The app caches the fetched thumbnail under "web_image_cache", named by the bucket name
        // followed directly by the resource key, with no separator.
        File fetched = new File(com.braverel.pivot.common.ChooseFile.getCacheDirectory(room), "web_image_cache/"
                + thumbnail.get("bucketName").getAsString() + thumbnail.get("resourceKey").getAsString());
        // Waiting for the full length as well as the sixth bubble keeps the byte comparison from
        // reading a partial download.
        await(() -> bubbles(room).getAdapter().getItemCount() == 6 && fetched.length() == jpeg.size());
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(fetched.toPath()));
    }

    /** Pulling down in a room loads the older messages until there are none. */
    @Test
    public void pullingDownLoadsOlderMessages() {
        // The 25 agent messages sent before login bring 302 to 27. Opening the room shows the 20
        // newest.
        for (int i = 1; i <= 25; i++) ChatHub.of(server).agentSends(302, "Step " + i);
        HomeActivity home = aliceOnChat();
        ChatRoomActivity room = openRow(home, 1, 0);
        assertEquals(20, bubbles(room).getAdapter().getItemCount());
        // The first pull loads the remaining 7 older messages, for 27 in all. The second finds
        // none, shows the no-more toast and leaves the count unchanged.
        pulledDown(roomScreen(room));
        await(() -> bubbles(room).getAdapter().getItemCount() == 27);
        pulledDown(roomScreen(room));
        await(() -> room.getString(R.string.chat_room_load_more_message_no_more_message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(27, bubbles(room).getAdapter().getItemCount());
    }

    /** The creator completes a conversation: it moves to completed and the input hides. */
    @Test
    public void theCreatorCompletesAConversation() {
        HomeActivity home = aliceOnChat();
        ChatRoomActivity room = openRow(home, 1, 0);
        // The complete action is visible to the conversation's creator. Confirming it sets status
        // 2 locally and on the server.
        assertTrue(shadowOf(room).getOptionsMenu().findItem(R.id.action_chat_complete).isVisible());
        shadowOf(room).clickMenuItem(R.id.action_chat_complete);
        idle();
        confirm();
        await(() -> conversation(302).getStatus() == 2);
        assertEquals(room.getString(R.string.chat_complete_conversation_successful_prompt_content), ShadowToast.getTextOfLatestToast());
        assertEquals(2, stored(server, 302).get("status").getAsInt());
        assertEquals(View.GONE, room.findViewById(R.id.chat_message_input_container).getVisibility());
        assertEquals(View.VISIBLE, room.findViewById(R.id.chat_complete_conversation_input_prompt_view).getVisibility());
        assertFalse(shadowOf(room).getOptionsMenu().findItem(R.id.action_chat_complete).isVisible());
        // The in-progress tab empties, and the completed tab now holds the earlier completed
        // conversation plus 302.
        assertEquals(0, rows(tab(home, 1)).getChildCount());
        assertEquals(2, rows(tab(home, 2)).getChildCount());
    }

    /** A message written while the server is away survives the list pushed on reconnecting and goes out. */
    @Test
    public void messagesWrittenOfflineSurviveThePushedListAndGoOut() {
        HomeActivity home = aliceOnChat();
        ChatRoomActivity room = openRow(home, 1, 0);
        // The port is kept so the restarted server listens where the client reconnects.
        int port = server.port();
        server.stop();
        // Waiting for the endpoint to see the disconnect ensures the message is written while
        // offline.
        await(() -> !ChatEndpoint.getInstance().isConnected());
        send(room, "Written offline");
        idle();
        assertEquals(MessageSendStatus.SENDING, last(302).getMessageSendStatus());
        server = PivotServer.start(port);
        await(() -> last(302).getMessageSendStatus() == MessageSendStatus.SENT);
        // After reconnecting, the server pushes the conversation list. The unsent local message
        // must survive that push and go out exactly once, giving three messages locally, three
        // stored and three bubbles.
        assertEquals(3, conversation(302).getLatestMessages().size());
        assertEquals("Written offline", ((com.braverel.pivot.data.model.Chat.TextMessage) last(302)).getTextMessageContent());
        assertEquals(3, stored(server, 302).getAsJsonArray("_messages").size());
        assertEquals(3, bubbles(room).getAdapter().getItemCount());
    }

    /** Unread messages of others count once, also after the desk completes the conversation. */
    @Test
    public void unreadMessagesOfOthersCountOnceOnTheBadge() {
        HomeActivity home = aliceOnChat();
        // The total starts at one unread message; the agent's message raises it to two.
        assertEquals(1, ChatManager.getInstance().getConversationUnreadCount());
        ChatHub.of(server).agentSends(302, "Checked the logs.");
        await(() -> conversation(302).getUnreadMessageCount() == 2);
        assertEquals("2", text(rows(tab(home, 1)).getChildAt(0), R.id.chat_item_unread_count));
        ChatHub.of(server).agentCompletes(302);
        await(() -> conversation(302).getStatus() == 2);
        // After the agent completes 302, its two unread messages still count two, not twice that,
        // although the conversation moved lists. It then appears as the second completed row.
        assertEquals(2, ChatManager.getInstance().getConversationUnreadCount());
        assertTrue(chatBadgeShown(home));
        assertEquals("2", text(rows(tab(home, 2)).getChildAt(1), R.id.chat_item_unread_count));
    }
}
