/*
 * Holds five pattern strings that Gson maps from the JSON keys named in each SerializedName; the
 * class has no logic of its own.
 */
package com.ixtazo.twpublishing.model;

import com.google.gson.annotations.SerializedName;

/**
 * Contains all the minolix credentials
 */
public class DownloadCredentials {
	
	@SerializedName("JsonPattern")
	public String jsonPattern;
	@SerializedName("XmlPattern")
	public String xmlPattern;
	@SerializedName("PreviewPattern")
	public String previewPattern;
	@SerializedName("PdfPattern")
	public String pdfPattern;
	@SerializedName("ImagePattern")
	public String imagePattern;
}
