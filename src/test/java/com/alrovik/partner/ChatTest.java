package com.alrovik.partner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.activities.HomeActivity;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner1.fragments.RestaurantChatWindowFragment;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import server.Store;

public class ChatTest extends AppTestBase {

    @Test
    public void chatsShowsTheSeedByDayAndSendsTextAndVoiceNotes() throws Exception {
        HomeActivity home = openChats();
        RecyclerView rv = home.findViewById(R.id.rvMessages);
        List<String> rows = texts(rv);
        for (JsonObject m : server.store.all("chat_messages")) {
            assertTrue(rows.contains(Store.str(m, "message")));
            assertTrue(rows.contains(day(Store.str(m, "created"))));
        }

        type(home, R.id.etMessage, "  The printer works again  ");
        click(home, R.id.ivSend);
        await(() -> texts(rv).contains("The printer works again"));
        assertEquals(1, server.store.where("chat_messages", "message", "The printer works again").size());

        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View record = home.findViewById(R.id.record_button);
        touch(record, MotionEvent.ACTION_DOWN);
        // The microphone's take: Robolectric's MediaRecorder writes nothing, so the test fills the file.
        Field take = RestaurantChatWindowFragment.class.getDeclaredField("audioFile");
        take.setAccessible(true);
        byte[] voice = {1, 2, 3, 4, 5};
        Files.write(((File) take.get(shown(home))).toPath(), voice);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(record, MotionEvent.ACTION_UP);
        await(() -> texts(rv).contains(home.getString(R.string.chat_voice_message)));
        JsonObject note = server.store.first("chat_messages", "is_attach", 2);
        JsonObject attach = server.store.first("chat_attachments", "message_id", Store.str(note, "id"));
        assertArrayEquals(voice, Base64.getDecoder().decode(Store.str(attach, "data")));
    }

    @Test
    public void aMessageAddedOnTheServerAppearsOnceAtTheNextPoll() {
        HomeActivity home = openChats();
        RecyclerView rv = home.findViewById(R.id.rvMessages);
        int count = rv.getAdapter().getItemCount();
        JsonObject m = new JsonObject();
        m.addProperty("restaurant_id", 1);
        m.addProperty("customer_id", 1);
        m.addProperty("admin", 0);
        m.addProperty("status", 0);
        m.addProperty("is_attach", 0);
        m.addProperty("message", "Is the printer fine now?");
        synchronized (server.store) {
            server.store.insert("chat_messages", m);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> texts(rv).contains("Is the printer fine now?"));
        // Only the new message came back (last_id), not the whole history again.
        assertEquals(count + 1, rv.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyTextIsNotSent() {
        HomeActivity home = openChats();
        type(home, R.id.etMessage, "   ");
        assertFalse(home.findViewById(R.id.ivSend).isEnabled());
        click(home, R.id.ivSend);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, server.store.all("chat_messages").size());
    }

    private HomeActivity openChats() {
        HomeActivity home = signIn(HomeActivity.class);
        home.findViewById(R.id.flChats).performClick();
        await(() -> shown(home) instanceof RestaurantChatWindowFragment);
        RecyclerView rv = home.findViewById(R.id.rvMessages);
        await(() -> rv.getAdapter().getItemCount() > 0 && texts(rv).contains("Did that fix it?"));
        return home;
    }

    /** The day header the app shows for a stored time, as the server hands it out (UTC). */
    private static String day(String created) {
        String zulu = Store.time(created).atZone(java.time.ZoneId.systemDefault()).withZoneSameInstant(java.time.ZoneOffset.UTC)
                .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        return CommonFunctions.formatUnknownDateTime(zulu, MyApp.PHP_DATE_TIME_FORMAT_ZULU, "EEE dd MMM, yyyy");
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    /** Texts of all the list's rows, each bound by the list's adapter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> texts(RecyclerView rv) {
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
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
