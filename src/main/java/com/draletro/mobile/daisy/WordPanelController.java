package com.draletro.mobile.daisy;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Simple class that controls the hiding and showing of panels
 * 
 * <p/>
 * Each panel occupies a slot on the top or bottom of the view
 * 
 *
 */
public final class WordPanelController
{
	/** Panels that exist on the screen */
	private SlidingWordPanel topPanel, bottomPanel;

	/** Flags if the controller is active */
	private boolean active = false;

	/** The text that was last added */
	private String text = "";

	/** A variable for holding the index of the current character */
	private int index = -1;

	public WordPanelController(Activity act)
	{
		// Create the panels
		LayoutInflater inflate = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Get the spots in the layout for the panels to go
		ViewGroup topSpot = (ViewGroup) act.findViewById(ViewIds.topPanelSlot);
		ViewGroup bottomSpot = (ViewGroup) act.findViewById(ViewIds.bottomPanelSlot);

		// Inflate top panel
		View temp = inflate.inflate(LayoutIds.topWordPanelLayout, null);
		topPanel = (SlidingWordPanel) temp.findViewById(ViewIds.topWordPanel);
		topPanel.setAtTop(true);
		topPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		topSpot.addView(topPanel);

		// inflate bottom panel
		temp = inflate.inflate(LayoutIds.bottomWordPanelLayout, null);
		bottomPanel = (SlidingWordPanel) temp.findViewById(ViewIds.bottomWordPanel);
		bottomPanel.setAtTop(false);
		bottomPanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bottomSpot.addView(bottomPanel);

		// Bind listeners
		topPanel.bindTouchListeners(act);
		bottomPanel.bindTouchListeners(act);
	}

	/**
	 * Only the top panel receives the text; the bottom panel is just shown. Resetting index makes
	 * the next nextWord return character 0.
	 */
	public final void showText(String s)
	{
		this.text = s;
		this.index = -1;
		topPanel.showText(s);
		bottomPanel.show();
		this.active = true;
	}

	public final void hide()
	{
		topPanel.hide();
		bottomPanel.hide();
		this.active = false;
	}

	public final boolean isShowing()
	{
		return this.active;
	}

	public final String getText()
	{
		return this.text;
	}

	/**
	 * Steps through the text one character at a time. "cat" yields "c", "a", "t", and the next
	 * call throws. Holding index at the length lets previousWord return the last character.
	 */
	public final String nextWord()
	{
		this.index++;
		if ( this.index >= this.text.length() )
		{
			this.index = this.text.length();
			throw new IndexOutOfBoundsException();
		}

		String word = this.text.substring(this.index, this.index + 1);
		return word;
	}

	/**
	 * Held at -1 after throwing, so nextWord returns the first character again.
	 */
	public final String previousWord()
	{
		this.index--;
		if ( this.index < 0 )
		{
			this.index = -1;
			throw new IndexOutOfBoundsException();
		}

		String word = this.text.substring(this.index, this.index + 1);
		return word;
	}
}
