package br.com.solvovia.ilocate.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * A city where the pre-worker may work, with the vehicles it takes; its id is the area config.
 */
public class AreaVehicle implements Serializable {
    private Long id;
    private String city;
    private List<Vehicle> vehicles;

    public Long getId() {
        return id;
    }

    public String getCity() {
        return city;
    }
}
