package com.torterex.wsdk.domain.camera.network.wifi;

/**
 * The camera's answer to the legacy bacpac/cv probe. Layout of the binary answer: byte 0 status
 * (0 = OK), byte 1 protocol version, byte 2 camera model number (unsigned). Models 10 and up speak
 * gpControl, 1 to 9 the legacy protocol, 0 is undecided.
 */
class BackPack {

    private static final int STATUS_OK = 0;
    private static final int MIN_LENGTH = 3;

    private final int mModel;

    private BackPack(int model) {
        mModel = model;
    }

    /**
     * @return the BackPack, or null when the answer is too short or its status is not OK
     */
    static BackPack fromBytes(byte[] answer) {
        if (answer == null || answer.length < MIN_LENGTH || answer[0] != STATUS_OK) {
            return null;
        }
        return new BackPack(answer[2] & 0xFF);
    }

    public int getModel() {
        return mModel;
    }
}
