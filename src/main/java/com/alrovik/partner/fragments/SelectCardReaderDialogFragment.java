/*
 * Dialog that lists the card readers saved with the merchant business in app preferences and
 * returns the tapped one. Readers are read once when the view is created. Tapping a row and
 * tapping the close icon both go through close, which dismisses the dialog and then hands the
 * reader, or null, to the listener the caller set.
 */
package com.alrovik.partner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.partner.MyApp;
import com.alrovik.partner.R;
import com.alrovik.partner.adapters.CardReaderAdapter;
import com.alrovik.partner.interfaces.DialogDismissListener;
import com.alrovik.partner.models.MerchantBusinesses;

import java.util.ArrayList;

/**
 * Lets the user pick one of the business's card readers; reports the chosen MerchantCardReader,
 * or null when closed without a choice.
 */
public class SelectCardReaderDialogFragment extends DialogFragment {
    /**
     * Optional; when it is not set, the choice is simply dropped after dismissal.
     */
    private DialogDismissListener dialogDismissListener;

    public static SelectCardReaderDialogFragment getInstance() {
        return new SelectCardReaderDialogFragment();
    }

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    @Override
    public int getTheme() {
        return R.style.MyDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_select_card_reader, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Comes from stored preferences, not the network, so the list reflects the last saved
        // business.
        MerchantBusinesses business = MyApp.getInstance().getMyPreferences().getMerchantBusinesses();
        ArrayList<Object> readers = new ArrayList<>();
        // A missing business or a null card_readers leaves the list empty. The readers are copied
        // into an Object list to match what CardReaderAdapter is given.
        if (business != null && business.card_readers != null) readers.addAll(business.card_readers);
        RecyclerView rvCardReaders = view.findViewById(R.id.rvCardReaders);
        rvCardReaders.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter reports both position and row data; only the data is passed on as the chosen
        // reader.
        rvCardReaders.setAdapter(new CardReaderAdapter(readers, (position, data) -> close(data)));
        view.findViewById(R.id.ivClose).setOnClickListener(v -> close(null));
    }

    private void close(Object reader) {
        // The dialog is dismissed before the listener runs, so it closes whatever the listener
        // then does.
        dismiss();
        if (dialogDismissListener != null) dialogDismissListener.onDialogDismiss(reader);
    }
}
