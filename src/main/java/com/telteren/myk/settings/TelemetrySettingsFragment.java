/*
 * Shows five telemetry overlay options as icon and frame pairs, each drawn as active or dimmed. On
 * view creation it reads the master telemetry flag and the per-option flags from
 * VideoPreferencesStore. Each option counts as on only when both its own flag and the master flag
 * are true. While the master flag is false, taps open a dialog instead of toggling anything.
 * Otherwise a tap writes the inverted state to the store and redraws that option only when the
 * write succeeds. A TelemetryEnabledPresenter, registered in onCreate and unregistered in
 * onDestroy, pushes master flag changes through setEnabledFlag, which rereads the store and
 * redraws every option.
 */
package com.telteren.myk.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telteren.myk.R;
import com.telteren.myk.model.TelemetrySettings;
import com.telteren.myk.presenter.TelemetryEnabledPresenter;
import com.telteren.myk.util.FragmentNavigator;
import com.telteren.myk.util.PreferencesStore;
import com.telteren.myk.util.VideoPreferencesStore;
import com.telteren.myk.view.BooleanView;

public class TelemetrySettingsFragment extends BaseFragment implements View.OnClickListener, BooleanView {
    private ImageView dateTimeIcon;
    private ImageView speedIcon;
    private ImageView altitudeIcon;
    private ImageView elevationIcon;
    private ImageView distanceIcon;
    private FrameLayout dateTimeFrame;
    private FrameLayout speedFrame;
    private FrameLayout altitudeFrame;
    private FrameLayout elevationFrame;
    private FrameLayout trackRouteFrame;

    /**
     * The master telemetry flag, taken from the app settings and later replaced by setEnabledFlag.
     */
    private boolean telemetryEnabled;
    private PreferencesStore settingsStore;
    /**
     * These five flags hold the state as displayed: the stored option combined with the master
     * flag. A click writes the inverse of this value, not the inverse of the stored flag.
     */
    private boolean dateTimeEnabled;
    private boolean speedEnabled;
    private boolean altitudeEnabled;
    private boolean elevationEnabled;
    private boolean trackRouteEnabled;
    private TelemetrySettings telemetrySettings;
    private TelemetryEnabledPresenter presenter;

    public TelemetrySettingsFragment() {
        // empty constructor
    }

    public static TelemetrySettingsFragment newInstance() {
        return new TelemetrySettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new TelemetryEnabledPresenter(this);
        presenter.register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_telemetry_settings, container, false);

        bindViews(view);
        settingsStore = new VideoPreferencesStore(getContext());
        // Both values must be loaded before applyTelemetryState, which combines them.
        telemetryEnabled = settingsStore.getAppSettings().isTelemetryEnabled();
        telemetrySettings = settingsStore.getTelemetrySettings();
        applyTelemetryState();

