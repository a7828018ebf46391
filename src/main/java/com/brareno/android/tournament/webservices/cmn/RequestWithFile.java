/*
 * Lets a request name the file that is uploaded alongside its JSON in a multipart POST.
 */
package com.brareno.android.tournament.webservices.cmn;

import com.brareno.android.tournament.webservices.Request;

import java.io.File;

/**
 * A Request for POST_WITH_FILE operations: its JSON goes with the file it names.
 */
public interface RequestWithFile extends Request {

	File getFile();
}
