/*
 * Collects the members of an account from a member list reply. ApiResponse's parse loop calls
 * readMember for each <member> element, which reads its id and names up to the closing tag and
 * appends a Member.
 */
package com.draletro.mobile.daisy.bookshare2;

import com.draletro.mobile.daisy.error2.ServiceException;
import com.draletro.mobile.daisy.error2.XmlParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * List members of a Bookshare member's account.
 *
 */
public final class MemberList extends ApiResponse {

    /**
     * Must stay without an initializer, since readMember fills it inside super(xml).
     */
    private List members;

    public final List getMembers() {
        // A fresh empty list is returned when no member was read, so changes to it are not kept.
        if (members == null) {
            return new ArrayList(1);
        }
        return members;
    }
    
    public MemberList(String xml) throws ServiceException,XmlParseException
    {
        super(xml);
    }
    
    /**
     * Result elements need no work here; nested <member> tags still reach readMember through the
     * main loop.
     */
    @Override
    protected final void readResult(XmlPullParser parser)
    {
        // Members are in <member> so they are read in readMember()
    }

    @Override
    protected final void readMember(XmlPullParser parser) throws IOException,XmlPullParserException
    {
        if (members == null) {
            members = new ArrayList(100);
        }
        // Fields missing from a member stay "", and a repeated field keeps its last value.
        String memberId = "";
        String firstName = "";
        String lastName = "";
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("member-id")) {
                    memberId = readText(parser);
                }
                else if (parser.getName().equalsIgnoreCase("first-name")) {
                    firstName = readText(parser);
                }
                else if (parser.getName().equalsIgnoreCase("last-name")) {
                    lastName = readText(parser);
                }
            }
            // If this is the end of the member tag, add the member to the list
            if (eventType == XmlPullParser.END_TAG) {
                // Only the closing member tag adds the entry; if the document ends first, that
                // member is dropped.
                if (parser.getName().equalsIgnoreCase("member")) {
                    Member member = new Member(memberId,firstName,lastName);
                    members.add(member);
                    return;
                }
            }
            
            eventType = parser.next();
        }
    }


}
