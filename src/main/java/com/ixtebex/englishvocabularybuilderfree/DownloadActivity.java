/*
 * Downloads the zipped audio archive for the word set chosen by General.WORD_SET, using the system
 * DownloadManager, and unpacks it into the app's external files folder. A tap starts downloadData,
 * which queues the request and starts a thread that polls the download to drive the progress bar.
 * The completion broadcast reaches DownLoadAudioComplete, and checkStatus then unpacks the
 * archive, deletes it and sets canPlay, after which the same button opens ListeningActivity. The
 * receiver and the poller both find the download through downloadReference, and clickDownload
 * blocks a second start while one is running. The receiver is registered in onCreate and
 * unregistered in onDestroy, and a banner ad is shown under the content.
 */
package com.ixtebex.englishvocabularybuilderfree;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class DownloadActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView info;
    private TextView message;
    private DownloadManager downloadManager;
    /**
     * Id returned by enqueue; stays 0 until a download has been queued.
     */
    private long downloadReference;
    private DownLoadAudioComplete downloadReceiver;

    private ImageButton download;
    private ProgressBar progressBar;
    private String file_url;
    private String file_name;
    /**
     * Written by the polling thread and read by the UI runnable it posts.
     */
    private int dl_progress;
    /**
     * Set to true when a download starts and cleared only when checkStatus sees a result other
     * than success.
     */
    private boolean clickDownload=false;

    private AdView adView;
    /**
     * Decides whether the button starts a download or opens the listening screen.
     */
    private boolean canPlay=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download);
        info = findViewById(R.id.info);
        message = findViewById(R.id.message);
        download = findViewById(R.id.download);
        progressBar = findViewById(R.id.progressBar);

        info.setText("");
        progressBar.setMax(100);

        download.setOnClickListener(this);
        file_url = "https://files.example/vocab2/";
        // WORD_SET values 0 to 4 choose the archive. The same index names the local folder
        // EXTERNAL_PATH_VOCAB_ + WORD_SET used by every path in this class.
        if(General.WORD_SET==0)
        {
            file_name="mostcommon.zip";
        }
        else if(General.WORD_SET==1)
        {
            file_name="ielts_academic.zip";
        }
        else if(General.WORD_SET==2)
        {
            file_name="toeic.zip";
        }
        else if(General.WORD_SET==3)
        {
            file_name="toefl.zip";
        }
        else if(General.WORD_SET==4)
        {
            file_name="kidwords.zip";
        }
        file_url+=file_name;


        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        downloadReceiver = new DownLoadAudioComplete();
        // Every completion broadcast reaches this receiver, which acts only on the row for
        // downloadReference.
        registerReceiver(downloadReceiver, filter);
        loadAd();

    }


    /**
     * Only STATUS_SUCCESSFUL leads to unpacking. Any other status, including paused, pending or
     * running, takes the error branch and resets the button so the user can try again.
     */
    private void checkStatus(Cursor c)
    {
        String statusText = "";

        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
        switch(status){
            case DownloadManager.STATUS_FAILED:

                switch(reason){
                    default:
                        statusText = "FAILED";
                        break;
                }

                break;
            case DownloadManager.STATUS_PAUSED:
                statusText = "STATUS_PAUSED";
                break;
            case DownloadManager.STATUS_PENDING:
                statusText = "PENDING";
                break;
            case DownloadManager.STATUS_RUNNING:
                statusText = "RUNNING";
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                statusText = "Download Complete.";
                break;
        }
        if(statusText.equalsIgnoreCase("download complete.")) {
            try {
                // Unpacks <vocab path><set>/<file_name> into <vocab path><set>. These are the same
                // relative paths used as the download destination in downloadData.
                if (General.unpackZip(DownloadActivity.this, General.EXTERNAL_PATH_VOCAB_ + General.WORD_SET + "/" + file_name, General.EXTERNAL_PATH_VOCAB_ + General.WORD_SET)) {
                    // The zip is deleted only after a successful unpack, leaving just the
                    // extracted files.
                    File zip = new File(getExternalFilesDir(null), General.EXTERNAL_PATH_VOCAB_ + General.WORD_SET + "/" + file_name);
                    zip.delete();
                    canPlay = true;

                    // Switches the button to its continue state once the files are in place.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            download.setBackgroundResource(R.drawable.continuebutton);
                            info.setText("Completed.");
                        }
                    });
                }
                else
                {
                    General.showAlert(DownloadActivity.this, "Error when generating audio files on your device. Please check device's storage and try to download again.", 220);
                }
            }
            catch (Exception e)
            {

            }

        }
        else
        {
            info.setText("Error. Please check your internet connection and try again.");
            download.setBackgroundResource(R.drawable.downloadbutton);
            clickDownload=false;
            canPlay=false;
        }
    }

    /**
     * Deletes any earlier copy of the archive at the download destination before a new request is
     * queued.
     */
    private void removeExistingFile()
    {
        File zip = new File(getExternalFilesDir(null), General.EXTERNAL_PATH_VOCAB_ + General.WORD_SET + "/" + file_name);
        if(zip.exists())
        {
            zip.delete();
        }
    }

    private void downloadData()
    {
        // Ignores repeated taps while a download started from this screen is in progress.
        if(clickDownload)
        {
            return;
        }
        if(!General.isNetworkAvailable(DownloadActivity.this))
        {
            General.showCustomDialog(DownloadActivity.this, "", "Network unavailable!", 200);
            return;
        }
        // Set before the request is queued, so a tap that arrives during the setup below returns
        // early.
        clickDownload=true;
        download.setBackgroundResource(R.drawable.downloading);

        removeExistingFile();

        // Looks for active downloads (paused, pending or running) whose URI ends in the same file
        // name, compared without regard to case. For example, a running ".../toeic.zip" download
        // blocks a second toeic.zip request.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
        Cursor c = downloadManager.query(query);
        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_URI);
        c.moveToFirst();
        boolean duplicated = false;
        while(!c.isAfterLast())
        {
            if(duplicated || file_name.equalsIgnoreCase(General.getFileName(c.getString(columnIndex))))
            {
                duplicated = true;
            }
            c.moveToNext();
        }
        c.close();

        if(!duplicated)
        {

            Uri uri = Uri.parse(file_url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Allows mobile data or Wi-Fi, but not roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            request.setTitle("English Vocabulary Builder");
            request.setDescription("Downloading data");
            // Relative to the app's external files folder, matching the paths that checkStatus
            // unpacks and deletes.
            request.setDestinationInExternalFilesDir(DownloadActivity.this, null, General.EXTERNAL_PATH_VOCAB_ + General.WORD_SET + "/" + file_name);
            downloadReference = downloadManager.enqueue(request);
            // Polls the download row with no pause until it succeeds, fails or disappears. The
            // loop posts progress to the UI thread and leaves completion handling to the broadcast
            // receiver.
            new Thread(new Runnable(){

                @Override
                public void run() {
                    boolean downloading = true;
                    while (downloading) {

                        DownloadManager.Query q = new DownloadManager.Query();
                        q.setFilterById(downloadReference);
                        Cursor cursor = downloadManager.query(q);
                        // A removed download has no row left, so there is nothing more to watch.
                        if (!cursor.moveToFirst()) {
                            cursor.close();
                            break;
                        }
                        int bytes_downloaded = cursor.getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                            downloading = false;
                        }

                        // The total size is not known at first, and this check also prevents
                        // division by zero.
                        if (bytes_total > 0) {
                            // Multiplying as a long avoids int overflow. For example, 30,000,000
                            // of 40,000,000 bytes gives 3,000,000,000 / 40,000,000 = 75, and
                            // 3,000,000,000 does not fit in an int.
                            dl_progress = (int) ((bytes_downloaded * 100L) / bytes_total);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar
                                            .setProgress(dl_progress);

                                    // Reaching 100 means all the bytes have arrived, but the files
                                    // are not unpacked yet. "Saving" stays on screen until
                                    // checkStatus reports Completed.
                                    if(dl_progress>=100)
                                    {
                                        download.setBackgroundResource(R.drawable.saving);
                                        info.setText("Saving files... Do NOT quit the app.");
                                    }
                                }
                            });
                        }
                        cursor.close();
                    }
                }
            }).start();

        }
        else
        {
            General.showAlert(DownloadActivity.this, "The data is being downloaded.", 200);
        }
    }

    /**
     * Looks up the row for downloadReference. If the row no longer exists, it does nothing.
     */
    private class DownLoadAudioComplete extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadReference));
                if (c.moveToFirst()) {
                    checkStatus(c);
                }
                c.close();
            }
        }
    }

    /**
     * Before the files are ready the button starts the download. After that it opens
     * ListeningActivity in a fresh task, clearing this screen.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.download) {
            if(!canPlay) {
                info.setText("Downloading... Do NOT quit the app.");
                downloadData();
            }
            else {
                Intent intent = new Intent(DownloadActivity.this, ListeningActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Back always returns to MainActivity in a fresh task instead of just finishing this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(DownloadActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * The banner stays visible while it loads and is hidden if loading fails. Any error during
     * setup, including a missing ad class at runtime, hides the banner instead of crashing the
     * screen.
     */
    private void loadAd() {
        try {

            LinearLayout layout = findViewById(R.id.adViewContainer);
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }


                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adView.setVisibility(View.GONE);
                }
            });

            adView.setVisibility(View.VISIBLE);
            layout.addView(adView);

            // Create an ad request.
            AdRequest request = new AdRequest.Builder()
                    .build();

            // Start loading the ad.
            adView.loadAd(request);
        } catch (NoClassDefFoundError ex) {
            if(adView != null){
                adView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if(adView != null){
                adView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Releases the ad and removes the receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        if(adView != null){
            adView.destroy();
        }
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    /**
     * Passes the activity's resume and pause on to the banner ad.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(adView != null){
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if(adView != null){
            adView.pause();
        }
        super.onPause();
    }
}
