package com.brareno.android.tournament.webservices;

import java.io.Serializable;

/**
 * Marker for the objects handed to a WebServiceTask: their fields fill the Operation's URL
 * parameters by name (see URLParamManager) and, for body operations, they are sent as JSON.
 */
public interface Request extends Serializable {
}
