package com.alrovik.partner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alrovik.partner.activities.HomeActivity;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner1.fragments.RestaurantChatWindowFragment;
import com.androidnetworking.AndroidNetworking;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import server.Store;

public class ChatTest extends AppTestBase {

    @Test
    public void chatsShowsTheSeedByDayAndSendsTextAndVoiceNotes() throws Exception {
        HomeActivity home = openChats();
        RecyclerView rv = home.findViewById(R.id.rvMessages);
        List<String> rows = texts(rv);
        // Every seeded message and its day header, computed by day, must appear among the list's
        // texts.
        for (JsonObject m : server.store.all("chat_messages")) {
            assertTrue(rows.contains(Store.str(m, "message")));
            assertTrue(rows.contains(day(Store.str(m, "created"))));
        }

        // The text goes in with spaces around it; the list shows it trimmed, and exactly one
        // stored row holds the trimmed message.
        type(home, R.id.etMessage, "  The printer works again  ");
        click(home, R.id.ivSend);
        await(() -> texts(rv).contains("The printer works again"));
        assertEquals(1, server.store.where("chat_messages", "message", "The printer works again").size());

        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View record = home.findViewById(R.id.record_button);
        // Pressing the record button starts recording; the fragment's audioFile field names the
        // file used.
        touch(record, MotionEvent.ACTION_DOWN);
        // The microphone's take: Robolectric's MediaRecorder writes nothing, so the test fills the file.
        Field take = RestaurantChatWindowFragment.class.getDeclaredField("audioFile");
        take.setAccessible(true);
        byte[] voice = {1, 2, 3, 4, 5};
        Files.write(((File) take.get(shown(home))).toPath(), voice);
        // Two seconds of main-looper time pass between press and release, so the recording spans
        // that much clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(record, MotionEvent.ACTION_UP);
        await(() -> texts(rv).contains(home.getString(R.string.chat_voice_message)));
        // The voice note is the first chat_messages row with is_attach 2. Its attachment row,
        // found by message_id, holds the file in Base64, which must decode to the five bytes
        // written above.
        JsonObject note = server.store.first("chat_messages", "is_attach", 2);
        JsonObject attach = server.store.first("chat_attachments", "message_id", Store.str(note, "id"));
        assertArrayEquals(voice, Base64.getDecoder().decode(Store.str(attach, "data")));
    }

    @Test
    public void aMessageAddedOnTheServerAppearsOnceAtTheNextPoll() {
        HomeActivity home = openChats();
        RecyclerView rv = home.findViewById(R.id.rvMessages);
        // The count is taken before the server-side insert, so the check below sees exactly one
        // more row.
        int count = rv.getAdapter().getItemCount();
        insertMessage("Is the printer fine now?");
        // Advancing five seconds lets the chat's next poll run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> texts(rv).contains("Is the printer fine now?"));
        // Only the new message came back (last_id), not the whole history again.
        assertEquals(count + 1, rv.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyTextIsNotSent() {
        HomeActivity home = openChats();
        type(home, R.id.etMessage, "   ");
        // Whitespace alone leaves send disabled; the click is still tried, and the store must keep
        // the three messages it had.
        assertFalse(home.findViewById(R.id.ivSend).isEnabled());
        click(home, R.id.ivSend);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, server.store.all("chat_messages").size());
    }

    @Test
    public void aPollWithNothingNewLeavesTheOlderMessagesBeingRead() {
        // Twenty extra rows make the list long enough to scroll away from the newest message.
        for (int i = 0; i < 20; i++) insertMessage("Earlier question " + i);
        HomeActivity home = openChats();
        RecyclerView rv = home.findViewById(R.id.rvMessages);
        LinearLayoutManager list = (LinearLayoutManager) rv.getLayoutManager();
        rv.scrollToPosition(0);
        // The short idle lets the scroll settle before the first visible position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, list.findFirstVisibleItemPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After a poll that returns nothing new has been answered and handled, the list must still
        // show its first row.
        awaitAnswers();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, list.findFirstVisibleItemPosition());
    }

