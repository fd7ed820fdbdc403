/*
 * Dialog subclass that declares only a protected no-argument constructor.
 */
package net.brilano.funvideo.reward;

import android.app.Dialog;

public class PayPalDialog extends Dialog {

    protected PayPalDialog() {
        super(null);
    }
}
