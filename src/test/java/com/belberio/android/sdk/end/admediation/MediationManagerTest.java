/*
 * Checks that, once AdsTestSupport has started the SDK and stored the mediation config, starting a
 * placement offers the advertiser that config names. A MediationListener collects every selected
 * advertiser.
 */
package com.belberio.android.sdk.end.admediation;

import static com.belberio.android.sdk.end.djitads.AdsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.belberio.android.sdk.end.djitads.AdsTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class MediationManagerTest {

    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = AdsTestSupport.start();
    }

    @After
    public void tearDown() {
        AdsTestSupport.stop(server);
    }

    @Test
    public void theFetchedConfigOffersTheDjitNetworkForThePlacement() throws Exception {
        List<Advertiser> offered = new ArrayList<>();
        // The listener is added before startPlacement so the selection it triggers is not missed.
        MediationManager.getInstance().addListener(new MediationManager.MediationListener() {
            @Override
            public void onAdvertiserSelected(AdRequest request, AdSlot slot, Advertiser advertiser, boolean retry) {
                offered.add(advertiser);
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onReady() {
            }
        });
        MediationManager.getInstance().startPlacement("EqFreeInterstitial");
        waitFor(() -> offered.size() == 1);
        assertEquals("djit-ad-network", offered.get(0).getAdNetwork());
        assertEquals("EqFreeInterstitialDjit", offered.get(0).getAdvertiserPlacement());
        // The config was requested exactly once over the server's life, during setup, so
        // startPlacement used the stored copy rather than fetching again.
        assertEquals(1, server.received().stream().filter(r -> r.path.equals("/mediation/config")).count());
    }
}
