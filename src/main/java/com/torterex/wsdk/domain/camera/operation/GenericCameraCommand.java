/*
 * A pass-through command that sends an arbitrary command string, with an optional parameter and a
 * timeout, over either the GpControl HTTP sender or the legacy sender. The constructors chain to
 * the three-argument form, so a parameter defaults to null and a timeout defaults to 5000. When
 * the parameter is null, each execute method calls the sender's timeout-only send; otherwise it
 * sends the parameter with the command. Every instance reports the same command key,
 * "GPCAMERA_GENERIC".
 */
package com.torterex.wsdk.domain.camera.operation;

import com.torterex.wsdk.domain.camera.ParameterFlag;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;

/**
 * Generic Camera Command created to be a pass through for unhandled commands.
 */
public class GenericCameraCommand extends CameraCommandBase {

    private final String mCommand;
    private final String mCommandParameter;
    private final int mTimeout;

    public GenericCameraCommand(String command) {
        this(command, null);
    }

    public GenericCameraCommand(String command, int timeout) {
        this(command, null, timeout);
    }

    public GenericCameraCommand(String command, String commandParameter) {
        // When no timeout is given, 5000 is passed on unchanged to the sender.
        this (command, commandParameter, 5000);
    }

    public GenericCameraCommand(String command, String commandParameter, int timeout) {
        mCommand = command;
        mCommandParameter = commandParameter;
        mTimeout = timeout;
    }

    @Override
    public CameraCommandResult execute(GpControlHttpCommandSender commandSender) {
        //allows the use of command with no set or default parameter
        if (mCommandParameter != null) {
            // The sender's result is wrapped directly, so this command adds no success rule of its
            // own.
            return new CameraCommandResult<>(commandSender.sendCommand(mCommand, mCommandParameter, mTimeout));
        }
        return new CameraCommandResult<>(commandSender.sendCommandWithTimeout(mCommand, mTimeout));
    }

    @Override
    public CameraCommandResult execute(LegacyCameraCommandSender commandSender) {
        //allows the use of command with no set or default parameter
        if (mCommandParameter != null) {
            // The legacy sender also takes a flag; no special flag is set for generic commands.
            return new CameraCommandResult<>(commandSender.sendCommand(mCommand, mCommandParameter, ParameterFlag.FLAG_NONE, mTimeout));
        }
        return new CameraCommandResult<>(commandSender.sendCommandWithTimeout(mCommand, mTimeout));
    }

    @Override
    public String getCommandKey() {
        return "GPCAMERA_GENERIC";
    }
}
