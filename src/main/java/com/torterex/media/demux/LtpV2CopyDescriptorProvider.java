/*
 * Gives BaseDemux a new LtpV2CopyDescriptor for the segment id, once for each filter slot of each
 * packet.
 */
package com.torterex.media.demux;

import com.torterex.media.util.MutableCopyDescriptor;
import com.torterex.media.util.MutableCopyDescriptorProvider;

public class LtpV2CopyDescriptorProvider implements MutableCopyDescriptorProvider {

    @Override
		public MutableCopyDescriptor createCopyDescriptor(int segmentId) {
    	return new LtpV2CopyDescriptor(segmentId);
    }
}
