/*
 * Returns a fresh, empty metadata map for every catalog id and exposes the service's WSDL path as
 * a constant.
 */
package com.talvidex.radiobox.services;

import java.util.HashMap;

public class CatalogServiceClient {
    public static final String wsdlClass = "CatalogService?wsdl";

    public HashMap<String, String> getMetadata(int catalogId) {
	return new HashMap<String, String> ();
    }
}
