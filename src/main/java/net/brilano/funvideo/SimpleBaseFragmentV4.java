package net.brilano.funvideo;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment whose data lives with its view: setup and loadData run once the activity is created,
 * releaseData and teardown when the view is destroyed.
 */
public abstract class SimpleBaseFragmentV4 extends Fragment {
    private boolean dataLoaded;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setup();
        if (!dataLoaded) {
            dataLoaded = true;
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        if (dataLoaded) {
            dataLoaded = false;
            releaseData();
        }
        teardown();
        super.onDestroyView();
    }

    protected void setup() {
    }

    protected void teardown() {
    }

    protected abstract void loadData();

    protected abstract void releaseData();
}
