package com.torterex.wsdk.domain.camera.operation.setup;

import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.operation.CameraCommandBase;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;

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
        return send("GPCAMERA_LOCATE_ID", "/gp/gpControl/command/system/locate", "?p=" + (on ? 1 : 0));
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
        return send("GPCAMERA_SET_DATE_AND_TIME_ID", "/gp/gpControl/command/setup/date_time", "?p=" + dateTime).isSuccess();
    }

    private CameraCommandResult<Void> send(String commandKey, String defaultUrl, String parameters) {
        String url = mCamera.getCommandUrl(commandKey);
        // getCommandUrl answers the key itself for a command the camera does not list, and null
        // for one it lists without a URL
        if (url == null || commandKey.equals(url)) {
            url = defaultUrl;
        }
        // the parameters are this command's own, so a query in the declared URL is left out
        final int query = url.indexOf('?');
        if (query >= 0) {
            url = url.substring(0, query);
        }
        return mCamera.process(new GpControlUrlCommand(commandKey, url + parameters));
    }

    /**
     * Sends one full gpControl path under a command key.
     */
    private static class GpControlUrlCommand extends CameraCommandBase<Void> {

        private final String mCommandKey;
        private final String mPath;

        GpControlUrlCommand(String commandKey, String path) {
            mCommandKey = commandKey;
            mPath = path;
        }

        @Override
        public CameraCommandResult<Void> execute(GpControlHttpCommandSender commandSender) {
            return new CameraCommandResult<>(commandSender.sendToBoss(mPath));
        }

        @Override
        public String getCommandKey() {
            return mCommandKey;
        }
    }
}
