package main;

import java.io.InputStream;

import unnamed.ResourceLoader;
import unnamed.StringUtil;

/**
 * An animation, read from the plain text resource /anim/N.anim:
 * the first line is "actors" and the actor image ids it uses (/actor/ID.png);
 * every other line is one frame, groups of three numbers "piece dx dy": the piece's index in
 * the actor list and its top-left offset from the point the frame is drawn at; "-" is an empty frame.
 * Lines starting with # are comments.
 */
final class Effect {
    short[] actorIds;
    short[][] frames;
    boolean valid;

    final void load(InputStream in) {
        String[] lines = StringUtil.split(ResourceLoader.readText(in), "\n");
        java.util.Vector list = new java.util.Vector();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("actors")) {
                // Drops the six letters of "actors"; the rest of the line is the id list.
                this.actorIds = numbers(line.substring(6));
            } else {
                // A "-" line keeps its place as an empty frame, so frame indices follow the file's
                // frame lines.
                list.addElement(line.equals("-") ? new short[0] : numbers(line));
            }
        }
        this.frames = new short[list.size()][];
        list.copyInto(this.frames);
        // A file with no actors line stays invalid, and drawSprite draws none of its frames.
        this.valid = this.actorIds != null;
    }

    static short[] numbers(String s) {
        String[] parts = StringUtil.split(s.trim(), " ");
        short[] out = new short[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Throws NumberFormatException on a part that is not a number or lies outside the
            // short range.
            out[i] = Short.parseShort(parts[i]);
        }
        return out;
    }
}
