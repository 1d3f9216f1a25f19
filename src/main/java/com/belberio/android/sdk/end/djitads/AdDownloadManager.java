package com.belberio.android.sdk.end.djitads;

import android.content.Context;
import android.graphics.Bitmap;

import com.belberio.android.sdk.end.EndConfig;
import com.belberio.android.sdk.end.NullChecks;
import com.belberio.android.sdk.end.data.device.DeviceProfile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

/**
 * This class allows to download a list of {@link com.belberio.android.sdk.end.djitads.Ad}
 * and manage the download mechanism.
 */
class AdDownloadManager extends AdManager {

    /**
     * Shared lookup used to route errors to the ad by id; an id it doesn't know makes error
     * reports a no-op.
     */
    private final AdRegistry adRegistry = AdRegistry.getInstance();

    private OkHttpClient httpClient;

    private int maxWidth;
    private int maxHeight;

    private DownloadThread currentDownload;
    private boolean downloading;

    private File adDirectory;
    private boolean initialized = false;

    /**
     * Two worker threads are shared by every download, so at most two files transfer at once
     * across all ads.
     */
    private ExecutorService downloadExecutor = Executors.newFixedThreadPool(2);


    protected AdDownloadManager() {
        createHttpClient();
    }

    /**
     * Paths are joined as plain strings, so name must begin with a separator, e.g. "/ad".
     */
    private File createAdDirectory(File parent, String name) {
        return FileUtils.createDirectory(parent.getAbsolutePath() + name);
    }

    /**
     * Check for each file contained in <code>targetDir</code> if there is a corresponding add. Returns a copy of the <code>ads</code> list
     * without the {@link InterstitialAdMetaData} which are already downloaded.
     * @param ads the list of ads to filter.
     * @return the list of ads not already downloaded.
     */
    private List<InterstitialAdMetaData> findMissingAds(List<InterstitialAdMetaData> ads, File targetDir) {

        // Copy list to avoid to modify the original one.
        List<InterstitialAdMetaData> missingAds = new ArrayList<>(ads);
        // Downloaded files are named by the content uuid, so a name containing the uuid counts as
        // present. This includes an empty placeholder file or a "uuid_invalid" marker. If the
        // directory is empty or can't be listed, the full copy is returned.
        File[] files = targetDir.listFiles();

        if (files != null && files.length > 0) {
            for (File f : files) {
                for (InterstitialAdMetaData ad: ads) {
                    if (f.getName().contains(ad.getUuid())) {
                        missingAds.remove(ad);
                        break;
                    }
                }
            }
        }
        return missingAds;
    }

    /**
     * Stores the device display size used to scale the downloaded images.
     * @param deviceProfile the device profile which will used to query the device size.
     */
    private void applyDisplaySize(DeviceProfile deviceProfile) {
        maxHeight = deviceProfile.getDeviceHeight();
        maxWidth = deviceProfile.getDeviceWidth();
    }

    /**
     * Report an error for a specific Ad.
     * @param adId adID error.
     * @param type error type.
     * @param msg error message.
     */
    private void notifyError(String adId, String type, String msg, boolean stop) {
        AdError adError = new AdError(type, msg, stop);
        Ad ad = adRegistry.findAdById(adId);
        if (ad != null) {
            ad.reportError(adError);
        }
    }

