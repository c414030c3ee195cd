package com.torterex.wsdk.domain.camera.sender;

import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;

/**
 * Sends camera commands over some transport (a network's sender, the manager choosing among
 * them, or the camera itself).
 */
public interface ICameraCommandSender {

    /**
     * A sender with no transport: it supports nothing and fails every command.
     */
    ICameraCommandSender EMPTY = new ICameraCommandSender() {
        @Override
        public <T> CameraCommandResult<T> process(ICameraCommand<T> command) {
            return new CameraCommandResult<>("No command sender for command: " + command.getCommandKey());
        }

        @Override
        public boolean isCommandSupported(String commandKey) {
            return false;
        }

        @Override
        public boolean isCommandAvailable(String commandKey) {
            return false;
        }

        @Override
        public void restartCommandSender() {
        }

        @Override
        public void finish() {
        }
    };

    <T> CameraCommandResult<T> process(ICameraCommand<T> command);

    /**
     * @return true when the camera and this sender know the command key
     */
    boolean isCommandSupported(String commandKey);

    /**
     * @return true when the command can be sent right now (supported and its radio is ready)
     */
    boolean isCommandAvailable(String commandKey);

    /**
     * Makes the sender usable again after its network came back.
     */
    void restartCommandSender();

    /**
     * Releases the sender; it sends nothing afterwards.
     */
    void finish();
}
