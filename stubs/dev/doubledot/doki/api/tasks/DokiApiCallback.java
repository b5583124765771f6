// Replacement for the Doki library (dev.doubledot.doki, no registry serves it): hears how a lookup goes.
package dev.doubledot.doki.api.tasks;

import dev.doubledot.doki.api.models.DokiManufacturer;

public interface DokiApiCallback {
    void onStart();

    void onSuccess(DokiManufacturer response);

    void onError(Throwable error);
}
