/*
 * Reads a stream's current playlist metadata, either as text or with a cover, and sets a cover
 * image for a song. The reads return an empty string or a new default DTO, and the setter does
 * nothing.
 */
package com.talvidex.radiobox.services;

import com.talvidex.radiobox.dto.PlaylistCoverDTO;

public class StreamPlaylistServiceClient {
    public static final String wsdlClass = "StreamPlaylistService?wsdl";
    
    public StreamPlaylistServiceClient() {
    }

    public String getCurrentMetadata(int streamId) {
	return "";
    }

    public PlaylistCoverDTO getCurrentMetadataWithCover(int streamId) {
	return new PlaylistCoverDTO();
    }

    public void setMetadataCover(String song, int sourceStreamId, String imageUrl) {
    }
}
