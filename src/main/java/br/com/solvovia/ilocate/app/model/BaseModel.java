/*
 * Serializable base class holding a creationDate that has only a getter, so it stays null unless
 * filled from outside.
 */
package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;
import java.util.Date;

public class BaseModel implements Serializable {

    private Date creationDate;

    public Date getCreationDate() {
        return creationDate;
    }

}
