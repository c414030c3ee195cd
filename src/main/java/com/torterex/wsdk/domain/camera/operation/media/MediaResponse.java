package com.torterex.wsdk.domain.camera.operation.media;

import com.torterex.wsdk.domain.camera.operation.media.model.mediaFields.ICameraMediaFieldEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wrapper class for the response of the camera getMedia command. It encapsulates all media along with the camera SDCARD id
 */
public class MediaResponse<T>
{
    private final List<T> mData;
    private final List<String> mSdCardGuidList = new ArrayList<>();
    private final List<ICameraMediaFieldEnum> mUnsupportedFlags;

    /**
     * Single SD card
     * @param guid Returned SD card ID
     * @param data List of media metadata
     * @param unsupportedFlags List of metadata not supported by the camera
     */
    public MediaResponse(String guid, List<T> data, List<ICameraMediaFieldEnum> unsupportedFlags)
    {
        // A single-card response always holds exactly one entry, even when guid is null.
        mSdCardGuidList.add(guid);
        mData = data;
        mUnsupportedFlags = unsupportedFlags;
    }

    /**
     * Multiple SD cards
     * @param guids Returned SD card IDs
     * @param data List of media metadata
     * @param unsupportedFlags List of metadata not supported by the camera
     */
    public MediaResponse(List<String> guids, List<T> data, List<ICameraMediaFieldEnum> unsupportedFlags)
    {
        // Copies the given IDs. An empty list leaves getSdCardGuid() throwing
        // IndexOutOfBoundsException.
        mSdCardGuidList.addAll(guids);
        mData = data;
        mUnsupportedFlags = unsupportedFlags;
    }

    /**
     * Return empty instance
     */
    public static <E> MediaResponse<E> newEmptyInstance()
    {
        // The single empty GUID entry keeps getSdCardGuid() from throwing on an empty response.
        return new MediaResponse<E>("", new ArrayList<E>(), new ArrayList<ICameraMediaFieldEnum>());
    }

    /**
     * @return The SDCARD ID
     * Deprecated, use getSdCardGuidList() instead
     */
    @Deprecated
    public String getSdCardGuid()
    {
        return mSdCardGuidList.get(0);
    }

    public List<String> getSdCardGuidList(){return mSdCardGuidList;}

    /**
     * @return The list of media
     */
    public List<T> getMedia()
    {
        return mData;
    }

    /**
     *
     * @return Media metadata not supported by the camera
     */
    public List<ICameraMediaFieldEnum> getUnsupportedFlags()
    {
        return mUnsupportedFlags;
    }

    void addUnsupportedFlags(ICameraMediaFieldEnum[] flags)
    {
        // Adds to the list given to the constructor, so that list must be mutable. The lists are
        // stored without copying, so callers see the change.
        mUnsupportedFlags.addAll(Arrays.asList(flags));
    }
}