    /**
     * The "_invalid" marker is created when a downloaded video's resolution is rejected. While the
     * marker exists, that ad is refused without downloading again.
     */
    private boolean hasInvalidMarker(File targetDir) {
        File[] files = targetDir.listFiles();

        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f.getName().contains("_invalid")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Removes any file whose name contains none of the current uuids, including markers left by
     * earlier contents of the same ad.
     */
    private void deleteStaleFiles(List<InterstitialAdMetaData> adContents, File targetDir) {
        File[] files = targetDir.listFiles();

        if (files != null && files.length > 0) {
            for (File f : files) {
                boolean isStaleFile = true;
                for (InterstitialAdMetaData adContent : adContents) {
                    if (f.getName().contains(adContent.getUuid())) {
                        isStaleFile = false;
                        break;
                    }
                }
                if (isStaleFile) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Marks the {@link Ad} as loaded once its contents (contained in {@link InterstitialAdMetaData}) are downloaded.
     * @param ad the ad to mark.
     * @return the result of {@link Ad#markLoaded()}.
     */
    private boolean markAdLoaded(Ad ad) {
        return ad.markLoaded();
    }

    /**
     * Landscape comes first and portrait second; a missing orientation is skipped, so the list
     * holds 0, 1 or 2 entries.
     */
    private List<InterstitialAdMetaData> collectAdSources(Ad ad) {
        InterstitialAdMetaData landscape = ad.getLandscapeMetaData();
        InterstitialAdMetaData portrait = ad.getPortraitMetaData();

        List<InterstitialAdMetaData> result = new ArrayList<>();
        if (landscape != null) {
            result.add(landscape);
        }
        if (portrait != null) {
            result.add(portrait);
        }
        return result;
    }

    private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

    /**
     * Both the connect and read timeouts are 30 seconds, and they apply to every file download.
     */
    private void createHttpClient() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Starts the download for a specific {@link Ad}.
     * The download will use a thread to download the complete list of <code>ads</code>.
     *
     * @param ad {@link Ad} to download.
     * @return true if the download started or the ad is already downloaded, false otherwise.
     */
    @Override
    boolean startDownload(Ad ad) {

        if (!initialized) {
            throw new IllegalStateException("Initialize this manager first.");
        }

        // A false from markLoading stops here without reporting an error.
        if (!ad.markLoading()) {
            return false;
        }

        String id = ad.getId();
        List<InterstitialAdMetaData> sources = collectAdSources(ad);
        // Ad files live in filesDir/ad/interstitial/<ad id>/<content uuid>.
        File targetDir = createAdDirectory(adDirectory, File.separator + id);

        if (!AdValidator.areAdsValid(sources)) {
            notifyError(id, "AD_ERROR_INVALID_FORMAT", "Ad format is not valid.", true);
            return false;
        }

        // Stale files are deleted before the marker check so a marker from replaced content
        // doesn't block new content. This also runs before findMissingAds, so deleted files are
        // counted as missing.
        deleteStaleFiles(sources, targetDir);

        if (hasInvalidMarker(targetDir)) {
            notifyError(id, "AD_ERROR_INVALID_FILE", "Error empty file. Only used to avoid to download not valid Ad", false);
            return false;
        }

        // Remove the Ads which are already downloaded.
        List<InterstitialAdMetaData> missingAds = findMissingAds(sources, targetDir);

        // True is returned once the thread starts, before any file is written. The ad is only
        // marked loaded at the end of DownloadThread.run.
        if (!missingAds.isEmpty()) {
            // Starts list download.
            currentDownload = new DownloadThread(ad, targetDir, missingAds);
            currentDownload.start();
            downloading = true;
        } else {
            // Every content file is already on disk, so the ad is marked loaded at once without
            // network access.
            markAdLoaded(ad);
        }

        return true;
    }

    @Override
    void initialize() {
        if (!initialized) {
            // Runs once; later calls do nothing, even if the configuration has changed since.
            initialized = true;

            EndConfig config = EndConfig.getInstance();
            Context context = config.getContext();
            NullChecks.requireNonNull(context, "End manager initialization failed.");

            DeviceProfile deviceProfile = config.getDeviceProfile();

            // The device size captured here bounds image decoding in saveImage.
            applyDisplaySize(deviceProfile);

            adDirectory = createAdDirectory(context.getFilesDir(), "/ad");
            adDirectory = createAdDirectory(adDirectory, "/interstitial");

        }
    }

    /**
     * This class allows to download a list of files using an {@link ExecutorService} in a thread.
     */
    private class DownloadThread extends Thread {

        private final Ad ad;
        private final int sourceCount;
        private final List<InterstitialAdMetaData> sources;
        private final File targetDir;
        private DownloadTask[] tasks;

        DownloadThread(Ad ad, File targetDir, List<InterstitialAdMetaData> sources) {
            this.ad = ad;
            this.targetDir = targetDir;
            this.sources = sources;

            sourceCount = sources.size();
            tasks = new DownloadTask[sourceCount];
        }

        /**
         * Deletes the whole ad directory, including contents downloaded by other tasks.
         */
        private void cleanupAndFail() {
            FileUtils.delete(targetDir);

            String adId = ad.getId();
            notifyError(adId, "AD_ERROR_DOWNLOAD_FILE_FAILED", "An error occurred during files downloading.", true);
        }

        @Override
        public void run() {
            // One count per file; each handled outcome in DownloadTask calls finish once, which
            // lets await return.
            CountDownLatch signal = new CountDownLatch(sourceCount);

            for (int i = 0; i < sources.size(); i++) {
                InterstitialAdMetaData source = sources.get(i);
                File target = new File(targetDir, source.getUuid());
                tasks[i] = new DownloadTask(httpClient, source.getUrl(), target, signal, ad.getId());
                downloadExecutor.execute(tasks[i]);
            }

            try {
                signal.await();

                // checks if all the downloads are success
                for (DownloadTask downloadTask: tasks) {
                    // Each failed task has already reported its own error, so nothing more is
                    // reported here.
                    if (!downloadTask.isSuccess()) {
                        downloading = false;
                        return;
                    }
                }
            } catch (InterruptedException e) {
                // cancel the download
                for (DownloadTask downloadTask: tasks) {
                    downloadTask.cancel();
                }

                cleanupAndFail();
                downloading = false;
                return;
            }

            downloading = false;

            // Reached only when every task succeeded.
            markAdLoaded(ad);
        }
    }

    private class DownloadTask implements Runnable {

        private final Call call;
        private final CountDownLatch latch;
        private final File targetFile;
        private final String adId;

        private boolean success;

        DownloadTask(OkHttpClient downloadClient, String url, File target, CountDownLatch signal, String adId) {
            targetFile = target;
            this.adId = adId;
            latch = signal;

            call = downloadClient.newCall(new Request.Builder()
                    .url(url)
                    .build());
        }

        /**
         * Videos are streamed straight to disk instead of being held in memory like images.
         */
        private void writeVideoFile(ResponseBody body) throws IOException {
            BufferedSink sink = Okio.buffer(Okio.sink(targetFile));
            try {
                sink.writeAll(body.source());
            } finally {
                sink.close();
            }
        }

        private void finish(boolean success) {
            this.success = success;
            latch.countDown();
        }

        private void saveImage(byte[] bytes) throws IOException {
            // Images are decoded at RGB_565 within the device size and re-encoded as PNG. PNG is
            // lossless, so the quality value 100 has no effect.
            Bitmap image = BitmapUtils.decodeBitmap(bytes, Bitmap.Config.RGB_565, maxWidth, maxHeight);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            image.compress(compressFormat, 100, bos);

            bytes = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(targetFile);
            try {
                fos.write(bytes);
                fos.flush();
            } finally {
                fos.close();
            }
        }

        private void download() {

            Response response = null;
            try {
                response = call.execute();

                if (!response.isSuccessful()) {
                    notifyError(adId, "AD_ERROR_NETWORK", "Error during the request to get the ads.", true);
                    finish(false);
                    return;
                }

                ResponseBody body = response.body();
                MediaType mimeType = body.contentType();

                // A response without a Content-Type is refused as an invalid format.
                String type = mimeType != null ? mimeType.type() : null;
                String extension = mimeType != null ? mimeType.subtype() : null;

                if (!AdValidator.isValidType(type, extension) || !AdValidator.isSizeAllowed(body.contentLength(), type)) {
                    String message = "Invalid content. We can't save this file because it hasn't the good format.";
                    notifyError(adId, "AD_ERROR_INVALID_FORMAT", message, true);
                    finish(false);
                    // The empty file carries the uuid name, so findMissingAds treats this content
                    // as already downloaded on the next start.
                    targetFile.createNewFile();
                    return;
                }

                if (type.equalsIgnoreCase("image")) {
                    saveImage(body.bytes());
                } else {
                    writeVideoFile(body);
                    if (!AdValidator.isVideoResolutionValid(targetFile.getAbsolutePath())) {
                        targetFile.delete();
                        // The marker name still contains the uuid, so deleteStaleFiles keeps it
                        // while the content is unchanged.
                        new File(targetFile.getAbsolutePath() + "_invalid").createNewFile();
                        String error = "AD_ERROR_VIDEO_RESOLUTION_NOT_VALID";
                        String message = "The video resolution is more than 1.0 times higher than the device one";
                        notifyError(adId, error, message, true);
                        finish(false);
                        return;
                    }
                }

            } catch(IOException | RuntimeException e) {
                // Also ends the task on an image that does not decode or a video the retriever
                // can't read, so the latch still counts down.
                targetFile.delete();

                notifyError(adId, "AD_ERROR_CANT_SAVE_FILE", "An error occurred during copy of the file on disk.", true);
                finish(false);
                return;
            } finally {
                if (response != null) {
                    // Closing the response releases the connection on every path, including early
                    // returns.
                    response.close();
                }
            }

            finish(true);
        }

        void cancel() {
            success = false;
            // Cancelling makes a running execute throw IOException, so the task ends in its catch
            // block.
            call.cancel();
        }

        boolean isSuccess() {
            return success;
        }

        @Override
        public void run() {
            download();
        }
    }

}
