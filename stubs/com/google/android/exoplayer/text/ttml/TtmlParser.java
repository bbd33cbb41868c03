// Stand-in for ExoPlayer 1's TtmlParser (com.google.android.exoplayer.text.ttml): a small TTML reader (timing on every element, text, spans and line breaks; styling is not read).
package com.google.android.exoplayer.text.ttml;

import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.Subtitle;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TtmlParser {
    private static final long UNSET = Long.MIN_VALUE;
    private static final Pattern CLOCK_TIME = Pattern.compile(
            "^([0-9][0-9]+):([0-9][0-9]):([0-9][0-9])(?:(\\.[0-9]+)|:([0-9][0-9])(?:\\.([0-9]+))?)?$");
    private static final Pattern OFFSET_TIME = Pattern.compile("^([0-9]+(?:\\.[0-9]+)?)(h|m|s|ms|f|t)$");

    private float frameRate = 30;
    private int subFrameRate = 1;
    private int tickRate = 1;

    public Subtitle parse(byte[] bytes, int offset, int length) throws IOException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xml = factory.newPullParser();
            xml.setInput(new ByteArrayInputStream(bytes, offset, length), null);

            Node root = new Node("", 0, UNSET);
            Deque<Node> open = new ArrayDeque<>();
            open.push(root);
            int skipDepth = 0;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (skipDepth > 0) {
                    if (event == XmlPullParser.START_TAG) skipDepth++;
                    else if (event == XmlPullParser.END_TAG) skipDepth--;
                } else if (event == XmlPullParser.START_TAG) {
                    String name = xml.getName();
                    if ("tt".equals(name)) {
                        readRates(xml);
                    }
                    if ("head".equals(name) || "metadata".equals(name)) {
                        skipDepth = 1;
                        continue;
                    }
                    Node node = element(xml, open.peek());
                    open.peek().children.add(node);
                    open.push(node);
                } else if (event == XmlPullParser.TEXT) {
                    Node text = new Node(null, open.peek().start, open.peek().end);
                    text.text = xml.getText().replaceAll("[ \t\u000B\f\r\n]+", " ");
                    open.peek().children.add(text);
                } else if (event == XmlPullParser.END_TAG) {
                    open.pop();
                }
            }
            return new TtmlSubtitle(root);
        } catch (XmlPullParserException | RuntimeException e) {
            throw new IOException(e);
        }
    }

    private void readRates(XmlPullParser xml) {
        boolean tickRateSet = false;
        float multiplier = 1;
        for (int i = 0; i < xml.getAttributeCount(); i++) {
            String value = xml.getAttributeValue(i).trim();
            switch (xml.getAttributeName(i)) {
                case "frameRate":
                    frameRate = Integer.parseInt(value);
                    break;
                case "frameRateMultiplier":
                    String[] parts = value.split(" ");
                    multiplier = Float.parseFloat(parts[0]) / Float.parseFloat(parts[1]);
                    break;
                case "subFrameRate":
                    subFrameRate = Integer.parseInt(value);
                    break;
                case "tickRate":
                    tickRate = Integer.parseInt(value);
                    tickRateSet = true;
                    break;
            }
        }
        frameRate *= multiplier;
        if (!tickRateSet) {
            tickRate = Math.round(frameRate * subFrameRate);
        }
    }

    /** Begin and end count from the parent's begin; without end or dur an element lasts as long as its parent. */
    private Node element(XmlPullParser xml, Node parent) {
        long begin = UNSET;
        long end = UNSET;
        long dur = UNSET;
        for (int i = 0; i < xml.getAttributeCount(); i++) {
            switch (xml.getAttributeName(i)) {
                case "begin":
                    begin = timeUs(xml.getAttributeValue(i));
                    break;
                case "end":
                    end = timeUs(xml.getAttributeValue(i));
                    break;
                case "dur":
                    dur = timeUs(xml.getAttributeValue(i));
                    break;
            }
        }
        long start = parent.start + (begin != UNSET ? begin : 0);
        long stop = end != UNSET ? parent.start + end : dur != UNSET ? start + dur : parent.end;
        return new Node(xml.getName(), start, stop);
    }

    private long timeUs(String expression) {
        String time = expression.trim();
        Matcher m = CLOCK_TIME.matcher(time);
        if (m.matches()) {
            double seconds = Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3));
            if (m.group(4) != null) seconds += Double.parseDouble(m.group(4));
            if (m.group(5) != null) seconds += Long.parseLong(m.group(5)) / frameRate;
            if (m.group(6) != null) seconds += Long.parseLong(m.group(6)) / (double) subFrameRate / frameRate;
            return (long) (seconds * 1000000);
        }
        m = OFFSET_TIME.matcher(time);
        if (m.matches()) {
            double value = Double.parseDouble(m.group(1));
            switch (m.group(2)) {
                case "h": value *= 3600; break;
                case "m": value *= 60; break;
                case "ms": value /= 1000; break;
                case "f": value /= frameRate; break;
                case "t": value /= tickRate; break;
            }
            return (long) (value * 1000000);
        }
        throw new IllegalArgumentException("Malformed time expression: " + expression);
    }

    private static final class Node {
        final String tag;
        final long start;
        final long end;
        final List<Node> children = new ArrayList<>();
        String text;

        Node(String tag, long start, long end) {
            this.tag = tag;
            this.start = start;
            this.end = end;
        }

        boolean isActive(long timeUs) {
            return start <= timeUs && (end == UNSET || timeUs < end);
        }
    }

    private static final class TtmlSubtitle implements Subtitle {
        private final Node root;

        TtmlSubtitle(Node root) {
            this.root = root;
        }

        /** The text of every element active at the time; each paragraph and line break starts a line. */
        @Override
        public List<Cue> getCues(long timeUs) {
            StringBuilder builder = new StringBuilder();
            append(root, timeUs, builder);
            StringBuilder text = new StringBuilder();
            for (String line : builder.toString().split("\n")) {
                String trimmed = line.trim();
                if (!trimmed.isEmpty()) {
                    if (text.length() > 0) text.append('\n');
                    text.append(trimmed);
                }
            }
            return text.length() == 0 ? Collections.<Cue>emptyList() : Collections.singletonList(new Cue(text.toString()));
        }

        private void append(Node node, long timeUs, StringBuilder out) {
            if (!node.isActive(timeUs)) {
                return;
            }
            if (node.text != null) {
                out.append(node.text);
                return;
            }
            if ("br".equals(node.tag) || "p".equals(node.tag) || "div".equals(node.tag)) {
                out.append('\n');
            }
            for (Node child : node.children) {
                append(child, timeUs, out);
            }
            if ("p".equals(node.tag) || "div".equals(node.tag)) {
                out.append('\n');
            }
        }
    }
}
