/*
 * Holds a flag that starts enabled and is turned off by disableFlag; attach has an empty body.
 */
package net.brilano.musicvideo.main;

import android.content.Context;

public class SessionFlag{

    private boolean enabled = true;

    public void attach(Context context){
    }

    public SessionFlag disableFlag(){
        this.enabled = false;
        return this;
    }

}
