package com.galbevel.sdk.net.protocol;

import com.galbevel.sdk.io.LittleEndianDataInputStream;
import com.galbevel.sdk.io.LittleEndianDataOutputStream;

import java.io.IOException;

/** A message of the voice upload protocol, written to or read from the socket field by field. */
public interface IServerCmd {
    boolean read(LittleEndianDataInputStream dis) throws IOException;

    boolean write(LittleEndianDataOutputStream dos) throws IOException;

    int getLength();
}
