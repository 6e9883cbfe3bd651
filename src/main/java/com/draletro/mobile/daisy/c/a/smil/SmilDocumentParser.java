/*
 * Parses one SMIL file with SAX and writes its body into the SMIL database in batches. Each par,
 * seq, text, img and audio element gets a Bookmark row with a new uid and a parent uid, plus a
 * detail object keyed by that uid. Par and seq are pushed on a stack while open so nested elements
 * point to them. The link of an open a element is attached to any par or seq started inside it.
 * Rows are buffered and flushed when a buffer grows past MAX_PENDING and at the end of the
 * document.
 */
package com.draletro.mobile.daisy.c.a.smil;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import android.util.Log;

import com.draletro.mobile.daisy.book.reader.ClockValue;
import com.draletro.mobile.daisy.c.a.database.Bookmark;
import com.draletro.mobile.daisy.c.a.database.SmilObjectType;
import com.draletro.mobile.daisy.navigation.AnchorNode;
import com.draletro.mobile.daisy.navigation.EncodedPair;
import com.draletro.mobile.daisy.navigation.NavElement;
import com.draletro.mobile.daisy.navigation.NavGroupHead;
import com.draletro.mobile.daisy.navigation.NavSequence;
import com.draletro.mobile.daisy.navigation.NavText;
import com.draletro.mobile.daisy.navigation.TimeRange;

public class SmilDocumentParser extends AbstractSmilParser {
	private SmilParseState state;
	/**
	 * Next uid to hand out; it starts at the database's object count so this file's uids follow
	 * those already stored, for example 120 stored objects make the first new uid 120.
	 */
	private long nextId;
	/**
	 * Bookmarks waiting for flushPending; cleared only after both inserts succeed.
	 */
	private List pendingTags;
	/**
	 * Link of the enclosing a element, or null outside one.
	 */
	private EncodedPair currentLink = null;	
	private HashMap pendingFragments;
	/**
	 * Open par and seq Bookmarks, with the innermost on top.
	 */
	private Stack parentStack;
	private final static int MAX_PENDING = 10000;
	
	public SmilDocumentParser(String baseDir, SmilFileItem loader) {
		super(baseDir, loader);
		this.parentStack = new Stack();
		this.pendingTags = new ArrayList(MAX_PENDING);
		this.pendingFragments = new HashMap(MAX_PENDING);
		this.state = SmilParseState.INIT;
		this.collecting = false;
		
		this.nextId = getSmilItem().getDataSource().countObjects();
	}

	protected SmilFileItem getSmilItem(){
		return (SmilFileItem) this.loader;
	}
	
	
	/**
	 * Protected so a subclass can build a different node for text, img and audio elements; the
	 * results are stored as fragment details.
	 */
	protected AnchorNode createTextElement(Attributes attrs){
		AnchorNode par = new AnchorNode(attrs.getValue("id"), this.getSmilItem(), attrs.getValue("src"));
		return par;
	}
	

	protected NavText createImageElement(Attributes attrs){
		NavText image = new NavText(attrs.getValue("id"), this.getSmilItem(), attrs.getValue("src"));
		return image;
	}
	
	protected TimeRange createAudioElement(Attributes attrs) throws SAXException {
		ClockValue begin, end;

		begin = new ClockValue(attrs.getValue("clipBegin"));
		end = new ClockValue(attrs.getValue("clipEnd"));
		
		TimeRange audio = new TimeRange(attrs.getValue("id"), this.getSmilItem(), attrs.getValue("src"), begin, end);
		return audio;
	}
	
	private long getParentId(){
		// -1 marks a top-level element with no open par or seq.
		long parent_id = -1;
		try {
			Bookmark item = (Bookmark) this.parentStack.peek();
			parent_id = item.getUid();
		} catch (EmptyStackException e) {}
		
		return parent_id;
	}

	private void addFragment(long id, NavElement data) throws SAXException{
		this.pendingFragments.put(new Long(id), data);
		// Flushes once the map passes MAX_PENDING, that is at 10001 entries; both buffers are
		// written together.
		if(this.pendingFragments.size() > MAX_PENDING){
			this.flushPending();
		}
	}
	
	private void addPendingTag(Bookmark tag) throws SAXException {
		this.pendingTags.add(tag);
		if(this.pendingTags.size() > MAX_PENDING){
			this.flushPending();
		}
	}
 
	@Override
  public void endDocument() throws SAXException {
		super.endDocument();
		// Writes whatever remains below the batch limit.
		this.flushPending();
	}
	
