/*
 * Replacement voice server: stands in for the voice SDK's three outside peers (com.galbevel.sdk).
 * - The config GET (/voiceWeb/getconf.php on any host) answers {"servers":[{"ip","port"}]} with this
 *   server's own loopback address and the port of its upload service.
 * - The upload service, a TCP port of its own, speaks the protocol of com.galbevel.sdk.net.protocol:
 *   server time, verify (the body under GCryptUtils, the token MD5(T/30 + UID + ZID + T/30) checked
 *   against the time it sent), then the file in chunks. It stores the file under storage("voice") and
 *   answers its URL, encrypted as the client decrypts it.
 * - Each stored file is served by HTTP GET at that URL, http://voice-config.example/voice/<id>.<ext>.
 */
package replacement;

import com.galbevel.sdk.io.LittleEndianDataInputStream;
import com.galbevel.sdk.io.LittleEndianDataOutputStream;
import com.galbevel.sdk.utils.GCryptUtils;
import com.galbevel.sdk.utils.GMD5Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

final class VoiceEndpoints {
    static final String FILE_HOST = "voice-config.example";
    private static final int CMD = 0xFC;

    private final ReplacementServer server;
    private final File dir;
    private final ServerSocket upload;

    private VoiceEndpoints(ReplacementServer server) throws IOException {
        this.server = server;
        this.dir = server.storage("voice");
        InetAddress ip = InetAddress.getByName(System.getProperty("replacement.ip", "127.0.0.1"));
        this.upload = new ServerSocket(0, 50, ip);
    }

    static void register(ReplacementServer server) {
        final VoiceEndpoints voice;
        try {
            voice = new VoiceEndpoints(server);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.route(null, "/voiceWeb/getconf.php", request -> request.json("{\"servers\":[{\"ip\":\""
                + voice.upload.getInetAddress().getHostAddress() + "\",\"port\":" + voice.upload.getLocalPort() + "}]}"));
        File[] stored = voice.dir.listFiles();
        for (File file : stored == null ? new File[0] : stored) {
            voice.serve(file);
        }
        server.addService(voice.upload);
        Thread accept = new Thread(voice::accept, "voice-upload");
        accept.setDaemon(true);
        accept.start();
    }

    private void serve(final File file) {
        server.route(FILE_HOST, "/voice/" + file.getName(), request -> {
            FileInputStream in = new FileInputStream(file);
            try {
                request.reply(200, "application/octet-stream", ReplacementServer.readAll(in));
            } finally {
                in.close();
            }
        });
    }

    private void accept() {
        while (!upload.isClosed()) {
            try {
                final Socket socket = upload.accept();
                Thread session = new Thread(() -> session(socket), "voice-upload-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One upload: time, verify, chunks, URL. */
    private void session(Socket socket) {
        try {
            socket.setSoTimeout(10000);
            LittleEndianDataInputStream in = new LittleEndianDataInputStream(new BufferedInputStream(socket.getInputStream()));
            LittleEndianDataOutputStream out = new LittleEndianDataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

            readCmd(in, 1);
            long serverTime = System.currentTimeMillis() / 1000;
            writeHeader(out, 1 + 8, 2);
            out.writeByte(0);
            out.writeLong(serverTime);
            out.flush();

            ByteBuffer body = ByteBuffer.wrap(readCmd(in, 3)).order(ByteOrder.LITTLE_ENDIAN);
            GCryptUtils.cryptBuff(body.array(), body.capacity());
            long userId = body.getLong(0);
            int zoneId = body.getInt(12);
            String ext = text(body.array(), 16, 16);
            int fileSize = body.getInt(32);
            String token = text(body.array(), 36, 33);
            long cpTime = serverTime / 30;
            boolean verified = token.equalsIgnoreCase(GMD5Utils.stringToMD5("" + cpTime + userId + zoneId + cpTime));
            writeHeader(out, 1, 4);
            out.writeByte(verified ? 0 : 1);
            out.flush();
            if (!verified) {
                return;
            }

            ByteArrayOutputStream data = new ByteArrayOutputStream();
            int flag = fileSize == 0 ? 3 : 1;
            while (fileSize > 0 && flag != 2 && flag != 3) {
                ByteBuffer chunk = ByteBuffer.wrap(readCmd(in, 5)).order(ByteOrder.LITTLE_ENDIAN);
                int size = chunk.getShort(0) & 0xFFFF;
                flag = chunk.get(2);
                data.write(chunk.array(), 3, size);
            }
            byte[] url = new byte[0];
            if (data.size() == fileSize) {
                File file = new File(dir, UUID.randomUUID().toString().replace("-", "") + (ext.isEmpty() ? "" : "." + ext));
                FileOutputStream stored = new FileOutputStream(file);
                try {
                    data.writeTo(stored);
                } finally {
                    stored.close();
                }
                serve(file);
                url = ("http://" + FILE_HOST + "/voice/" + file.getName()).getBytes(StandardCharsets.US_ASCII);
                GCryptUtils.cryptBuff(url, url.length);
            }
            writeHeader(out, 1 + 2 + url.length, 6);
            out.writeByte(url.length > 0 ? 0 : 1);
            out.writeShort(url.length);
            out.write(url);
            out.flush();
        } catch (IOException e) {
            System.err.println("voice upload: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads one message and returns what follows its 10-byte header, refusing another command. */
    private static byte[] readCmd(LittleEndianDataInputStream in, int scmd) throws IOException {
        int length = in.readInt();
        byte[] rest = new byte[length];
        in.readFully(rest);
        if (length < 6 || (rest[0] & 0xFF) != CMD || rest[1] != scmd) {
            throw new IOException("expected command " + scmd + ", got " + rest[1]);
        }
        byte[] body = new byte[length - 6];
        System.arraycopy(rest, 6, body, 0, body.length);
        return body;
    }

    private static void writeHeader(LittleEndianDataOutputStream out, int bodyLength, int scmd) throws IOException {
        out.writeInt(6 + bodyLength);
        out.writeByte(CMD);
        out.writeByte(scmd);
        out.writeInt((int) (System.currentTimeMillis() / 1000));
    }

    /** A NUL-padded field of one byte a char. */
    private static String text(byte[] bytes, int offset, int size) {
        int end = offset;
        while (end < offset + size && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, offset, end - offset, StandardCharsets.ISO_8859_1);
    }
}
