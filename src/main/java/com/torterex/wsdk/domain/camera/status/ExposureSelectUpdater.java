package com.torterex.wsdk.domain.camera.status;

public class ExposureSelectUpdater {

	/**
	 * Interface definition for a callback to be invoked when
	 * updated shutter info has been received from the camera.
	 */
	public interface IExposureSelectListener {
		/**
		 * Values are passed through as integers with no unit conversion.
		 */
		void onExposureSelectionChanged(int speed, int iso, int aperture);
	}
}
