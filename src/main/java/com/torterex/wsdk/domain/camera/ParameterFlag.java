package com.torterex.wsdk.domain.camera;

/**
 * How a legacy command parameter is put on the wire. FLAG_NONE sends it as given.
 */
public enum ParameterFlag {
    FLAG_NONE
}
