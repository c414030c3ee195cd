package com.torterex.wsdk.domain.camera.operation;

import com.torterex.wsdk.domain.camera.network.ble.BleCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.GpControlHttpCommandSender;
import com.torterex.wsdk.domain.camera.network.wifi.LegacyCameraCommandSender;

/**
 * Runs another command until it succeeds, at most a given number of times, and answers with the
 * last result. It travels under the wrapped command's key.
 *
 * @param <T> the type of the data of the wrapped command
 */
public class ReplayCommand<T> extends CameraCommandBase<T> {

    private final ICameraCommand<T> mCommand;
    private final int mMaxAttempts;

    public ReplayCommand(ICameraCommand<T> command, int maxAttempts) {
        mCommand = command;
        mMaxAttempts = maxAttempts;
    }

    @Override
    public CameraCommandResult<T> execute(GpControlHttpCommandSender commandSender) {
        CameraCommandResult<T> result = mCommand.execute(commandSender);
        for (int attempt = 1; attempt < mMaxAttempts && !result.isSuccess(); attempt++) {
            result = mCommand.execute(commandSender);
        }
        return result;
    }

    @Override
    public CameraCommandResult<T> execute(LegacyCameraCommandSender commandSender) {
        CameraCommandResult<T> result = mCommand.execute(commandSender);
        for (int attempt = 1; attempt < mMaxAttempts && !result.isSuccess(); attempt++) {
            result = mCommand.execute(commandSender);
        }
        return result;
    }

    @Override
    public CameraCommandResult<T> execute(BleCommandSender commandSender) {
        CameraCommandResult<T> result = mCommand.execute(commandSender);
        for (int attempt = 1; attempt < mMaxAttempts && !result.isSuccess(); attempt++) {
            result = mCommand.execute(commandSender);
        }
        return result;
    }

    @Override
    public String getCommandKey() {
        return mCommand.getCommandKey();
    }
}
