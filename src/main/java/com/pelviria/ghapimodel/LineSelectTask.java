/*
 * Picks an API host by asking the line selection service for candidate hosts and then downloading
 * an image from each one at once. The first image to arrive sets HttpConfig's API host.
 * requestHosts sends the host request through requestSync. Its success callback then blocks on a
 * CountDownLatch, with one count per host, for up to ten seconds. Each failed download counts the
 * latch down by one and the first success empties it, so the wait ends once a host wins or every
 * host has failed. Login selection also stores the response cookie as the session id, while game
 * selection first draws a random id.
 */
package com.pelviria.ghapimodel;

import android.graphics.Bitmap;
import android.net.Uri;

import com.pelviria.ghapimodel.model.BaseImageService;
import com.pelviria.networklibs.WebEngine;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LineSelectTask implements WebServiceListener<Void> {

    /**
     * A new latch is created for each host list, with one count per host. The await in
     * requestHosts returns when it reaches zero or after ten seconds.
     */
    private CountDownLatch mLatch;
    /**
     * The first successful image response sets this flag, so later responses leave the chosen host
     * alone.
     */
    private boolean hasGetLine;
    private int latchCount;

    private String uniqueId;
    private boolean isLoginSelection;

    public LineSelectTask() {
        isLoginSelection = true;
    }

    public void startLineSelect() throws InterruptedException, ExecutionException, TimeoutException {
        requestHosts();
    }

    public void startGameLineSelect() throws InterruptedException, ExecutionException, TimeoutException {
        // A random number from 0 to 9999, padded to five digits; for example 42 becomes "00042".
        uniqueId = String.format(Locale.getDefault(), "%05d", new Random().nextInt(10000));
        isLoginSelection = false;
        requestHosts();
    }

    private void requestHosts() throws InterruptedException, ExecutionException, TimeoutException {
        DokyLineSelectionWebService service = new DokyLineSelectionWebService(new WebServiceListener<WebService.Response<LineSelectionResponseEntity>>() {
            @Override
            public void onRequestSuccess(WebService.Response<LineSelectionResponseEntity> result) {
                // Only login selection stores the cookie as the session id; game selection leaves
                // the current session as it is.
                if (result.cookie != null && isLoginSelection) {
                    HttpConfig.SessionId = result.cookie;
                }

                LineSelectionResponseEntity selections = result.instance;
                if (selections.isEnableLineSelection()) {
                    String[] hostlist = selections.getHostList();
                    // An empty or missing host string gives zero hosts, so the latch starts at
                    // zero and the await returns at once.
                    latchCount = hostlist.length;
                    mLatch = new CountDownLatch(latchCount);

                    for (String host : hostlist) {
                        downloadHostImage(host);
                    }

                    try {
                        // The wait ends when a host wins, when every download has failed, or after
                        // ten seconds. Its boolean result is ignored, and an interrupt is printed
                        // and then ignored.
                        mLatch.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    onLineSelectFinish();
                }
            }

            @Override
            public void onRequestFailed(WebError error) {
                onLineSelectFinish();
            }
        });
        WebEngine.getInstance().requestSync(service);
    }

    private void downloadHostImage(final String url) {
        BaseImageService imageDownloader = new BaseImageService() {
            @Override public void onResponse(Bitmap result) {
                if (!hasGetLine) {
                    hasGetLine = true;
                    Uri uri = Uri.parse(url);
                    HttpConfig.changeApiHost(url.replace(uri.getPath(), ""));
                    // Goes through the task's own onRequestSuccess so the latch is emptied and the
                    // waiting callback returns.
                    LineSelectTask.this.onRequestSuccess(null);
                }
            }

            @Override
            public String getUrl() {
                return url.trim();
            }

            @Override
            public Map<String, String> getParams() {
                return Collections.emptyMap();
            }

            @Override
            public void onError(WebError error) {
                // Each failed host takes away one count. When every host fails, the latch reaches
                // zero and no host change happens.
                mLatch.countDown();
            }
        };
        WebEngine.getInstance().requestImage(imageDownloader);
    }

    private void requestServerSide(String url) {
        String tempString = url.substring(0, url.indexOf("."));
        tempString = tempString.trim();
        String webSide = tempString.replace("http://", "");

        if (isLoginSelection) {
            LineReportWebService reportWebService = new LineReportWebService(this, webSide);
            WebEngine.getInstance().request(reportWebService);
        } else {
            GameLineReportWebService gameLineReportWebService = new GameLineReportWebService(this, webSide, uniqueId);
            WebEngine.getInstance().request(gameLineReportWebService);
        }
    }

    private void onLineSelectFinish() {
    }

    @Override
    public void onRequestSuccess(Void result) {
        // Counts down latchCount times, which always takes the latch to zero, even when failures
        // have already lowered it.
        for (int i = 0; i < latchCount; i++) {
            mLatch.countDown();
        }
    }

    @Override
    public void onRequestFailed(WebError error) {
        mLatch.countDown();
    }
}
