package br.com.solvovia.ilocate.app.controller.service;

import br.com.normemex.module.storage.database.model.S3;

/**
 * Queue of S3 upload jobs. The upload service reads position zero and removes a job after it has
 * been sent.
 */
public interface S3Listener {
    void add(S3 job);
    void remove(S3 job);
    S3 get(int pos);
    int count();
    boolean isEmpty();
}
