package com.torterex.media.container.ts;

/**
 * What TsParser.parseHeader reads from one 188-byte transport packet: whether it starts a PES
 * packet, whether it carries payload, and how many payload bytes follow its header.
 */
public class TsHeader {

    /**
     * payload_unit_start_indicator: the payload begins with a new PES packet.
     */
    public boolean startIndicator;

    /**
     * The packet carries payload (adaptation_field_control 01 or 11) and at least one byte of it.
     */
    public boolean hasPes;

    /**
     * Payload bytes after the 4-byte header and the adaptation field.
     */
    public int pesSize;
}
