// Stand-in for the Nokia UI API's Sound, which no registry serves:
// a plain stand-in for the phone's speaker that plays nothing aloud.
package com.nokia.mid.sound;

public class Sound {

    public Sound(byte[] data, int type) {
    }

    public void init(byte[] data, int type) {
    }

    public void play(int loops) {
    }
}
