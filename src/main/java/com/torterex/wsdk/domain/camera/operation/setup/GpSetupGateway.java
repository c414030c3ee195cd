package com.torterex.wsdk.domain.camera.operation.setup;

import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.control.GpControlGateway;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Gateway for setting the camera up: locate beeps and its clock.
 * <p>
 * A command goes to the URL the camera declared for its key in its settings JSON
 * ({@link GoProCamera#getCommandUrl(String)}), or to the usual gpControl path when it declared
 * none; the command's parameters replace any query of that URL.
 */
public class GpSetupGateway {

    private final GoProCamera mCamera;

    public GpSetupGateway(GoProCamera camera) {
        mCamera = camera;
    }

    /**
     * Switches the camera's locate beeping on or off.
     */
    public CameraCommandResult<Void> setLocate(boolean on) {
        return GpControlGateway.send(mCamera, "GPCAMERA_LOCATE_ID", "/gp/gpControl/command/system/locate", "?p=" + (on ? 1 : 0));
    }

    /**
     * Sets the camera clock to the date in the phone's time zone. The camera takes it as
     * %YY%MM%DD%hh%mm%ss, each field two hex digits and the year counted from 2000, e.g.
     * 2018-12-17 10:30:00 is %12%0c%11%0a%1e%00.
     *
     * @return true if the camera accepted it
     */
    public boolean setDateTime(Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        final String dateTime = String.format(Locale.US, "%%%02x%%%02x%%%02x%%%02x%%%02x%%%02x",
                calendar.get(Calendar.YEAR) - 2000,
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND));
        return GpControlGateway.send(mCamera, "GPCAMERA_SET_DATE_AND_TIME_ID", "/gp/gpControl/command/setup/date_time", "?p=" + dateTime).isSuccess();
    }
}
