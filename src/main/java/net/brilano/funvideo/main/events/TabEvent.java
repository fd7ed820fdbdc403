/*
 * Event object that carries one MainTypes.MainTab value, set in the constructor and read back
 * through getItem().
 */
package net.brilano.funvideo.main.events;

import net.brilano.funvideo.events.DefaultEvent;
import net.brilano.funvideo.main.helpers.MainTypes;

public class TabEvent extends DefaultEvent {
    private MainTypes.MainTab item;

    public TabEvent(MainTypes.MainTab item) {
        this.item = item;
    }

    public MainTypes.MainTab getItem() {
        return item;
    }
}
