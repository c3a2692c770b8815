// Stand-in for the obfuscated Ogg StreamState that TrackPlayer names; hands on to JOrbis's jogg.
package com.b.a;

public class d extends com.jcraft.jogg.StreamState {
    public void a(int serial) { init(serial); }

    public int a(c page) { return pagein(page); }

    public int a(b packet) { return packetout(packet); }

    public int b() { return reset(); }
}
