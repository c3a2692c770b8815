// Stand-in for the obfuscated Ogg Page that TrackPlayer names; hands on to JOrbis's jogg.
package com.b.a;

public class c extends com.jcraft.jogg.Page {
    public int d() { return eos(); }

    public long e() { return granulepos(); }

    public int f() { return serialno(); }
}
