/*
 * Gives BaseDemux a new LegacyCopyDescriptor for the segment id, once for each filter slot of each
 * packet.
 */
package com.torterex.media.demux;

import com.torterex.media.util.MutableCopyDescriptor;
import com.torterex.media.util.MutableCopyDescriptorProvider;

public class LegacyCopyDescriptorProvider implements MutableCopyDescriptorProvider {

    @Override
		public MutableCopyDescriptor createCopyDescriptor(int segmentId) {
    	return new LegacyCopyDescriptor(segmentId);
    }
}
