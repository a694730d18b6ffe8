/*
 * Downloads the list of sticker packs from the server on a background thread, saves each pack's
 * decrypted tray image under internal storage, and records the pack in the database. It then tells
 * the listener and the shared DataFetchObservable on the main thread. doInBackground posts a token
 * and signature, reads the "data" array, parses each entry into a MyPack and hands the list to
 * downloadTrays. isFetched is the only link from the background work to onPostExecute, and any
 * exception anywhere leaves it false.
 */
package com.elterix.anime.sticker.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.JsonReader;

import androidx.core.text.HtmlCompat;

import com.google.gson.Gson;
import com.elterix.anime.sticker.db.DBProxy;
import com.elterix.anime.sticker.model.MyPack;
import com.elterix.anime.sticker.model.StickerPack;
import com.elterix.anime.sticker.observable.DataFetchObservable;
import com.elterix.anime.sticker.secu.SecuLib;
import com.elterix.anime.sticker.util.ContentFileParser;
import com.elterix.anime.sticker.util.LogDebug;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataFetcher extends AsyncTask<Void, Void, Void> {
    private final String TAG = this.getClass().getSimpleName();
    private Context context;
    private Listener listener;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private boolean isFetched = false;

    public DataFetcher(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // A null response from fetchDataAsJson throws here and is caught below, so a network
            // failure ends the task quietly.
            JSONArray data = fetchDataAsJson().getJSONArray("data");
            List<MyPack> list = new ArrayList<>();
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                String packJson = item.getString("gson");
                // The pack JSON arrives HTML-escaped, and fromHtml turns entities such as &quot;
                // back into characters before parsing.
                packJson = HtmlCompat.fromHtml(packJson, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
                LogDebug.d(TAG, "decode_json: " + packJson);
                JsonReader reader = ContentFileParser.convertJsonStringToJsonReader(packJson);
                MyPack myPack = ContentFileParser.readStickerPack(reader);
                list.add(myPack);
            }
            downloadTrays(list);
            // Set only after every pack has parsed and downloadTrays has returned, so one bad
            // entry abandons the whole list.
            isFetched = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // A failed fetch changed nothing: neither the listener nor the observers hear of it.
        if (!isFetched)
            return;
        listener.OnFetchDataSuccess();
        DataFetchObservable.getInstance().notifyChanged();
    }

    private void downloadTrays(List<MyPack> list) {
        LogDebug.d(TAG, "downloadTrays: " + list.size());
        for (MyPack myPack : list) {
            StickerPack stickerPack = myPack.getStickerPack();
            // Each pack gets its own folder, named by its identifier, under the app's files
            // directory.
            File file = new File(context.getFilesDir(), stickerPack.identifier);
            // An identifier such as "../x" resolves outside the files directory, so that pack is
            // skipped.
            if (!isInside(context.getFilesDir(), file))
                continue;
            if (!file.exists())
                file.mkdir();
            LogDebug.d(TAG, "downloadTrays: " + stickerPack.trayImageFile);
            Uri link = Uri.parse(stickerPack.trayImageFile);
            String fileName = link.getLastPathSegment();
            File outFile = new File(file, fileName);
            if (!isInside(file, outFile))
                continue;
            LogDebug.d(TAG, "downloadTrays: " + outFile.getAbsolutePath());
            // An empty tray is left by an earlier failed write, before its pack was inserted.
            if (!outFile.exists() || outFile.length() == 0) {
                // The encrypted download lands in the cache directory under the same name and is
                // removed once the decrypted copy is written.
                final File encryptFile = new File(context.getCacheDir(), fileName);
                if (!isInside(context.getCacheDir(), encryptFile))
                    continue;
                LogDebug.d(TAG, "downloadTrays: " + stickerPack.trayImageFile);
                // A tray that fails skips its pack only; the other packs still arrive.
                try {
                    FileUtils.copyURLToFile(new URL(stickerPack.trayImageFile), encryptFile);
                    byte[] encrypt = FileUtils.readFileToByteArray(encryptFile);
                    byte[] decrypt = SecuLib.decrypt(encrypt);
                    FileUtils.writeByteArrayToFile(outFile, decrypt);
                    encryptFile.delete();
                    // The pack is inserted only after its tray was written in this run, so a pack
                    // whose tray already exists is not inserted again.
                    DBProxy.getInstance().insertPack(myPack);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean isInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // Appending the separator stops a sibling prefix from matching, so base /d/files does
            // not contain /d/files2/a.
            return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void downloadStickers(List<MyPack> list) {
        for (MyPack myPack : list) {
            StickerDownloader.downloadStickers(context, myPack);
        }
    }

    private JSONObject fetchDataAsJson() {
        String host = SecuLib.getHost();
        // Always asks for the first page, offset 0, of a fixed topic.
        String link_down_json = "https://" + host + "/minmin-anime-sticker/get.php?topic=" + "minmin_anime_sticker" + "&offset=" + 0;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", SecuLib.generateToken());
            // The request body is {"token": ..., "sign": ...}; a JSONException here is only
            // printed, leaving a field out.
            jsonObject.put("sign", SecuLib.getSignature(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(link_down_json)
                .post(requestBody)
                .build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            String result = response.body().string();
            LogDebug.d(TAG, "result: " + result);
            // An unparsable response becomes a RuntimeException, which doInBackground also
            // catches, while an IOException instead returns null.
            return new JSONObject(result);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    public interface Listener {
        void OnFetchDataSuccess();
    }
}
