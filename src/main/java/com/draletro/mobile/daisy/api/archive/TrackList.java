/*
 * Turns the JSON file listing for one archive item into download entries. For each file marked as
 * an original that has a title, track and size, it builds a DaisyAudioFile with the track number,
 * title, download URL and byte size, then sorts the list by track number.
 */
package com.draletro.mobile.daisy.api.archive;

import com.draletro.mobile.daisy.api.XmlReaderHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class TrackList extends XmlReaderHelper {

    private List<DaisyAudioFile> tracks = new ArrayList<DaisyAudioFile>(30);

    public TrackList(String identifier, String content) throws ParseException {
        JSONParser parserFactory = new JSONParser();
        JSONObject files = (JSONObject) parserFactory.parse(content);
        JSONObject audios = (JSONObject) files.get("files");

        long size;
        String f;
        String trackString;
        String title;
        // Key order from the JSON object is not guaranteed, which is why the list is sorted by
        // track number at the end.
        for (Object key : audios.keySet().toArray()) {
            String fileName = (String) key;
            JSONObject fileInfo = (JSONObject) audios.get(fileName);

            if (fileInfo.containsKey("source") && ((String) fileInfo.get("source")).equalsIgnoreCase("original")) {
                if (fileInfo.containsKey("title") && fileInfo.containsKey("track") && fileInfo.containsKey("size")) {
                    trackString = (String) fileInfo.get("track");
                    int track;
                    // Track values may be given as "number/total"
                    if (trackString.contains("/")) {
                        f = trackString.substring(0, trackString.indexOf("/"));
                    } else {
                        f = trackString;
                    }

                    // For "3/12" this parses "3". A track value that is not a plain integer throws
                    // NumberFormatException out of the constructor.
                    track = Integer.valueOf(f).intValue();
                    title = (String) fileInfo.get("title");
                    // Identifier and file name are joined with no separator, so the file-name key
                    // must carry its own. The host is the archive's, unless its property says
                    // otherwise.
                    f = DaisyReader.getBaseUrl() + "/download/" + identifier + fileName;
                    trackString = (String) fileInfo.get("size");
                    // Size must be a decimal string, because a numeric JSON value would fail the
                    // String cast above.
                    size = Long.valueOf(trackString).longValue();

                    tracks.add(new DaisyAudioFile(track, title, f, size));
                }
            }
        }
        Collections.sort(tracks, new TrackComparator(this));
    }

    public final List<DaisyAudioFile> getTracks() {
        return tracks;
    }
}
