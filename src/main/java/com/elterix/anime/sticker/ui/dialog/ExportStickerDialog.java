package com.elterix.anime.sticker.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elterix.anime.sticker.R;

/**
 * Tells a non-VIP user that saving stickers needs premium.
 */
public class ExportStickerDialog extends DialogFragment {
    private Listener mListener;

    public ExportStickerDialog() {
        // The system uses this when it recreates the screen; onCreate then closes the dialog.
    }

    public ExportStickerDialog(Listener listener) {
        mListener = listener;
    }

    public void onGoPremium() {
        mListener.OnGoPremium();
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog90PercentWidth);
        // Recreated by the system, the dialog has lost its listener: close it.
        if (mListener == null)
            dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_export_sticker, container, false);
        view.findViewById(R.id.btn_go_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoPremium();
            }
        });
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    public interface Listener {
        void OnGoPremium();
    }
}
