// Stand-in for the TUTK native acoustic echo canceller: played audio is taken as the echo reference and nothing is cancelled.
package com.tutk.libSLC;

public class AcousticEchoCanceler {
    public void Capture(byte[] data, int length) {
    }
}
