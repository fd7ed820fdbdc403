package net.brilano.funvideo.base;

/**
 * Implemented by FunActionBarActivity, which returns the bar created in setContentView.
 */
public interface ActionBarHost {
    /**
     * @return the action bar associated with the current View Controller
     */
    ActionBar getFunActionBar();
}
