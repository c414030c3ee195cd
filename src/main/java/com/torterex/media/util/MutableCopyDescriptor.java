/*
 * Holds the sample fields of a CopyDescriptor as plain settable state, so a producer can configure
 * one descriptor per buffer and pass it on to a consumer. Every setter returns the same object so
 * calls can chain, and each getter reports the last value set.
 */
package com.torterex.media.util;

public abstract class MutableCopyDescriptor extends CopyDescriptor {

    /**
     * Stays -1 until setPosition is called, while the flags start false and the offset and size
     * start at 0.
     */
    private long mPositionUs;
    private boolean mLastTsPacket;
    private boolean mEndOfFrame;
    private boolean mIsStartIndicator;
    private int mEsStartOffset;
    private int mEsSize;

    /**
     * The buffer id is fixed in the base class at construction; only the fields here change
     * afterwards.
     */
    public MutableCopyDescriptor(int bufferId) {
        super(bufferId);
        mPositionUs = -1;
    }

    @Override
    public boolean isStartIndicator() { return mIsStartIndicator; }

    @Override
    public long getPositionUs() { return mPositionUs; }

    @Override
    public boolean isEndOfFrame() {
        return mEndOfFrame;
    }

    @Override
    public boolean isLastTsPacket() {
        return mLastTsPacket;
    }

    @Override
    public int getEsStartOffset() {
        return mEsStartOffset;
    }

    @Override
    public int getEsSize() {
        return mEsSize;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("/frm/eog/sof/eof/pts, ").append(mIsStartIndicator).append(",").append(",").append(mPositionUs);
        return sb.toString();
    }


    /**
     * For example, setPosition(33000).setEsStartOffset(4).setEsSize(184) configures a sample's
     * position, offset and size in one expression.
     */
    public MutableCopyDescriptor setPosition(long positionUs) {
        mPositionUs = positionUs;
        return this;
    }

    public MutableCopyDescriptor setStartIndicator(boolean isStartIndicator) {
        mIsStartIndicator = isStartIndicator;
        return this;
    }

    public MutableCopyDescriptor setEndOfFrame(boolean isEndOfFrame) {
        mEndOfFrame = isEndOfFrame;
        return this;
    }

    public MutableCopyDescriptor setLastTsPacket(boolean isLastTsPacket) {
        mLastTsPacket = isLastTsPacket;
        return this;
    }

    public MutableCopyDescriptor setEsStartOffset(int esStartOffset) {
        mEsStartOffset = esStartOffset;
        return this;
    }

    public MutableCopyDescriptor setEsSize(int esSize) {
        mEsSize = esSize;
        return this;
    }
}
