package com.cyroza.nad_remote.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Stand-in for an amplifier on the LAN: a TCP server on loopback at the port the app connects to,
 * announced over mDNS on 127.0.0.1 the way the model announces itself. Each connection is served
 * by the model's protocol in serve().
 */
public abstract class LanUnit
{
    private final String name;
    private final int port;
    private volatile ServerSocket server;
    private volatile boolean stopped;
    private JmDNS jmdns;
    private ServiceInfo service;
    private volatile Socket client;
    /** When set, the unit accepts connections but never answers. */
    public volatile boolean silent;

    protected LanUnit(String name, int port)
    {
        this.name = name;
        this.port = port;
    }

    protected abstract void serve(InputStream in, OutputStream out) throws IOException;

    /**
     * Listens at the unit's port. Like the amplifiers, it serves one phone at a time: while one is
     * connected it stops listening, so another phone's connection is refused.
     */
    public LanUnit start() throws IOException
    {
        server = listen();
        Thread accept = new Thread(() -> {
            while (!stopped)
            {
                try (Socket socket = server.accept())
                {
                    server.close();
                    client = socket;
                    serve(socket.getInputStream(), socket.getOutputStream());
                }
                catch (IOException ignored)
                {
                    // the app let the unit go, or the unit stopped
                }
                try
                {
                    if (!stopped)
                        server = listen();
                }
                catch (IOException e)
                {
                    return;
                }
            }
        }, name + " server");
        accept.setDaemon(true);
        accept.start();
        return this;
    }

    private ServerSocket listen() throws IOException
    {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return socket;
    }

    /** Announces the unit; the host name's first label is the unit's name. */
    public void announce(String type, Map<String, String> txt) throws IOException
    {
        jmdns = JmDNS.create(InetAddress.getLoopbackAddress(), name);
        service = ServiceInfo.create(type, name, port, 0, 0, txt);
        jmdns.registerService(service);
    }

    /** Withdraws the mDNS announcement, as a unit that is switched off does. */
    public void withdraw()
    {
        jmdns.unregisterService(service);
    }

    /** Drops the phone's connection with a reset, as a unit that loses power does. */
    public void reset() throws IOException
    {
        client.setSoLinger(true, 0);
        client.close();
    }

    public void stop() throws IOException
    {
        stopped = true;
        if (jmdns != null)
            jmdns.close();
        if (client != null)
            client.close();
        server.close();
    }
}
