/*
 * A TagLoader whose order stays the inherited top, with no count parameter.
 */
package net.brilano.funvideo.explore.tags;

public class DefaultTopTagLoader extends TagLoader {

    @Override
    protected String getOrder() {
        return super.getOrder();
    }
}
