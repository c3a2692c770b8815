// Stand-in for the obfuscated Ogg Packet that TrackPlayer names; JOrbis's jogg Packet.
package com.b.a;

public class b extends com.jcraft.jogg.Packet {
}