    @Test
    public void aPauseAndResumeStillShowsANewMessageOnce() {
        HomeActivity home = openChats();
        RecyclerView rv = home.findViewById(R.id.rvMessages);
        Fragment chat = shown(home);
        // Capping the chat at STARTED and then RESUMED pauses and resumes the fragment without
        // leaving the screen.
        home.getSupportFragmentManager().beginTransaction().setMaxLifecycle(chat, Lifecycle.State.STARTED).commitNow();
        home.getSupportFragmentManager().beginTransaction().setMaxLifecycle(chat, Lifecycle.State.RESUMED).commitNow();
        awaitAnswers();
        insertMessage("Is the printer fine now?");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> texts(rv).contains("Is the printer fine now?"));
        awaitAnswers();
        // After the resume, the new message must appear once and not be added twice.
        assertEquals(1, Collections.frequency(texts(rv), "Is the printer fine now?"));
    }

    @Test
    public void goingToTheBackgroundWhileRecordingReleasesTheMicrophone() throws Exception {
        HomeActivity home = openChats();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        touch(home.findViewById(R.id.record_button), MotionEvent.ACTION_DOWN);
        // Reads the fragment's recorder through reflection so its state can be checked after the
        // activity stops.
        Field field = RestaurantChatWindowFragment.class.getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) field.get(shown(home));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(home);
        // Pausing and stopping the activity mid-recording must leave the recorder in the released
        // state.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void aFailedImagePickSendsNothingAndKeepsTheChat() {
        HomeActivity home = openChats();
        // Points the image picker at a file that does not exist. The property is cleared in
        // finally so later tests do not see it.
        System.setProperty("imagepicker.file", new File("no-such-photo.jpg").getAbsolutePath());
        try {
            click(home, R.id.ivCamera);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.clearProperty("imagepicker.file");
        }
        assertTrue(shown(home) instanceof RestaurantChatWindowFragment);
        // The chat stays shown and the store keeps its three seeded messages.
        assertEquals(3, server.store.all("chat_messages").size());
    }

    private void insertMessage(String text) {
        JsonObject m = new JsonObject();
        m.addProperty("restaurant_id", 1);
        m.addProperty("customer_id", 1);
        m.addProperty("admin", 0);
        m.addProperty("status", 0);
        m.addProperty("is_attach", 0);
        m.addProperty("message", text);
        // Reads and writes the store while holding its monitor, the same lock other store edits in
        // these tests take.
        synchronized (server.store) {
            // Dated as the last message, so that no day header joins the new row at any hour.
            List<JsonObject> all = server.store.all("chat_messages");
            m.addProperty("created", Store.str(all.get(all.size() - 1), "created"));
            server.store.insert("chat_messages", m);
        }
    }

    /** Waits until the app's requests are answered, then lets the app handle the answers. */
    private static void awaitAnswers() {
        // Checks the calls running on AndroidNetworking's OkHttp client; the idle afterwards runs
        // their callbacks posted to the main looper.
        await(() -> AndroidNetworking.getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private HomeActivity openChats() {
        HomeActivity home = signIn(HomeActivity.class);
        // Waits for rows and for the seeded text Did that fix it?, so every test starts after the
        // first load has been shown.
        home.findViewById(R.id.flChats).performClick();
        await(() -> shown(home) instanceof RestaurantChatWindowFragment);
        RecyclerView rv = home.findViewById(R.id.rvMessages);
        await(() -> rv.getAdapter().getItemCount() > 0 && texts(rv).contains("Did that fix it?"));
        return home;
    }

    /** The day header the app shows for a stored time, as the server hands it out (UTC). */
    private static String day(String created) {
        // Reads the stored time in the system default zone, converts it to UTC and formats it with
        // milliseconds and Z. For example, a stored 10:00 in a zone one hour ahead becomes 09:00Z.
        // The app's own formatter then turns it into the day header text.
        String zulu = Store.time(created).atZone(java.time.ZoneId.systemDefault()).withZoneSameInstant(java.time.ZoneOffset.UTC)
                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        return CommonFunctions.formatUnknownDateTime(zulu, MyApp.PHP_DATE_TIME_FORMAT_ZULU, "EEE dd MMM, yyyy");
    }

    private static void touch(View view, int action) {
        // Builds an event with down time and event time both set to now, at coordinates 0,0 with
        // no meta state.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    /** Texts of all the list's rows, each bound by the list's adapter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> texts(RecyclerView rv) {
        // Each row gets a new view holder of its view type and is bound at its position. Rows off
        // screen count too, and texts come in position order, depth-first within a row.
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = rv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.addAll(texts(holder.itemView));
        }
        return out;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Collects every TextView's text, depth-first, including empty ones.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
