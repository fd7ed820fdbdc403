/*
 * Plain holder for one share grid entry: the string and drawable resource ids for its label and
 * icon, and the package name ShareDispatcher uses to pick a handler. Ids that are never set stay
 * 0.
 */
package net.brilano.funvideo.share.model;

public class ShareTarget {
    private int labelRes;
    private int iconRes;

    private String packageName;

    public int getLabelRes() {
        return labelRes;
    }

    public void setLabelRes(int labelRes) {
        this.labelRes = labelRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
