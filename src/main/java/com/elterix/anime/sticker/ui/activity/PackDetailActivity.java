/*
 * Shows one sticker pack and lets the user unlock it with coins, add it to WhatsApp, view, share
 * or save single stickers, and export the whole pack. onCreate looks up the MyPack in DBProxy
 * using the identifier from the launching intent and fills the header. onResume sets the lock
 * state and, for packs that are not asset packs, runs StickersDownloadTask with the add and export
 * buttons disabled until it reports success. refreshViews then rebuilds the preview adapter and
 * starts a whitelist check. The activity observes DataFetchObservable from onCreate until
 * onDestroy and re-runs refreshViews on the UI thread at each notification; export always passes
 * through requestStoragePermission before exportStickerPack.
 */
package com.elterix.anime.sticker.ui.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;
import com.elterix.anime.sticker.R;
import com.elterix.anime.sticker.db.DBProxy;
import com.elterix.anime.sticker.model.MyPack;
import com.elterix.anime.sticker.model.Sticker;
import com.elterix.anime.sticker.model.StickerPack;
import com.elterix.anime.sticker.observable.DataFetchObservable;
import com.elterix.anime.sticker.task.ExportAsynctask;
import com.elterix.anime.sticker.task.StickersDownloadTask;
import com.elterix.anime.sticker.ui.adapter.ItemPreviewAdapter;
import com.elterix.anime.sticker.ui.dialog.ExportStickerDialog;
import com.elterix.anime.sticker.ui.dialog.StickerViewDialog;
import com.elterix.anime.sticker.ui.dialog.UnlockPackDialog;
import com.elterix.anime.sticker.util.AssetPackChecker;
import com.elterix.anime.sticker.util.Constants;
import com.elterix.anime.sticker.util.FileUtils;
import com.elterix.anime.sticker.util.LogDebug;
import com.elterix.anime.sticker.util.SharedPreferenceUtil;
import com.elterix.anime.sticker.util.StickerPackLoader;
import com.elterix.anime.sticker.util.StickerPackValidator;
import com.elterix.anime.sticker.util.WhitelistCheck;
import com.elterix.anime.sticker.util.WhitelistChecker;
import com.otaku.ad.waterfall.AdsManager;
import com.otaku.ad.waterfall.listener.PopupAdsListener;

import java.io.File;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Holds the pack being shown in myPack and stickerPack, which onCreate sets once and every later
 * handler reads.
 */
public class PackDetailActivity extends BaseActivity implements Observer, EasyPermissions.PermissionCallbacks {


    /**
     * Extra keys for the WhatsApp ENABLE_STICKER_PACK intent built by
     * createIntentToAddStickerPack.
     */
    public static final String EXTRA_STICKER_PACK_ID = "sticker_pack_id";
    public static final String EXTRA_STICKER_PACK_AUTHORITY = "sticker_pack_authority";
    public static final String EXTRA_STICKER_PACK_NAME = "sticker_pack_name";
    /**
     * Key under which the caller passes the pack identifier that onCreate uses to load the pack
     * from DBProxy.
     */
    public final static String EXTRA_STICKER_PACK_IDENTIFY = "sticker_identify";
    /**
     * Request code used when starting WhatsApp; onActivityResult only forwards to super, so the
     * result is not acted on here.
     */
    public static final int ADD_PACK = 200;
    /**
     * Request code passed to EasyPermissions when asking for write access to storage.
     */
    public static final int EXTERNAL_STORAGE_CODE = 101;
    final String TAG = this.getClass().getSimpleName();
    ImageView imgTray, icPlay, imgCrown;
    TextView tvPackTitle, tvPackAuthor, tvAddWhatsapp, tvAdded, tvCoins;
    MaterialCardView btnTray, btnAddWhatsapp, btnExport, btnAdded, btnUnlock;
    LinearLayout prgBar;
    RecyclerView rvItems;
    private ItemPreviewAdapter adapter;
    private Context mContext;
    private String mPackIdentify;
    private StickerPack stickerPack;
    private MyPack myPack;

    /**
     * Public entry with the same effect as tapping the export button.
     */
    public void exportPack() {
        requestStoragePermission();
    }

