// Stand-in for Tor's service: started, it opens a SOCKS5 relay on 127.0.0.1:9050 that connects directly
// and broadcasts STARTING, then ON; destroyed, it closes the relay and broadcasts OFF.
package org.torproject.jni;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class TorService extends Service {
    private ServerSocket relay;

    public class LocalBinder extends Binder {
        public TorService getService() {
            return TorService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        broadcast("STARTING");
        try {
            relay = new ServerSocket(9050, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            broadcast("OFF");
            return START_NOT_STICKY;
        }
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = relay.accept();
                    new Thread(() -> relay(client)).start();
                }
            } catch (IOException closed) {
            }
        }).start();
        // ON is sent as soon as the port is bound, while Tor's service reports ON only after it
        // has bootstrapped.
        broadcast("ON");
        return START_NOT_STICKY;
    }

    private void relay(Socket client) {
        try (client) {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            // The version byte and the command byte are never checked, and no authentication is
            // always chosen; Tor's SOCKS port checks them.
            in.readByte();
            in.readFully(new byte[in.readUnsignedByte()]);
            out.write(new byte[]{5, 0});
            byte[] request = new byte[4];
            in.readFully(request);
            String host;
            if (request[3] == 3) {
                byte[] name = new byte[in.readUnsignedByte()];
                in.readFully(name);
                host = new String(name, StandardCharsets.US_ASCII);
            } else {
                byte[] address = new byte[request[3] == 4 ? 16 : 4];
                in.readFully(address);
                host = InetAddress.getByAddress(address).getHostAddress();
            }
            try (Socket target = new Socket(host, in.readUnsignedShort())) {
                out.write(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
                new Thread(() -> {
                    try {
                        in.transferTo(target.getOutputStream());
                        target.shutdownOutput();
                    } catch (IOException closed) {
                    }
                }).start();
                target.getInputStream().transferTo(out);
            }
        } catch (IOException closed) {
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (relay != null) relay.close();
        } catch (IOException ignored) {
        }
        broadcast("OFF");
        super.onDestroy();
    }

    private void broadcast(String status) {
        sendBroadcast(new Intent("org.torproject.android.intent.action.STATUS")
                .putExtra("org.torproject.android.intent.extra.STATUS", status).setPackage(getPackageName()));
    }
}
