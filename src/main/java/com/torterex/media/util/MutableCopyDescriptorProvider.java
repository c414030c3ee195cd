package com.torterex.media.util;

/**
 * The returned descriptor may be reused, so set every field it needs.
 */
public interface MutableCopyDescriptorProvider {

    /**
     * @param bufferId unique buffer id
     * @return already made (and possibly reset) {@link MutableCopyDescriptor} object to be configured by caller
     * and eventually set in a stream so that a consumer may take it off the stream and consume the sample.
     */
    MutableCopyDescriptor createCopyDescriptor(int bufferId);
}
