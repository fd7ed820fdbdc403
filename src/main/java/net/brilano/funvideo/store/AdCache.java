package net.brilano.funvideo.store;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.brilano.funvideo.FunVideoApplication;
import net.brilano.funvideo.R;
import net.brilano.funvideo.session.event.IntValueEvent;

/**
 * Native ads of the video feeds, one per ad slot. Slots are the positions 7, 22, 37... (every 15
 * items from 7). A loaded ad is announced with an IntValueEvent carrying its slot.
 */
public class AdCache {
    private static final int FIRST_SLOT = 7;
    private static final int SLOT_STEP = 15;

    private static AdCache instance;

    private final Map<Integer, NativeAd> ads = new HashMap<>();
    private final Set<Integer> requested = new HashSet<>();

    public static synchronized AdCache getInstance() {
        if (instance == null) {
            instance = new AdCache();
        }
        return instance;
    }

    public NativeAd getAd(int position) {
        return ads.get(position);
    }

    public void requestDefaultAd() {
        request(FIRST_SLOT);
    }

    /**
     * Asks for the ad of the first slot at or after position.
     */
    public void requestAdAt(int position) {
        int slot = FIRST_SLOT;
        while (slot < position) {
            slot += SLOT_STEP;
        }
        request(slot);
    }

    /**
     * Asks ahead for the ad of the slot after the one at position.
     */
    public void preload(int position) {
        requestAdAt(position + 1);
    }

    private void request(final int slot) {
        if (!requested.add(slot)) {
            return;
        }
        final NativeAd ad = new NativeAd(FunVideoApplication.getAppContext(),
                FunVideoApplication.getAppContext().getString(R.string.facebook_native_ad_placement_id));
        ad.setAdListener(new AdListener() {
            @Override
            public void onError(Ad failed, AdError error) {
                // The slot may be asked for again.
                requested.remove(slot);
            }

            @Override
            public void onAdLoaded(Ad loaded) {
                ads.put(slot, ad);
                new IntValueEvent(slot).post();
            }

            @Override
            public void onAdClicked(Ad clicked) {
            }
        });
        ad.loadAd();
    }
}
