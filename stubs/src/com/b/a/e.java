// Stand-in for the obfuscated Ogg SyncState that TrackPlayer names; hands on to JOrbis's jogg.
package com.b.a;

public class e extends com.jcraft.jogg.SyncState {
    public byte[] a;

    public void c() { init(); }

    public int a() { return clear(); }

    public int b() { return reset(); }

    public int a(int size) {
        int index = buffer(size);
        a = data;
        return index;
    }

    public int b(int bytes) { return wrote(bytes); }

    public int b(c page) { return pageout(page); }

    // Bytes buffered but not yet returned as pages.
    public int d() { return getBufferOffset() - getDataOffset(); }
}