    /**
     * Validation comes first; any exception it throws is shown as a dialog and nothing is
     * launched. After that, the two whitelist results pick the target. If neither app has the
     * pack, a chooser opens. If only the consumer app lacks it, the intent goes to com.whatsapp,
     * and if only the business app lacks it, the intent goes to com.whatsapp.w4b.
     */
    public void addToWhatsapp() {
        try {
            StickerPackValidator.verifyStickerPackValidity(mContext, stickerPack);
            try {
                final boolean isWhitelisted = WhitelistCheck.isStickerPackWhitelistedInWhatsAppConsumer(this, stickerPack.identifier);
                final boolean isStickerPackWhitelistedInWhatsAppSmb = WhitelistCheck.isStickerPackWhitelistedInWhatsAppSmb(this, stickerPack.identifier);
                if (!isWhitelisted && !isStickerPackWhitelistedInWhatsAppSmb) {
                    launchIntentToAddPackToChooser(stickerPack.identifier, stickerPack.name);
                } else if (!isWhitelisted) {
                    launchIntentToAddPackToSpecificPackage(stickerPack.identifier, stickerPack.name, "com.whatsapp");
                } else if (!isStickerPackWhitelistedInWhatsAppSmb) {
                    launchIntentToAddPackToSpecificPackage(stickerPack.identifier, stickerPack.name, "com.whatsapp.w4b");
                } else {
                    Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The dialog text is the validator's exception message; its single button only
            // dismisses.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext, R.style.CustomDialog90PercentWidth);
            dialogBuilder.setMessage(e.getMessage())
                    .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Pinning the intent to one package means an app that is not installed raises
     * ActivityNotFoundException, which becomes a toast instead of a crash.
     */
    private void launchIntentToAddPackToSpecificPackage(String identifier, String name, final String packageName) {
        final Intent intent = createIntentToAddStickerPack(identifier, name);
        intent.setPackage(packageName);
        try {
            startActivityForResult(intent, ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The chooser lets the user pick between the installed apps that handle the action, when
     * neither already has the pack.
     */
    private void launchIntentToAddPackToChooser(String identifier, String name) {
        final Intent intent = createIntentToAddStickerPack(identifier, name);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.add_to_whatsapp)), ADD_PACK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the ENABLE_STICKER_PACK intent from the pack identifier, the name, and the authority
     * string of the app's sticker content provider; callers add the target package or a chooser.
     */
    static Intent createIntentToAddStickerPack(String identifier, String name) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra(EXTRA_STICKER_PACK_ID, identifier);
        intent.putExtra(EXTRA_STICKER_PACK_AUTHORITY, "com.elterix.anime.sticker.stickercontentprovider");
        intent.putExtra(EXTRA_STICKER_PACK_NAME, name);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_detail);

        mContext = this;
        rvItems = findViewById(R.id.rv_items_preview);
        tvPackAuthor = findViewById(R.id.tv_pack_author);
        tvPackTitle = findViewById(R.id.tv_pack_title);
        btnTray = findViewById(R.id.btn_tray);
        imgTray = findViewById(R.id.img_tray);
        icPlay = findViewById(R.id.icplay);
        btnAddWhatsapp = findViewById(R.id.btn_add_whatsapp);
        tvAddWhatsapp = findViewById(R.id.tv_add_whatsapp);
        tvAdded = findViewById(R.id.tv_added);
        btnExport = findViewById(R.id.btn_export);
        imgCrown = findViewById(R.id.img_crown);
        btnAdded = findViewById(R.id.btn_added);
        prgBar = findViewById(R.id.prg_bar_layout);
        btnUnlock = findViewById(R.id.btn_unlock);
        tvCoins = findViewById(R.id.tv_coin);
        btnUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnlockPackDialog unlockPackDialog = new UnlockPackDialog(new UnlockPackDialog.Listener() {
                    @Override
                    public void OnBuyPack() {
                        // Unlocking costs 30 coins. With 25 coins the toast shows and nothing
                        // changes. With 40 coins, 30 are deducted (leaving 10), look is set to 0
                        // and saved, and the unlock button gives way to the add button.
                        if (SharedPreferenceUtil.getInstance().getCoins() < 30) {
                            Toast.makeText(mContext, getString(R.string.not_enough_coins), Toast.LENGTH_SHORT).show();
                        } else {
                            SharedPreferenceUtil.getInstance().minusCoins(30);
                            // A look of 0 is what onResume reads as unlocked, so the unlock
                            // persists across visits.
                            myPack.setLook(0);
                            DBProxy.getInstance().updatePack(myPack);

                            btnUnlock.setVisibility(View.GONE);
                            btnAddWhatsapp.setVisibility(View.VISIBLE);
                            Toast.makeText(mContext, getString(R.string.pack_unlock), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void OnGoPremium() {
                        Intent intent = new Intent(mContext, PremiumActivity.class);
                        startActivity(intent);
                    }
                });
                unlockPackDialog.show(getSupportFragmentManager(), "unlock_pack");
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_export).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoragePermission();
            }
        });

        findViewById(R.id.btn_add_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToWhatsapp();
            }
        });

        // Registered here and removed in onDestroy, so refreshViews can run from update for the
        // whole life of the activity.
        DataFetchObservable.getInstance().addObserver(this);

        AdsManager.getInstance().showBanner(this, findViewById(R.id.banner));
        AdsManager.getInstance().showPopup(this, new PopupAdsListener() {
            @Override
            public void OnShowFail() {

            }

            @Override
            public void OnClose() {

            }
        });

        // myPack and stickerPack must be set here, before onResume, because onResume and every
        // click handler read them.
        mPackIdentify = getIntent().getStringExtra(EXTRA_STICKER_PACK_IDENTIFY);
        myPack = DBProxy.getInstance().getMyPack(mPackIdentify);
        stickerPack = myPack.getStickerPack();
        rvItems.setHasFixedSize(true);


        // The play icon marks animated packs.
        if (stickerPack.animatedStickerPack) {
            icPlay.setVisibility(View.VISIBLE);
        } else {
            icPlay.setVisibility(View.GONE);
        }
        tvPackTitle.setText(stickerPack.name);
        tvPackAuthor.setText(stickerPack.publisher);
        // Picks a random entry of Constants.COLORS each time the activity is created, so the tray
        // background can differ between visits.
        btnTray.setCardBackgroundColor(Color.parseColor(Constants.COLORS[new Random().nextInt(Constants.COLORS.length)]));
        // Asset packs load the tray from an asset URI. Other packs use the file at
        // filesDir/<identifier>/<last path segment of trayImageFile>, so "a/b/tray.png" becomes
        // filesDir/<id>/tray.png.
        if (AssetPackChecker.isAssetPack(mPackIdentify)) {
            Uri trayUri = StickerPackLoader.getStickerAssetUri(mPackIdentify, stickerPack.trayImageFile);
            imgTray.setImageURI(trayUri);
        } else {
            String imageName = Uri.parse(stickerPack.trayImageFile).getLastPathSegment();
            File file = new File(getFilesDir(), mPackIdentify + "/" + imageName);
            // A missing file reports length 0, so the tray image is left empty until the file
            // exists with content.
            if (file.length() > 0) {
                Glide.with(this).load(file).into(imgTray);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogDebug.d(TAG, "pack_detail: onResume");
        // The coin label is "x" plus the count, e.g. 12 coins gives "x12"; VIP users have the
        // whole coin row hidden.
        tvCoins.setText("x" + SharedPreferenceUtil.getInstance().getCoins());
        if (SharedPreferenceUtil.getInstance().isVIP()) {
            findViewById(R.id.row_coin).setVisibility(View.GONE);
        }

        // A look of 1 means locked: the unlock button replaces the add button.
        if (myPack.getLook() == 1) {
            btnUnlock.setVisibility(View.VISIBLE);
            btnAddWhatsapp.setVisibility(View.GONE);
        } else {
            btnUnlock.setVisibility(View.GONE);
            btnAddWhatsapp.setVisibility(View.VISIBLE);
        }
        // Asset packs are shown at once. Other packs are downloaded on every resume, with add and
        // export disabled meanwhile; only OnDownloadSuccess hides the progress bar and re-enables
        // them.
        if (AssetPackChecker.isAssetPack(mPackIdentify)) {
            refreshViews();
        } else {
            prgBar.setVisibility(View.VISIBLE);
            btnAddWhatsapp.setEnabled(false);
            btnExport.setEnabled(false);
            StickersDownloadTask stickersDownloadTask = new StickersDownloadTask(mContext, myPack, new StickersDownloadTask.Listener() {
                @Override
                public void OnDownloadSuccess() {
                    prgBar.setVisibility(View.GONE);
                    btnAddWhatsapp.setEnabled(true);
                    btnExport.setEnabled(true);
                    refreshViews();
                }

                @Override
                public void OnAStickerDownloaded(Sticker sticker) {

                }
            });
            stickersDownloadTask.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataFetchObservable.getInstance().deleteObserver(this);
    }

    /**
     * Shows the crown only to non-VIP users, starts a whitelist check, and replaces the preview
     * adapter with a new one each call. Any exception while doing so is printed and the previous
     * views stay as they were.
     */
    private void refreshViews() {
        try {

            if (SharedPreferenceUtil.getInstance().isVIP()) {
                imgCrown.setVisibility(View.GONE);
            } else {
                imgCrown.setVisibility(View.VISIBLE);
            }

            WhitelistChecker whitelistChecker = new WhitelistChecker(mContext, mPackIdentify, new WhitelistChecker.Listener() {
                @Override
                public void OnWhiteListCheck(boolean isWhitelist) {
                    LogDebug.d(TAG, "pack_detail: " + isWhitelist);
                    // A pack already in WhatsApp shows the "added" button in place of both add and
                    // unlock; a false result leaves the buttons as onResume set them.
                    if (isWhitelist) {
                        btnAddWhatsapp.setVisibility(View.GONE);
                        btnUnlock.setVisibility(View.GONE);
                        btnAdded.setVisibility(View.VISIBLE);
                    }
                }
            });
            whitelistChecker.execute();

            adapter = new ItemPreviewAdapter(stickerPack, new ItemPreviewAdapter.Listener() {
                @Override
                public void OnViewSticker(final Sticker sticker) {
                    // The sticker file path is derived the same way as the tray path:
                    // filesDir/<identifier>/<last path segment>.
                    String imagePath = sticker.imageFileName;
                    String imageName = Uri.parse(imagePath).getLastPathSegment();
                    final File file = new File(getFilesDir(), mPackIdentify + "/" + imageName);
                    StickerViewDialog stickerViewDialog = new StickerViewDialog(mPackIdentify, sticker, new StickerViewDialog.Listener() {
                        @Override
                        public void OnShare() {
                            // Shows progress, waits one second, then shares the file through a
                            // FileProvider URI with a read grant and the image/webp type via a
                            // chooser.
                            showProgressDialog();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    final Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    final Uri uri = FileProvider.getUriForFile(mContext, "com.elterix.anime.sticker.fileprovider", file);
                                    intent.setType("image/webp");
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    mContext.startActivity(Intent.createChooser(intent, ""));
                                    hideProgressDialog();
                                }
                            }, 1000);
                        }

                        @Override
                        public void OnDownload() {
                            // Only VIP users can save a sticker. The copy runs off the main thread
                            // into the folder "Anime-Stickers/<identifier>", keeping the file's
                            // base name with a webp extension. Other users get the premium offer
                            // dialog.
                            if (SharedPreferenceUtil.getInstance().isVIP()) {
                                showProgressDialog();
                                AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... voids) {
                                        FileUtils.saveFile(mContext, file, "Anime-Stickers/" + mPackIdentify, FileUtils.getFileNameWithoutExtension(file), "webp");
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        hideProgressDialog();
                                        Toast.makeText(mContext, getString(R.string.sticker_export_success) + "/Anime-Stickers", Toast.LENGTH_SHORT).show();
                                    }
                                };
                                asyncTask.execute();
                            } else {
                                ExportStickerDialog exportStickerDialog = new ExportStickerDialog(new ExportStickerDialog.Listener() {
                                    @Override
                                    public void OnGoPremium() {
                                        Intent intent = new Intent(mContext, PremiumActivity.class);
                                        startActivity(intent);
                                    }
                                });
                                exportStickerDialog.show(getSupportFragmentManager(), "export_sticker");
                            }
                        }
                    });
                    stickerViewDialog.show(getSupportFragmentManager(), "view_sticker");
                }


            });
            rvItems.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Notifications may arrive off the main thread, so the view refresh is posted to the UI
     * thread.
     */
    @Override
    public void update(Observable o, Object arg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    refreshViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * VIP users get the whole pack exported by ExportAsynctask; others get the premium offer
     * dialog. executeOnExecutor with THREAD_POOL_EXECUTOR lets the export run in parallel instead
     * of queuing behind tasks started with execute(), which share the serial executor.
     */
    private void exportStickerPack() {

        if (SharedPreferenceUtil.getInstance().isVIP()) {
            showProgressDialog();
            ExportAsynctask exportAsynctask = new ExportAsynctask(this, myPack, new ExportAsynctask.Listener() {
                @Override
                public void OnExportSuccess() {
                    hideProgressDialog();
                    Toast.makeText(mContext, getString(R.string.pack_export_success) + "/Anime-Stickers", Toast.LENGTH_SHORT).show();
                }
            });
            exportAsynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ExportStickerDialog exportStickerDialog = new ExportStickerDialog(new ExportStickerDialog.Listener() {
                @Override
                public void OnGoPremium() {
                    Intent intent = new Intent(mContext, PremiumActivity.class);
                    startActivity(intent);
                }

            });
            exportStickerDialog.show(getSupportFragmentManager(), "export_sticker");
        }
    }


    /**
     * Below API 33 (TIRAMISU), export waits for WRITE_EXTERNAL_STORAGE, asking for it if needed.
     * From API 33 on, export starts without any permission request.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(this, perms)) {
                exportStickerPack();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage),
                        EXTERNAL_STORAGE_CODE, perms);
            }
        } else {
            exportStickerPack();
        }
    }

    /**
     * Forwarding to EasyPermissions is what leads to onPermissionsGranted or onPermissionsDenied
     * being called.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The request code is not checked because storage is the only permission this activity
     * requests.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        exportStickerPack();
    }

    /**
     * The settings dialog appears only when the user has chosen not to be asked again; a plain
     * denial does nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
