/*
 * Splits a reference around '#' into a path and a fragment. It can write the pair back out either
 * as path#fragment or as an id attribute.
 */
package com.draletro.mobile.daisy.navigation;

public final class IdRef {
    private String path;
    private String fragment;

    public IdRef(String path, String fragment)
    {
        this.path = path;
        this.fragment = fragment;
    }

    /**
     * With no '#' the fragment is empty; more than one '#' returns null. Examples: "a.smil#p1"
     * gives path a.smil and fragment p1, while "a.smil#" also gives an empty fragment because
     * split drops trailing empty parts.
     */
    public static IdRef parse(String refString) {
        String[] parts = refString.split("#");
        IdRef ref = null;

        if (parts.length == 1) {
            ref = new IdRef(new String(parts[0]), "");
        } else if (parts.length == 2) {
            ref = new IdRef(new String(parts[0]), new String(parts[1]));
        } else {
            ref = null;
        }

        return ref;
    }

    public final String getPath()
    {
        return this.path;
    }

    public final String getFragment()
    {
        return this.fragment;
    }

    public final String toIdAttribute()
    {
        String attribute = "id=\"" + this.fragment + "\"";

        return attribute;
    }

    public final String toString()
    {
        String result = this.path + "#" + this.fragment;

        return result;
    }
}
