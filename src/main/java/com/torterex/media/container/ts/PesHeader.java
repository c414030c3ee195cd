package com.torterex.media.container.ts;

/**
 * What PesParser.parseHeader reads from the PES part of one transport packet.
 */
public class PesHeader {

    /**
     * Presentation time stamp in 90 kHz ticks (33 bits) of the PES packet the payload belongs to.
     * Continuation packets leave it at the value of the packet that started the PES packet.
     */
    public long pts;

    /**
     * Absolute index in the buffer of the first elementary-stream byte of this transport packet.
     */
    public int esStart;

    /**
     * Number of elementary-stream bytes in this transport packet.
     */
    public int esSize;
}
