// Stand-in for the obfuscated Vorbis Info that TrackPlayer names; hands on to JOrbis.
package com.b.b;

public class q extends com.jcraft.jorbis.Info {
    // Channels and sample rate, refreshed after each header packet.
    public int b;
    public int c;

    public void a() { init(); }

    public int a(d comment, com.b.a.b packet) {
        int result = synthesis_headerin(comment, packet);
        b = channels;
        c = rate;
        comment.a = comment.user_comments;
        return result;
    }
}
