package net.brilano.funvideo.api.beans.v2;

/**
 * A promotion: where and how it is shown (layout) and what a click opens (action).
 */
public class Popularize extends TypedData2 {
    private Layout layout;
    private TypedData2 action;

    public Layout getLayout() {
        return layout;
    }

    public TypedData2 getAction() {
        return action;
    }

    public static class Layout extends TypedData2 {
        private String image;
        private int position;

        public String getImage() {
            return image;
        }

        public int getPosition() {
            return position;
        }
    }
}
