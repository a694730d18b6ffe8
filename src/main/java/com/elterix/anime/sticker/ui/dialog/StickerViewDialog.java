/*
 * Shows one sticker in a dialog with share, download and close buttons, and passes share and
 * download back to the caller through Listener before closing. The three-argument constructor
 * stores the pack identifier, the sticker and the listener. onCreateDialog then inflates the
 * layout, wires the buttons, hides the crown for VIP users, and loads the image from the pack's
 * asset URI or from a file under the app's files directory. onCreate closes the dialog when no
 * listener is present.
 */
package com.elterix.anime.sticker.ui.dialog;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elterix.anime.sticker.R;
import com.elterix.anime.sticker.model.Sticker;
import com.elterix.anime.sticker.util.AssetPackChecker;
import com.elterix.anime.sticker.util.SharedPreferenceUtil;
import com.elterix.anime.sticker.util.StickerPackLoader;

import java.io.File;

public class StickerViewDialog extends DialogFragment {
    private Listener mListener;
    private Sticker mSticker;
    /**
     * Pack identifier: it decides between the asset source and the downloaded source, and it names
     * the sub-folder of getFilesDir() that holds downloaded images.
     */
    private String mIdentify;
    SimpleDraweeView imgSticker;
    ImageView imgCrown;

    public StickerViewDialog() {
        // The system uses this when it recreates the screen; onCreate then closes the dialog.
    }

    public StickerViewDialog(String identify, Sticker sticker, Listener listener) {
        mListener = listener;
        mSticker = sticker;
        mIdentify = identify;
    }


    /**
     * The listener runs before dismiss, so the caller's handler runs while the dialog is still
     * showing; downloadSticker keeps the same order.
     */
    public void shareSticker() {
        mListener.OnShare();
        dismiss();
    }

    public void downloadSticker() {
        mListener.OnDownload();
        dismiss();
    }

    public void close() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the dialog has lost its listener: close it.
        if (mListener == null)
            dismiss();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Keep a retained dialog from being dismissed on rotation
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog90PercentWidth);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_sticker_view, null);
        imgSticker = view.findViewById(R.id.img_sticker);
        imgCrown = view.findViewById(R.id.img_crown);

        view.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareSticker();
            }
        });


        view.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadSticker();
            }
        });

        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // The crown stays visible unless the stored VIP flag is set, which SubscriptionFragment
        // sets after a successful subscription.
        if (SharedPreferenceUtil.getInstance().isVIP())
            imgCrown.setVisibility(View.GONE);


        builder.setView(view);


        // The dialog is built before the image is set; the image calls below only touch
        // imgSticker, which already belongs to the dialog's view.
        AlertDialog dialog = builder.create();

        if (AssetPackChecker.isAssetPack(mIdentify)) {
            imgSticker.setImageURI(StickerPackLoader.getStickerAssetUri(mIdentify, mSticker.imageFileName));
        } else {
            // Only the last path segment is kept, so image name "stickers/cat.webp" in pack "p1"
            // resolves to filesDir/p1/cat.webp; if that file is absent, nothing is loaded and the
            // view stays blank.
            String localPath = Uri.parse(mSticker.imageFileName).getLastPathSegment();
            File file = new File(getContext().getFilesDir(), mIdentify + "/" + localPath);
            if (file.exists())
                Glide.with(getContext()).load(file).into(imgSticker);
        }

        return dialog;
    }


    /**
     * Implemented by the host; each method fires once per button press, just before the dialog
     * dismisses itself.
     */
    public interface Listener {
        void OnShare();

        void OnDownload();
    }

}
