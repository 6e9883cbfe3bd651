/*
 * Reads an account-status response. The constructor passes the XML to ApiResponse, and readResult
 * walks pull-parser events up to the closing result tag. The text of each id element is held until
 * the next value element. That value's text becomes the enabled flag for id 01, the account type
 * for 02 or the username for 11, and values under other ids are skipped. The getters then expose
 * these fields.
 */
package com.draletro.mobile.daisy.bookshare2;

import com.draletro.mobile.daisy.error2.ServiceException;
import com.draletro.mobile.daisy.error2.XmlParseException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AccountStatus extends ApiResponse {

    public AccountStatus(String xml) throws ServiceException, XmlParseException {
        super(xml);
    }
    
    @Override
    protected final void readResult(XmlPullParser xpp) throws IOException, XmlPullParserException {
    	// Holds the last id text until a matching value uses it. Clearing it afterwards keeps a
    	// later value with no id of its own from overwriting the same field.
    	String id = "";
    	boolean readId = false;
    	boolean readValue = false;
    	
    	int eventType = xpp.next();
    	while (eventType != XmlPullParser.END_DOCUMENT) {    	
    		if (eventType == XmlPullParser.START_TAG) {
    			if (xpp.getName().equalsIgnoreCase("id")) {
    				readId = true;
    				readValue = false;
    			} else if (xpp.getName().equalsIgnoreCase("value")) {
    				readValue = true;
    				readId = false;
    			} else if (xpp.getName().equalsIgnoreCase("downloads-remaining")) {
    				downloadsRemaining = readInt(xpp);
    			}
    		}
    		
    		if (eventType == XmlPullParser.END_TAG) {
    			// Stops at the end of result, so each call handles every id/value pair in it.
    			if (xpp.getName().equalsIgnoreCase("result")) {
    				break;
    			} else if (xpp.getName().equalsIgnoreCase("id") ||
    					   xpp.getName().equalsIgnoreCase("value")) {
    				// Clearing both flags at each closing id or value tag keeps whitespace text
    				// between elements from being read as an id or a value.
    				readId = readValue = false;
    			}
    		}
    		
    		if (eventType == XmlPullParser.TEXT) {
    			if (readId)
    				id = xpp.getText();
    			if (readValue) {
    				if (id.trim().equalsIgnoreCase("01")) {
        				String enabledText = xpp.getText();
        				// Only the text false, trimmed and in any case, disables the account:
        				// "FALSE " gives false, and anything else, even empty text, gives true.
        				if (enabledText.trim().equalsIgnoreCase("false"))
        					enabled = false;
        				else
        					enabled = true;
    					id = "";
    				} else if (id.trim().equalsIgnoreCase("02")) {
    					String acctText = xpp.getText();
        				accountType = Integer.valueOf(acctText.trim());
    					id = "";
    				} else if (id.trim().equalsIgnoreCase("11")) {
    					username = xpp.getText();
    					id = "";
    				}
    			}
    		}

    		eventType = xpp.next();
    	}
    }
    
    @Override
    protected final void readDownloadsRemaining(XmlPullParser xpp) throws IOException, XmlPullParserException {
    	downloadsRemaining = readInt(xpp);
    }
    
    public final boolean isEnabled() {
    	return enabled;
    }
    
    public final boolean isPremium() {
    	// Account type 2 means premium; the type stays 0, not premium, when no 02 pair was read.
    	return accountType == 2;
    }
    
    public final String getUsername() {
    	return username;
    }
    
    private int downloadsRemaining;
    private boolean enabled;
    private int accountType;
    private String username;

}
