package com.draletro.mobile.daisy.c.a.smil;

import com.draletro.mobile.daisy.navigation.NavNode;

/**
 * Helper object used by NcxHandler and XhtmlHandler to construct a navigation tree.
 * This class keeps track of a current parent node and pushes and pops new children.
 */
public final class NavPointStack {
    final NcxHandler owner;
    NavNode root;
    NavNode current;

    /**
     * Stores the owning handler and creates an empty root node.
     */
    public NavPointStack( NcxHandler owner )
    {
        this.owner = owner;
        // Synthetic root with id "root" and play order "-1". It never comes from the parsed file.
        this.root = new NavNode( "root", "-1", "" );
        this.current = root;
    }

    /**
     * Adds a child node to the current node and makes that node current.
     * @param n Child NavNode to add.
     */
    public final void push ( NavNode n )
    {
        current.addChild( n );
        // The new child becomes the parent of whatever is pushed next.
        current = n;
    }

    /** Pops back to the parent of the current node. */
    public final void pop()
    {
        // Each pop must pair with an earlier push. The stack keeps no count of its own.
        current = current.getParent();
    }
}
