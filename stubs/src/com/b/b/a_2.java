// Stand-in for the obfuscated Vorbis Block that TrackPlayer names; hands on to JOrbis.
package com.b.b;

public class a_2 extends com.jcraft.jorbis.Block {
    public a_2(f dsp) { super(dsp); }

    public void a(f dsp) { init(dsp); }

    public int a(com.b.a.b packet) { return synthesis(packet); }
}