        return view;
    }

    private void bindViews(View view) {
        dateTimeIcon = view.findViewById(R.id.img_date_time);
        speedIcon = view.findViewById(R.id.img_speedometer);
        altitudeIcon = view.findViewById(R.id.img_altitude);
        elevationIcon = view.findViewById(R.id.img_elevation);
        distanceIcon = view.findViewById(R.id.img_distance);

        dateTimeFrame = view.findViewById(R.id.frame_date_time);
        speedFrame = view.findViewById(R.id.frame_speedometer);
        altitudeFrame = view.findViewById(R.id.frame_altitude);
        elevationFrame = view.findViewById(R.id.frame_elevation);
        trackRouteFrame = view.findViewById(R.id.frame_track_route);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setClickListeners();
    }

    private void applyTelemetryState() {
        // For example, with the stored date-time flag true but the master flag false, the flag
        // becomes false and the icon and frame are drawn dimmed.
        dateTimeEnabled = telemetrySettings.isDateTimeEnabled() && telemetryEnabled;
        dateTimeIcon.setBackgroundResource(dateTimeEnabled ? R.drawable.date_time_active : R.drawable.date_time_dimmed);
        dateTimeFrame.setBackgroundResource(dateTimeEnabled ? R.drawable.telemetry_border_selected : R.drawable.telemetry_border_deselected);

        speedEnabled = telemetrySettings.isSpeedometerEnabled() && telemetryEnabled;
        speedIcon.setBackgroundResource(speedEnabled ? R.drawable.speed_active : R.drawable.speed_dimmed);
        speedFrame.setBackgroundResource(speedEnabled ? R.drawable.telemetry_border_selected : R.drawable.telemetry_border_deselected);

        altitudeEnabled = telemetrySettings.isAltitudeEnabled() && telemetryEnabled;
        altitudeIcon.setBackgroundResource(altitudeEnabled ? R.drawable.altitude_active : R.drawable.altitude_dimmed);
        altitudeFrame.setBackgroundResource(altitudeEnabled ? R.drawable.telemetry_border_selected : R.drawable.telemetry_border_deselected);

        elevationEnabled = telemetrySettings.isElevationEnabled() && telemetryEnabled;
        elevationIcon.setBackgroundResource(elevationEnabled ? R.drawable.elevation_active : R.drawable.elevation_dimmed);
        elevationFrame.setBackgroundResource(elevationEnabled ? R.drawable.telemetry_border_selected : R.drawable.telemetry_border_deselected);

        trackRouteEnabled = telemetrySettings.isTrackRouteEnabled() && telemetryEnabled;
        distanceIcon.setBackgroundResource(trackRouteEnabled ? R.drawable.distance_active : R.drawable.distance_dimmed);
        trackRouteFrame.setBackgroundResource(trackRouteEnabled ? R.drawable.telemetry_border_selected : R.drawable.telemetry_border_deselected);
    }

    private void setClickListeners() {
        dateTimeFrame.setOnClickListener(this);
        speedFrame.setOnClickListener(this);
        altitudeFrame.setOnClickListener(this);
        elevationFrame.setOnClickListener(this);
        trackRouteFrame.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // While the master flag is off, no option can be toggled, whichever frame was tapped.
        if(!telemetryEnabled) {
            showNoTelemetryDialog();
            return;
        }

        switch(v.getId()) {
            case R.id.frame_date_time:
                // For example, with date-time displayed on, false is written. Only if the store
                // reports success does the flag flip and the icon dim. A failed write leaves both
                // unchanged.
                if(settingsStore.setDateTimeEnabled(!dateTimeEnabled)) {
                    dateTimeEnabled = !dateTimeEnabled;
                    dateTimeIcon.setBackgroundResource(dateTimeEnabled ? R.drawable.date_time_active : R.drawable.date_time_dimmed);
                    dateTimeFrame.setBackgroundResource(dateTimeEnabled ? R.drawable.telemetry_border_selected : R.drawable.telemetry_border_deselected);
                }
                break;
            case R.id.frame_speedometer:
                if(settingsStore.setSpeedometerEnabled(!speedEnabled)) {
                    speedEnabled = !speedEnabled;
                    speedIcon.setBackgroundResource(speedEnabled ? R.drawable.speed_active : R.drawable.speed_dimmed);
                    speedFrame.setBackgroundResource(speedEnabled ? R.drawable.telemetry_border_selected : R.drawable.telemetry_border_deselected);
                }
                break;
            case R.id.frame_altitude:
                if(settingsStore.setAltitudeEnabled(!altitudeEnabled)) {
                    altitudeEnabled = !altitudeEnabled;
                    altitudeIcon.setBackgroundResource(altitudeEnabled ? R.drawable.altitude_active : R.drawable.altitude_dimmed);
                    altitudeFrame.setBackgroundResource(altitudeEnabled ? R.drawable.telemetry_border_selected : R.drawable.telemetry_border_deselected);
                }
                break;
            case R.id.frame_elevation:
                if(settingsStore.setElevationEnabled(!elevationEnabled)) {
                    elevationEnabled = !elevationEnabled;
                    elevationIcon.setBackgroundResource(elevationEnabled ? R.drawable.elevation_active : R.drawable.elevation_dimmed);
                    elevationFrame.setBackgroundResource(elevationEnabled ? R.drawable.telemetry_border_selected : R.drawable.telemetry_border_deselected);
                }
                break;
            case R.id.frame_track_route:
                if(settingsStore.setTrackRouteEnabled(!trackRouteEnabled)) {
                    trackRouteEnabled = !trackRouteEnabled;
                    distanceIcon.setBackgroundResource(trackRouteEnabled ? R.drawable.distance_active : R.drawable.distance_dimmed);
                    trackRouteFrame.setBackgroundResource(trackRouteEnabled ? R.drawable.telemetry_border_selected : R.drawable.telemetry_border_deselected);
                }
                break;
        }
    }

    private void showNoTelemetryDialog() {
        // The dialog cannot be dismissed by back or an outside tap. Cancel only closes it, and OK
        // opens the settings screen through the navigator.
        new AlertDialog.Builder(getContext(), 4)
                .setTitle(R.string.request_permission_location_button_title)
                .setMessage(R.string.no_telemetry_alert_message)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FragmentNavigator.showSettings(getFragmentManager(), TelemetrySettingsFragment.this);
                    }
                })
                .show();
    }

    @Override
    public void setEnabledFlag(boolean flag) {
        // Depends on onCreateView having run, because it uses the store and views bound there. It
        // rereads the per-option flags so the redraw shows the current stored values.
        telemetryEnabled = flag;
        telemetrySettings = settingsStore.getTelemetrySettings();
        applyTelemetryState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Paired with register in onCreate so the presenter stops calling setEnabledFlag on this
        // fragment.
        presenter.unregister();
    }
}
