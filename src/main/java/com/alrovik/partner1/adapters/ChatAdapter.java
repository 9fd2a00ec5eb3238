/*
 * Binds a mixed list of Dategroup headers and Message items to three row layouts, and through
 * StickyHeaderInterface tells the sticky header decoration which rows are headers and how to draw
 * one. getItemViewType picks header, sent or received from the item's class and its admin flag.
 * onBindViewHolder fills in the time, the text or image, and the customer avatar. A tap plays a
 * voice note before reporting the row to the listener. The feed list is held by reference, so the
 * caller changes it and must notify the adapter.
 */
package com.alrovik.partner1.adapters;

import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.common.CommonFunctions;
import com.alrovik.partner.common.StickHeaderItemDecoration;
import com.alrovik.partner.interfaces.RecyclerViewItemClickListener;
import com.alrovik.partner.models.Dategroup;
import com.alrovik.partner.models.Message;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The chat feed: day headers (Dategroup, also kept stuck at the top) and the messages under them,
 * the restaurant's own (admin 1) on the right, the others on the left with the customer's image.
 * A message is text (is_attach 0), an image (1) or a voice note (2, played when tapped).
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickHeaderItemDecoration.StickyHeaderInterface {
    /**
     * View type ids returned by getItemViewType and read back in onCreateViewHolder.
     */
    private static final int HEADER = 0, SENT = 1, RECEIVED = 2;
    private final ArrayList<Object> feed;
    private final RecyclerViewItemClickListener listener;
    private final String customerImage;

    public ChatAdapter(ArrayList<Object> feed, RecyclerViewItemClickListener listener, String customerImage) {
        this.feed = feed;
        this.listener = listener;
        this.customerImage = customerImage;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) return HEADER;
        // Any item that is not a Dategroup is cast to Message, so the feed may hold only these two
        // types. admin 1 means sent; any other value means received.
        return ((Message) feed.get(position)).admin == 1 ? SENT : RECEIVED;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == HEADER) return new HeaderHolder(inflater.inflate(R.layout.item_chat_date, parent, false));
        // Sent and received rows share MessageHolder; a view that a layout lacks is left null by
        // findViewById.
        return new MessageHolder(inflater.inflate(viewType == SENT ? R.layout.item_chat_sent : R.layout.item_chat_received, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).tvDate.setText(((Dategroup) feed.get(position)).title);
            return;
        }
        MessageHolder h = (MessageHolder) holder;
        Message message = (Message) feed.get(position);
        h.tvTime.setText(CommonFunctions.formatUnknownDateTime(message.created, MyApp.PHP_DATE_TIME_FORMAT_ZULU, "hh:mm a"));
        // Both views are set on every bind because a recycled holder may still show the previous
        // row. Image rows show the picture and hide the text; text and voice rows do the reverse.
        h.ivAttachment.setVisibility(message.is_attach == 1 ? View.VISIBLE : View.GONE);
        h.tvMessage.setVisibility(message.is_attach == 1 ? View.GONE : View.VISIBLE);
        if (message.is_attach == 1) {
            Glide.with(h.ivAttachment).load(message.image_url).placeholder(R.drawable.ic_logo).into(h.ivAttachment);
        } else if (message.is_attach == 2) {
            h.tvMessage.setText(R.string.chat_voice_message);
        } else {
            h.tvMessage.setText(message.message);
        }
        // Skipped when the row's layout has no ivAvatar.
        if (h.ivAvatar != null) {
            Glide.with(h.ivAvatar).load(customerImage).placeholder(R.drawable.ic_logo).into(h.ivAvatar);
        }
        h.itemView.setOnClickListener(v -> {
            if (message.is_attach == 2) play(message.image_url);
            // getAdapterPosition is read at tap time, so the position stays correct after items
            // shift.
            listener.onItemClick(h.getAdapterPosition(), message);
        });
    }

    private void play(String url) {
        // Uses a new player for each tap. It prepares asynchronously, starts when ready and
        // releases itself on completion, or is released at once if setDataSource throws.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(url);
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(MediaPlayer::release);
            player.prepareAsync();
        } catch (IOException e) {
            player.release();
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return feed.size();
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        // Every header uses the chat date layout, whatever its position.
        return R.layout.item_chat_date;
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        ((TextView) header.findViewById(R.id.tvDate)).setText(((Dategroup) feed.get(headerPosition)).title);
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // The decoration may ask about any position, and the answer depends only on the item's
        // class.
        return feed.get(itemPosition) instanceof Dategroup;
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView tvDate;

        HeaderHolder(View view) {
            super(view);
            tvDate = view.findViewById(R.id.tvDate);
        }
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView tvMessage, tvTime;
        final ImageView ivAttachment, ivAvatar;

        MessageHolder(View view) {
            super(view);
            tvMessage = view.findViewById(R.id.tvMessage);
            tvTime = view.findViewById(R.id.tvTime);
            ivAttachment = view.findViewById(R.id.ivAttachment);
            ivAvatar = view.findViewById(R.id.ivAvatar);
        }
    }
}
