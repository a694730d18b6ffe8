/*
 * Asks the user to unlock a pack, either by buying it or by going premium, then reports the choice
 * through Listener and closes. The content comes from onCreateView, and onCreate applies the
 * 90%-width style before that view exists. Without a listener, as after recreation by the system,
 * onCreate dismisses the dialog at once.
 */
package com.elterix.anime.sticker.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.elterix.anime.sticker.R;

public class UnlockPackDialog extends DialogFragment {
    private final String TAG = this.getClass().getSimpleName();

    private Listener mListener;

    public UnlockPackDialog() {
        // The system uses this when it recreates the screen; onCreate then closes the dialog.
    }

    public UnlockPackDialog(Listener listener) {
        mListener = listener;
    }

    /**
     * The listener is called before dismiss; onGoPremium follows the same order.
     */
    public void buyPack() {
        mListener.OnBuyPack();
        dismiss();
    }


    public void onGoPremium() {
        mListener.OnGoPremium();
        dismiss();
    }

    /**
     * Only defers to the superclass; the listener comes from the constructor, not from the
     * context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, so it sits here rather than in
        // onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog90PercentWidth);
        // Recreated by the system, the dialog has lost its listener: close it.
        if (mListener == null)
            dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_unlock_pack, container, false);
        view.findViewById(R.id.btn_buy_pack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyPack();
            }
        });
        view.findViewById(R.id.btn_subscription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoPremium();
            }
        });
        return view;
    }


    public interface Listener {
        void OnBuyPack();

        void OnGoPremium();
    }
}
