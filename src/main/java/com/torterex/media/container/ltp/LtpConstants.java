package com.torterex.media.container.ltp;

/**
 * Define constants associated with LTP packets and Demux parsers.
 * 
 */
public class LtpConstants
{
    /** Number of TS packets per LTP UDP datagram */
    public static final int LTP_NUM_TS_PACKETS_PER_DATAGRAM = 7;

    /** LTP header size (bytes) */
    public static final int LTP_HEADER_SIZE = 12;

    /** Default port for UDP/RTP/LTP traffic */
    public static final int DEFAULT_LTP_PORT = 8554;
    
    /** Maximum size for a single segment */
    public static final int DEFAULT_SEGMENT_SIZE_MAX = 75200;

    /**
     * Version constants hold the raw two-bit version field from the header, so version one is
     * encoded as 0 and version three as 2.
     */
    public static final int VERSION_ONE = 0;

    public static final int VERSION_TWO = 1;

    public static final int VERSION_THREE = 2;
    
    /**
     * Payload type values as read from the header; LtpDemux sends METADATA payloads to its
     * metadata queue instead of TS parsing.
     */
    public static final int PAYLOAD_TYPE_AUDIO = 0;

    public static final int PAYLOAD_TYPE_IDR_FRAME = 1;

    public static final int PAYLOAD_TYPE_I_FRAME = 2;

    public static final int PAYLOAD_TYPE_P_FRAME = 3;

    public static final int PAYLOAD_TYPE_METADATA = 4;
}
