package com.torterex.wsdk.domain.camera;

import android.util.Pair;

import com.torterex.wsdk.domain.camera.constants.CameraModes;

/**
 * Translates between the camera's own mode numbers (status 43 = mode, status 44 = sub-mode) and
 * {@link CameraModes}, and tells which mode group a mode belongs to. Each camera model brings its
 * own mapping.
 */
public interface ICameraModeMapper {

    /**
     * Mapper of a camera without a mode map: every mode is unknown and in no group.
     */
    ICameraModeMapper EMPTY = new ICameraModeMapper() {
        @Override
        public CameraModes.ModeGroup getModeGroup(CameraModes mode) {
            return CameraModes.ModeGroup.Unknown;
        }

        @Override
        public Pair<Integer, Integer> getModeValue(CameraModes mode) {
            return new Pair<>(-1, -1);
        }

        @Override
        public CameraModes readModeFromValues(int mode, int subMode) {
            return CameraModes.Unknown;
        }
    };

    /**
     * @return the group of the mode; {@link CameraModes.ModeGroup#Unknown} for a mode in no group
     */
    CameraModes.ModeGroup getModeGroup(CameraModes mode);

    /**
     * @return the camera's (mode, sub-mode) numbers for the mode, never null; (-1, -1) when the
     * mode has none
     */
    Pair<Integer, Integer> getModeValue(CameraModes mode);

    /**
     * @return the mode the camera reports with these mode and sub-mode numbers, or
     * {@link CameraModes#Unknown}
     */
    CameraModes readModeFromValues(int mode, int subMode);
}
