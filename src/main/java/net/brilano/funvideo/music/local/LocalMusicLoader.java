/*
 * Loads the device's local audio through LocalAudioQuery as a single page for BaseListController.
 * startLoading builds a two-step promise chain. The first step runs the query on a background
 * thread and hands the list back on the main thread through resolve. The second step marks that no
 * more pages exist and passes the items on. cancelPending cancels the chain and clears the
 * reference.
 */
package net.brilano.funvideo.music.local;

import android.content.Context;

import java.util.List;

import net.brilano.funvideo.api.beans.v2.Audio2;
import net.brilano.funvideo.base.BaseListController;
import net.brilano.funvideo.utils.ThreadHelper;
import net.brilano.promise.Promise;
import net.brilano.promise.PromiseListener;

public class LocalMusicLoader extends BaseListController<Audio2> {

    private LocalAudioQuery query;
    private Context context;

    /**
     * Kept so that cancelPending can cancel the chain in flight.
     */
    private Promise task;

    public LocalMusicLoader(Context context) {
        this.context = context;

        query = new LocalAudioQuery();
    }

    @Override
    protected void startLoading() {
        super.startLoading();

        subscribe();
    }

    @Override
    public void cancelPending() {
        super.cancelPending();

        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void subscribe() {
        // Rebuilt on every startLoading, replacing any earlier chain reference.
        task = Promise.of(null)
                .then(new PromiseListener() {
                    @Override
                    public void onResolved(Object o) {
                        // the media store query runs off the main thread
                        ThreadHelper.postToBackground(new Runnable() {
                            @Override
                            public void run() {
                                // Null if the query failed or found no rows; it is passed on
                                // unchanged.
                                final List<Audio2> list = query.queryLocalAudio(context);
                                // the list is handed on on the main thread, where the adapter is
                                ThreadHelper.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        resolve(list);
                                    }
                                });
                            }
                        });
                    }
                })
                .then(new PromiseListener<List<Audio2>>() {
                    @Override
                    public void onResolved(List<Audio2> items) {
                        // Called first, so the base controller already knows there are no further
                        // pages when this one arrives; the whole local library is one page.
                        markNoMore();
                        onPageLoaded(items);
                    }
                });
    }
}
