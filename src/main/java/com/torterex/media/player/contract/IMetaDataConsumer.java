package com.torterex.media.player.contract;

/**
 * Receives the metadata payloads that the demux takes out of the stream.
 */
public interface IMetaDataConsumer {

    IMetaDataConsumer EMPTY = new IMetaDataConsumer() {
        @Override
        public void consume(byte[] metaData) {
        }
    };

    void consume(byte[] metaData);
}
