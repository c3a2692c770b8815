// Stand-in for the obfuscated Vorbis Comment that TrackPlayer names; hands on to JOrbis.
package com.b.b;

public class d extends com.jcraft.jorbis.Comment {
    public byte[][] a;

    public void a() {
        init();
        a = user_comments;
    }
}
