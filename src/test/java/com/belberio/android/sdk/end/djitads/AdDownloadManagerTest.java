/*
 * Tests the interstitial ad download path. A /bad/ route on the test server answers with a chosen
 * Content-Type and byte count, so each load call can point an image ad at a file of any type and
 * size. load moves the ad by hand through filling and filled and attaches a listener that records
 * either "loaded" or the error code into errors. It then starts the download. A second test checks
 * that ads named at initialize get filled from the server.
 */
package com.belberio.android.sdk.end.djitads;

import static com.belberio.android.sdk.end.djitads.AdsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AdDownloadManagerTest {

    private SdkServer server;
    private final List<String> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AdsTestSupport.start();
        // Serves /bad/<type>/<size>: that many bytes with that Content-Type (none for "none/none").
        server.context("/bad/", exchange -> {
            // For /bad/image/png/100 the split gives "", "bad", "image", "png", "100", so parts[2]
            // and parts[3] form the type and parts[4] the length; "none/none" sends no
            // Content-Type.
            String[] parts = exchange.getRequestURI().getPath().split("/");
            if (!parts[2].equals("none")) {
                exchange.getResponseHeaders().set("Content-Type", parts[2] + "/" + parts[3]);
            }
            // The declared length matches the zero-filled body that follows, so the client can
            // read the response to its end.
            exchange.sendResponseHeaders(200, Integer.parseInt(parts[4]));
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[Integer.parseInt(parts[4])]);
            }
        });
    }

    @After
    public void tearDown() {
        AdsTestSupport.stop(server);
    }

    /** Loads a filled image ad whose file is served as mimeType with size bytes. */
    private void load(String id, String mimeType, int size) {
        InterstitialAdManager.getInstance().initializeDefault();
        InterstitialAd ad = AdRegistry.getInstance().getOrCreateAd(id);
        // Filling, then the metadata, then filled, all before load. The metadata claims image/png
        // while the served file may say another type.
        ad.markFilling();
        ad.setMetaData(new Gson().fromJson("{\"uuid\":\"" + id + "\",\"url\":\"" + server.url() + "bad/" + mimeType
                + "/" + size + "\",\"type\":\"image\",\"mime_type\":\"image/png\"}", InterstitialAdMetaData.class), null);
        ad.markFilled();
        ad.setAdListener(new Ad.AdListener() {
            @Override
            public void onAdFilled(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                errors.add("loaded");
            }

            @Override
            public void onAdDisplayed(String uuid, Ad ad) {
            }

            @Override
            public void onAdDismissed(String uuid, Ad ad) {
            }

            @Override
            public void onAdError(Ad ad, AdError error) {
                errors.add(error.getCode());
            }
        });
        ad.load();
    }

    @Test
    public void aFileOfAnotherTypeOrOverTheSizeLimitIsRefusedWithoutHangingTheDownload() throws Exception {
        load("svg", "image/svg+xml", 100);
        load("big", "image/png", 2000000);
        load("untyped", "none/none", 100);
        // Each case must end in an error callback rather than a stall. Three entries are awaited
        // before the check, and any "loaded" entry would make the list differ.
        waitFor(() -> errors.size() == 3);
        assertEquals(Arrays.asList("AD_ERROR_INVALID_FORMAT", "AD_ERROR_INVALID_FORMAT", "AD_ERROR_INVALID_FORMAT"), errors);
    }

    @Test
    public void thePlacementsGivenAtInitializeAreFilled() throws Exception {
        InterstitialAd ad = AdRegistry.getInstance().getOrCreateAd("start");
        InterstitialAdManager.getInstance().initialize(Collections.singleton("start"));
        waitFor(ad::isFilled);
    }
}
