// Stub of the chart tile image hosts (services.arcgisonline.com and the other overlay hosts):
// answers a 256x256 PNG drawn for the tile that the path names.
package com.mimenia.procharts.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * GET any path ending in Z/X/Y.EXT (the order TileDownloadManager reads back) answers a PNG
 * filled with a colour made from the tile numbers, with a dark border. Other paths get 404.
 */
class TileImages implements HttpHandler {

    private static final int SIZE = 256;
    private static final int BORDER = 2;
    private static final Pattern TILE = Pattern.compile("/(\\d+)/(\\d+)/(\\d+)\\.[A-Za-z]+$");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher m = TILE.matcher(exchange.getRequestURI().getPath());
        if (!"GET".equals(exchange.getRequestMethod()) || !m.find()) {
            StubServer.sendError(exchange, 404, "Not found");
            return;
        }
        int z = Integer.parseInt(m.group(1));
        int x = Integer.parseInt(m.group(2));
        int y = Integer.parseInt(m.group(3));
        StubServer.send(exchange, 200, "image/png", png(z, x, y));
    }

    /** An RGB PNG of SIZE x SIZE: the tile's colour inside a BORDER-pixel dark frame. */
    static byte[] png(int z, int x, int y) throws IOException {
        int r = 96 + (x * 37 + z * 11) % 160;
        int g = 96 + (y * 53 + z * 7) % 160;
        int b = 96 + ((x + y) % 2) * 80 + z % 80;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + SIZE * 3];
            for (int py = 0; py < SIZE; py++) {
                for (int px = 0; px < SIZE; px++) {
                    boolean edge = px < BORDER || py < BORDER || px >= SIZE - BORDER || py >= SIZE - BORDER;
                    row[1 + px * 3] = (byte) (edge ? 32 : r);
                    row[2 + px * 3] = (byte) (edge ? 32 : g);
                    row[3 + px * 3] = (byte) (edge ? 32 : b);
                }
                deflate.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(SIZE);
        h.writeInt(SIZE);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", raw.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        out.writeInt(body.length);
        out.write(name);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}