	private void flushPending() throws SAXException {
		Log.d("DaisyStreamer", "Pushing a smil chunk to the DB");
		
		boolean success = false;

		// Tags are inserted before details; if either insert fails, hasFailed is set, a
		// SAXException stops the parse, and neither buffer is cleared.
		success = this.getSmilItem().getDataSource().insertSmilObjects(this.pendingTags); 
		if(!success){
			this.hasFailed = true;
			throw new SAXException("Could not insert tags to DB");
		}

		success = this.getSmilItem().getDataSource().insertObjectDetails(this.pendingFragments);
		if(!success){
			this.hasFailed = true;
			throw new SAXException("Could not insert tags to DB");
		}
		
		this.pendingTags.clear();
		this.pendingFragments.clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attrs) throws SAXException {
		String tag;

		super.startElement(uri, localName, qName, attrs);
		if (localName.length() != 0) {
			tag = localName;
		} else {
			tag = qName;
		}
		
		// The state changes before the switch below, so the head and body tags are handled in
		// their new state, where neither matches a case.
		if(tag.equalsIgnoreCase("head")){
			this.state = SmilParseState.HEAD;
		}

		if(tag.equalsIgnoreCase("body")){
			this.state = SmilParseState.BODY;
		}
		
		switch (this.state) {
		case INIT:
			break;
		
		case HEAD:
			if(tag.equalsIgnoreCase("smilCustomTest")){
				break;
			}

			if(tag.equalsIgnoreCase("meta")){
				String type = attrs.getValue("name");
				// Strips the "dtb:" prefix so "dtb:depth" and "depth" reach the same branch.
				if(type.startsWith("dtb:")){
					type = type.substring("dtb:".length());
				}
				
				// known head entries; their values are not stored
				if(type.equalsIgnoreCase("uid")){
				}else if(type.equalsIgnoreCase("depth")){
				}else if(type.equalsIgnoreCase("generator")){
				}else if(type.equalsIgnoreCase("totalPageCount")){
				}else if(type.equalsIgnoreCase("maxPageNumber")){
				}
			}
			break;
			
		case BODY:
			if(tag.equalsIgnoreCase("par")) {
				// Containers pass true and leaves pass false as the fourth argument; every row
				// records this file's offset from getSmilItem.
				Bookmark item = new Bookmark(nextId++, attrs.getValue("id"), SmilObjectType.Par, true, 
						this.getSmilItem().getFileOffset());
				
				// The parent is read before the push so the par points to its enclosing container,
				// not to itself.
				item.setParentId(this.getParentId());
				this.parentStack.push(item);

				NavGroupHead par = new NavGroupHead( attrs.getValue("id"), attrs.getValue("customTest"));
				par.setDescription(attrs.getValue("class"));
				// Null when the par is not inside an a element.
				par.setLink(this.currentLink);
				this.addPendingTag(item);
				this.addFragment(item.getUid(), par);				
			}else if(tag.equalsIgnoreCase("seq")) {
				Bookmark item = new Bookmark(nextId++, attrs.getValue("id"), SmilObjectType.Seq, true, 
						this.getSmilItem().getFileOffset());

				item.setParentId(this.getParentId());
				this.parentStack.push(item);
				
				NavSequence group = new NavSequence( attrs.getValue("id"), attrs.getValue("customTest"));
				group.setDuration(attrs.getValue("dur"));
				group.setEnd(attrs.getValue("end"));
				group.setFill(attrs.getValue("fill"));
				group.setDescription(attrs.getValue("class"));
				group.setLink(this.currentLink);
				this.addPendingTag(item);
				this.addFragment(item.getUid(), group);
								
			}else if(tag.equalsIgnoreCase("a")){
				boolean external = false;
				try {
					// A missing attribute or any value other than "true" gives false.
					external = Boolean.parseBoolean(attrs.getValue("external"));
				}catch (Exception e) { }
				
				this.currentLink = new EncodedPair(attrs.getValue("id"), attrs.getValue("href"), external);
			}else if(tag.equalsIgnoreCase("text")){
				// Leaves are not pushed, so later siblings still get the enclosing container as
				// their parent.
				AnchorNode item = this.createTextElement(attrs);
				// The region attribute is stored through setText.
				item.setText(attrs.getValue("region"));
				Bookmark tag_item = new Bookmark(nextId++, attrs.getValue("id"), SmilObjectType.Text, false, 
						this.getSmilItem().getFileOffset());

				tag_item.setParentId(this.getParentId());
				this.addPendingTag(tag_item);
				this.addFragment(tag_item.getUid(), item);
			}else if(tag.equalsIgnoreCase("img")){
				NavText image = this.createImageElement(attrs);
				Bookmark tag_item = new Bookmark(nextId++, attrs.getValue("id"), SmilObjectType.Image, false, 
						this.getSmilItem().getFileOffset());

				tag_item.setParentId(this.getParentId());
				this.addPendingTag(tag_item);
				this.addFragment(tag_item.getUid(), image);
			}else if(tag.equalsIgnoreCase("audio")){
				TimeRange audio = this.createAudioElement(attrs);
				Bookmark tag_item = new Bookmark(nextId++, attrs.getValue("id"), SmilObjectType.Audio, false, 
						this.getSmilItem().getFileOffset());
				tag_item.setParentId(this.getParentId());
				this.addPendingTag(tag_item);
				this.addFragment(tag_item.getUid(), audio);
			}
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName){
		super.endElement(uri, localName, qName);
		String tag;

		if (localName.length() != 0) {
			tag = localName;
		} else {
			tag = qName;
		}		
		
		switch (state) {
		case BODY:
			// Popping only seq and par mirrors the pushes in startElement, so the top of the stack
			// stays the innermost open container.
			if(tag.equalsIgnoreCase("seq") || tag.equalsIgnoreCase("par")){
				this.parentStack.pop();
			}else if(tag.equalsIgnoreCase("a")){
				// Clearing here limits the link to containers opened between the a start and end
				// tags.
				this.currentLink = null;
			}
			break;

		default:
			break;
		}		
	}
}
