// Stand-in for Sun's JPEG codec, only so javac can resolve metadata-extractor's readMetadata(JPEGDecodeParam) overload.
package com.sun.image.codec.jpeg;

/**
 * Declares no methods, unlike Sun's codec interface.
 */
public interface JPEGDecodeParam {
}
