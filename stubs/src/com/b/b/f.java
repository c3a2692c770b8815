// Stand-in for the obfuscated Vorbis DspState that TrackPlayer names; hands on to JOrbis.
package com.b.b;

public class f extends com.jcraft.jorbis.DspState {
    public int a(q info) { return synthesis_init(info); }

    public int a(a_2 block) { return synthesis_blockin(block); }

    public int a(float[][][] pcm, int[] index) { return synthesis_pcmout(pcm, index); }

    public int a(int samples) { return synthesis_read(samples); }
}
