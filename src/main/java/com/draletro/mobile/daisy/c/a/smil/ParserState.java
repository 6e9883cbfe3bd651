/*
 * Builds the navigation tree for SmilParser: root is a NavSequence named "root", and current is
 * the container that new groups attach to.
 */
package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.navigation.NavContainer;
import com.draletro.mobile.daisy.navigation.NavElement;
import com.draletro.mobile.daisy.navigation.NavSequence;

final class ParserState {
    NavContainer root; // The root of the resulting tree.
    NavContainer current; // The current position of parsing.
    final SmilParser parser;

    public ParserState(SmilParser p) {
        this.parser = p;
        root = new NavSequence("root", null);
        current = root;
    }

    /**
     * Adds tag under the current container and makes it current; SmilParser climbs back up when a
     * seq or par closes.
     */
    public final void append(NavContainer tag) {
        current.addChild((NavElement) tag);
        current = tag;
    }
}
