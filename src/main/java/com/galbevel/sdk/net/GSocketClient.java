package com.galbevel.sdk.net;

import com.galbevel.sdk.io.LittleEndianDataInputStream;
import com.galbevel.sdk.io.LittleEndianDataOutputStream;
import com.galbevel.sdk.net.protocol.IServerCmd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One TCP connection to the upload server. The commands carry their own length, so they are sent
 * and read as they are; a server silent for longer than the read timeout ends the wait with a
 * SocketTimeoutException.
 */
public class GSocketClient {
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    private final String ip;
    private final int port;
    private Socket socket;
    private LittleEndianDataOutputStream out;
    private LittleEndianDataInputStream in;

    public GSocketClient(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public boolean connect() throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
        socket.setSoTimeout(READ_TIMEOUT);
        out = new LittleEndianDataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        in = new LittleEndianDataInputStream(new BufferedInputStream(socket.getInputStream()));
        return socket.isConnected();
    }

    public void sendCmd(IServerCmd cmd) throws IOException {
        cmd.write(out);
        out.flush();
    }

    public void receiveCmd(IServerCmd cmd) throws IOException {
        cmd.read(in);
    }

    public void close() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    @Override
    public String toString() {
        return ip + ":" + port;
    }
}
