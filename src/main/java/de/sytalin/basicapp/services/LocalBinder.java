/*
 * Binder returned by UpdateService.onBind so that in-process clients can reach the running service
 * directly.
 */
package de.sytalin.basicapp.services;

import android.os.Binder;

class LocalBinder extends Binder {

    final UpdateService service;

    LocalBinder(UpdateService service) {
        this.service = service;
    }
    UpdateService getService() {
        return service;
    }
}
