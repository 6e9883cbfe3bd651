package com.draletro.mobile.daisy.api.archive;

import com.draletro.mobile.daisy.error2.DaisyException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.List;
import java.util.Locale;

/**
 * Writes a DAISY 2.02 book around the downloaded tracks of an archive item, so that the book
 * loader can import it. The tracks must already lie in the book folder as audio/0.mp3,
 * audio/1.mp3 and so on, in the order of the track list.
 *
 * The book is an ncc.html with one h1 per track, and one SMIL file per track (0.smil, 1.smil, ...)
 * whose single par plays the whole track. Each par also points at its heading in ncc.html, as in
 * an audio book with NCC only.
 */
public final class DaisyBookSaver {

    private static final int[][] BITRATES = {
        {32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448}, // MPEG 1 layer I
        {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},    // MPEG 1 layer II
        {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},     // MPEG 1 layer III
        {32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},    // MPEG 2 and 2.5 layer I
        {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}          // MPEG 2 and 2.5 layers II, III
    };
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};
    /**
     * The first frame is looked for within this many bytes after any ID3v2 tag.
     */
    private static final int SCAN_LIMIT = 65536;

    private DaisyBookSaver() {
    }

    /**
     * Writes ncc.html and the SMIL files into the book folder.
     * @param title the book title.
     * @param author the book's creators.
     * @param folderPath the book folder holding the audio folder.
     * @param tracks the tracks, in the order they were saved.
     *
     */
    public static void save(String title, String author, String folderPath, TrackList tracks) throws DaisyException
    {
        List<DaisyAudioFile> files = tracks.getTracks();
        double[] seconds = new double[files.size()];
        double totalSeconds = 0;
        for (int i = 0; i < files.size(); i++) {
            seconds[i] = trackSeconds(new File(folderPath, "audio/" + i + ".mp3"));
            totalSeconds += seconds[i];
        }

        try {
            for (int i = 0; i < files.size(); i++) {
                writeFile(new File(folderPath, i + ".smil"), smil(title, files.get(i).getTitle(), i, seconds[i]));
            }
            writeFile(new File(folderPath, "ncc.html"), ncc(title, author, files, totalSeconds));
        } catch (IOException e) {
            throw new DaisyException("Could not save the book description: " + e.getMessage(), e);
        }
    }

    private static String ncc(String title, String author, List<DaisyAudioFile> files, double totalSeconds)
    {
        StringBuilder ncc = new StringBuilder();
        ncc.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        ncc.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<head>\n");
        ncc.append("<title>").append(escape(title)).append("</title>\n");
        ncc.append(meta("dc:title", title));
        ncc.append(meta("dc:creator", author));
        ncc.append(meta("dc:format", "Daisy 2.02"));
        ncc.append(meta("ncc:multimediaType", "audioNcc"));
        ncc.append(meta("ncc:tocItems", String.valueOf(files.size())));
        ncc.append(meta("ncc:totalTime", clock(totalSeconds)));
        ncc.append("</head>\n<body>\n");
        for (int i = 0; i < files.size(); i++) {
            // Only headings whose link has a fragment count, and their files make the spine.
            ncc.append("<h1 id=\"h").append(i).append("\"><a href=\"").append(i).append(".smil#p").append(i).append("\">");
            ncc.append(escape(files.get(i).getTitle())).append("</a></h1>\n");
        }
        ncc.append("</body>\n</html>\n");
        return ncc.toString();
    }

    private static String smil(String bookTitle, String trackTitle, int i, double seconds)
    {
        String end = String.format(Locale.US, "%.3fs", seconds);
        StringBuilder smil = new StringBuilder();
        smil.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        smil.append("<smil>\n<head>\n");
        smil.append(meta("dc:format", "Daisy 2.02"));
        smil.append(meta("dc:title", bookTitle));
        smil.append(meta("title", trackTitle));
        smil.append(meta("ncc:timeInThisSmil", clock(seconds)));
        smil.append("</head>\n<body>\n<seq dur=\"").append(end).append("\">\n");
        smil.append("<par endsync=\"last\" id=\"p").append(i).append("\">\n");
        smil.append("<text id=\"t").append(i).append("\" src=\"ncc.html#h").append(i).append("\"/>\n");
        smil.append("<seq>\n<audio id=\"a").append(i).append("\" src=\"audio/").append(i).append(".mp3\"");
        smil.append(" clip-begin=\"npt=0.000s\" clip-end=\"npt=").append(end).append("\"/>\n</seq>\n");
        smil.append("</par>\n</seq>\n</body>\n</smil>\n");
        return smil.toString();
    }

    private static String meta(String name, String content)
    {
        return "<meta name=\"" + name + "\" content=\"" + escape(content) + "\"/>\n";
    }

    // hh:mm:ss, rounded to the second
    private static String clock(double seconds)
    {
        long s = Math.round(seconds);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    private static String escape(String text)
    {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void writeFile(File file, String content) throws IOException
    {
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            out.write(content);
        } finally {
            out.close();
        }
    }

    /**
     * The playing time of a track. When the file holds no MPEG audio that can be read, this is
     * its size at 8 kbit/s, the lowest MPEG bitrate: a clip end past the real end is harmless,
     * because the player moves on when the file ends, while one short of it would cut the track.
     */
    private static double trackSeconds(File file)
    {
        double seconds = -1;
        try {
            seconds = mpegSeconds(file);
        } catch (IOException e) {
            // The size estimate below is used
        }
        if (seconds <= 0) {
            seconds = file.length() * 8 / 8000.0;
        }
        return seconds;
    }

    // Seconds of MPEG audio in the file, from its VBR header or else its bitrate; -1 if unknown
    private static double mpegSeconds(File file) throws IOException
    {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            long length = in.length();
            long start = 0;
            byte[] id3 = new byte[10];
            // An ID3v2 tag comes first: "ID3", version, flags, then a size in 4 times 7 bits.
            if (length >= 10) {
                in.readFully(id3);
                if (id3[0] == 'I' && id3[1] == 'D' && id3[2] == '3') {
                    start = 10 + (((id3[6] & 0x7f) << 21) | ((id3[7] & 0x7f) << 14) | ((id3[8] & 0x7f) << 7) | (id3[9] & 0x7f));
                    if ((id3[5] & 0x10) != 0) {
                        start += 10;
                    }
                }
            }
            if (start >= length) {
                return -1;
            }
            byte[] b = new byte[(int) Math.min(length - start, SCAN_LIMIT + 8192)];
            in.seek(start);
            in.readFully(b);

            // The first frame is a header whose next frame also starts with a header.
            int o;
            int[] frame = null;
            for (o = 0; o < Math.min(b.length, SCAN_LIMIT); o++) {
                frame = frameHeader(b, o);
                if (frame != null && (o + frame[0] + 4 > b.length || frameHeader(b, o + frame[0]) != null)) {
                    break;
                }
                frame = null;
            }
            if (frame == null) {
                return -1;
            }

            // A Xing or Info header after the side information, or a VBRI header, counts the frames.
            int x = o + 4 + frame[4];
            if (x + 12 <= b.length && (ascii(b, x, "Xing") || ascii(b, x, "Info")) && (b[x + 7] & 1) != 0) {
                return (double) int32(b, x + 8) * frame[1] / frame[2];
            }
            int v = o + 36;
            if (v + 18 <= b.length && ascii(b, v, "VBRI")) {
                return (double) int32(b, v + 14) * frame[1] / frame[2];
            }

            // Constant bitrate: the audio bytes, less an ID3v1 tag at the end.
            long audioBytes = length - start - o;
            if (length - start - o >= 128) {
                byte[] tag = new byte[3];
                in.seek(length - 128);
                in.readFully(tag);
                if (tag[0] == 'T' && tag[1] == 'A' && tag[2] == 'G') {
                    audioBytes -= 128;
                }
            }
            return audioBytes * 8.0 / (frame[3] * 1000.0);
        } finally {
            in.close();
        }
    }

    /**
     * Reads the MPEG audio frame header at o: frame length in bytes, samples per frame, sample
     * rate, bitrate in kbit/s and size of the layer III side information. Null if there is none.
     */
    private static int[] frameHeader(byte[] b, int o)
    {
        if (o < 0 || o + 4 > b.length || (b[o] & 0xff) != 0xff || (b[o + 1] & 0xe0) != 0xe0) {
            return null;
        }
        int version = (b[o + 1] >> 3) & 3;      // 3 = MPEG 1, 2 = MPEG 2, 0 = MPEG 2.5
        int layer = 4 - ((b[o + 1] >> 1) & 3);  // 4 is reserved
        int bitrateIndex = (b[o + 2] >> 4) & 15;
        int rateIndex = (b[o + 2] >> 2) & 3;
        if (version == 1 || layer == 4 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return null;
        }
        boolean mpeg1 = version == 3;
        int bitrate = BITRATES[mpeg1 ? layer - 1 : (layer == 1 ? 3 : 4)][bitrateIndex - 1];
        int sampleRate = SAMPLE_RATES[rateIndex] >> (mpeg1 ? 0 : (version == 2 ? 1 : 2));
        int padding = (b[o + 2] >> 1) & 1;
        int samples = layer == 1 ? 384 : (layer == 3 && !mpeg1 ? 576 : 1152);
        int length = layer == 1 ? (12000 * bitrate / sampleRate + padding) * 4 : samples / 8 * 1000 * bitrate / sampleRate + padding;
        boolean mono = ((b[o + 3] >> 6) & 3) == 3;
        int sideInfo = mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17);
        return new int[] {length, samples, sampleRate, bitrate, sideInfo};
    }

    private static boolean ascii(byte[] b, int o, String text)
    {
        for (int i = 0; i < text.length(); i++) {
            if (b[o + i] != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private static long int32(byte[] b, int o)
    {
        return ((long) (b[o] & 0xff) << 24) | ((b[o + 1] & 0xff) << 16) | ((b[o + 2] & 0xff) << 8) | (b[o + 3] & 0xff);
    }
}
