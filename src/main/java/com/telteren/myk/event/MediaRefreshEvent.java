/*
 * An event with no data. TagFragment posts it on MainThreadBus from hideDialog.
 */
package com.telteren.myk.event;

public class MediaRefreshEvent {

    public MediaRefreshEvent() {

    }
}
