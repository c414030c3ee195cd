package com.torterex.wsdk.domain.camera.network.ble;

import java.util.Locale;
import java.util.UUID;

/**
 * The GATT services and characteristics the camera is reached through over BLE. These are this
 * SDK's own 128-bit UUIDs: all share the base 7a9cXXXX-4f1e-4b8d-9c3a-5e2d1b6f8a40, where XXXX is
 * 0x0S00 for service S and 0x0SNN for its characteristic NN.
 */
public class BleConstants {

    public static final byte[] EMPTY_BYTES = new byte[0];

    private static final String UUID_FORMAT = "7a9c%04x-4f1e-4b8d-9c3a-5e2d1b6f8a40";

    private static UUID uuidFromShortId(int shortId) {
        return UUID.fromString(String.format(Locale.US, UUID_FORMAT, shortId));
    }

    /**
     * The three services: control plane (CP), camera management (CM) and access point (AP).
     */
    public static class BleServices {
        public static class GoProCP {
            private static final UUID ID = uuidFromShortId(0x0100);

            public static UUID getUuid() {
                return ID;
            }
        }

        public static class GoProCM {
            private static final UUID ID = uuidFromShortId(0x0200);

            public static UUID getUuid() {
                return ID;
            }
        }

        public static class GoProAP {
            private static final UUID ID = uuidFromShortId(0x0300);

            public static UUID getUuid() {
                return ID;
            }
        }
    }

    /**
     * Characteristics of the GoProCP service: each request characteristic is written and its
     * response characteristic notifies.
     */
    public static class GoProCpChars {
        public static class Command {
            private static final UUID ID = uuidFromShortId(0x0101);

            public static UUID getUuid() {
                return ID;
            }
        }

        public static class CommandResponse {
            private static final UUID ID = uuidFromShortId(0x0102);

            public static UUID getUuid() {
                return ID;
            }
        }

        public static class SetSetting {
            private static final UUID ID = uuidFromShortId(0x0103);

            public static UUID getUuid() {
                return ID;
            }
        }

        public static class SetSettingResponse {
            private static final UUID ID = uuidFromShortId(0x0104);

            public static UUID getUuid() {
                return ID;
            }
        }

        public static class QueryRequest {
            private static final UUID ID = uuidFromShortId(0x0105);

            public static UUID getUuid() {
                return ID;
            }
        }

        public static class QueryResponse {
            private static final UUID ID = uuidFromShortId(0x0106);

            public static UUID getUuid() {
                return ID;
            }
        }
    }

    /**
     * Characteristics of the GoProCM service (protobuf management commands).
     */
    public static class GoProCmChars {
        public static class Command {
            private static final UUID ID = uuidFromShortId(0x0201);

            public static UUID getUuid() {
                return ID;
            }
        }

        public static class CommandResponse {
            private static final UUID ID = uuidFromShortId(0x0202);

            public static UUID getUuid() {
                return ID;
            }
        }
    }

    /**
     * Characteristics of the GoProAP service: the camera's Wi-Fi SSID, password and AP switch.
     */
    public static class GoProAPChars {
        public static class SSID {
            private static final UUID ID = uuidFromShortId(0x0301);

            public static UUID getUuid() {
                return ID;
            }
        }

        public static class Password {
            private static final UUID ID = uuidFromShortId(0x0302);

            public static UUID getUuid() {
                return ID;
            }
        }

        public static class Switch {
            private static final UUID ID = uuidFromShortId(0x0303);

            public static UUID getUuid() {
                return ID;
            }
        }
    }
}
