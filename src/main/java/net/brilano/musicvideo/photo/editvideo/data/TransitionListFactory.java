/*
 * Builds the six selectable transitions by calling TransitionFactory with types 0 through 5 in
 * order, so each item's list position equals its factory type.
 */
package net.brilano.musicvideo.photo.editvideo.data;

import java.util.ArrayList;
import java.util.List;

import net.brilano.musicvideo.photo.editvideo.EditVideoActivity;
import net.brilano.musicvideo.photo.editvideo.utils.TransitionFactory;
import net.brilano.musicvideo.photo.editvideo.transition.Transition;

public class TransitionListFactory {

    /**
     * Because positions equal types, a row index from this list can be passed straight to
     * PhotoPreview.insertTransition.
     */
    public List<Transition> createTransitions (EditVideoActivity host) {
        List<Transition> transitions = new ArrayList<>();
        transitions.add(TransitionFactory.createTransition(host, 0));
        transitions.add(TransitionFactory.createTransition(host, 1));
        transitions.add(TransitionFactory.createTransition(host, 2));
        transitions.add(TransitionFactory.createTransition(host, 3));
        transitions.add(TransitionFactory.createTransition(host, 4));
        transitions.add(TransitionFactory.createTransition(host, 5));
        return transitions;
    }

}
