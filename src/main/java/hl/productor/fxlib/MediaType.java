package hl.productor.fxlib;

/**
 * Kind of source a clip or pin draws from.
 */
public enum MediaType {
    Unknown, Image, Video, Camera
}
