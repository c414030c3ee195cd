/*
 * An empty marker event: its arrival is the whole signal, and it carries no data.
 */
package com.telteren.myk.event;

public class TempFileDeletedEvent {

    public TempFileDeletedEvent() {

    }
}
