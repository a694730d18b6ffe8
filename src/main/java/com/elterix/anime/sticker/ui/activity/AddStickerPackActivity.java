package com.elterix.anime.sticker.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.elterix.anime.sticker.R;

/**
 * Base of the screens that hand a pack to WhatsApp, which reads it through the sticker content
 * provider.
 */
public class AddStickerPackActivity extends BaseActivity {

    public void addStickerPackToWhatsApp(String identifier, String stickerPackName) {
        Intent intent = PackDetailActivity.createIntentToAddStickerPack(identifier, stickerPackName);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.add_to_whatsapp)), PackDetailActivity.ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
        }
    }
}
