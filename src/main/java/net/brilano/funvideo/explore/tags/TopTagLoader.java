/*
 * Asks for the top five tags: ?order=top&count=5.
 */
package net.brilano.funvideo.explore.tags;

public class TopTagLoader extends TagLoader {

    @Override
    protected String getOrder() {
        return "top";
    }

    @Override
    protected int getCount() {
        return 5;
    }
}
