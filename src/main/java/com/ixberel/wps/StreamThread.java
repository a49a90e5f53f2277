/*
 * Serves one stream request on its own thread. It writes an HTTP header, then sends either a
 * one-line archive title for names ending in .SSR or the bytes of a file under the stream folder,
 * and then closes the socket. Any exception is printed and the socket is closed.
 */
package com.ixberel.wps;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import unnamed.HttpHelper;

class StreamThread extends Thread {
    String path;
    String subPath;
    Socket socket;

    public StreamThread(String path, String subPath, Socket socket) {
        this.path = path;
        this.subPath = subPath;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            OutputStream out = socket.getOutputStream();

            HttpHelper.writeHeader(out, "application/x-stwp-ssr");
            String fn = "stream/" + path;
            // A subPath of "HTTP", in any case, adds nothing. Otherwise it becomes another
            // segment: path "a" and subPath "b.ssr" give "stream/a/b.ssr".
            if (!subPath.equalsIgnoreCase("HTTP")) {
                fn += '/' + subPath;
            }
            if (fn.toUpperCase().endsWith(".SSR")) {
                String msg = ServerInfo.getServerName() + " Conference Archive";
                out.write(msg.getBytes(), 0, msg.length());
            } else {
                // the file on disk is the requested name without its last five characters
                File base = new File("stream");
                File file = new File(fn.substring(0, fn.length() - 5));
                // The trailing separator stops a sibling folder whose name merely starts with
                // "stream" from passing the check.
                if (!file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
                    throw new IOException("requested file outside stream folder");
                }
                FileInputStream fin = new FileInputStream(file);
                byte[] bytes = new byte[8092];
                int len;

                try {
                    // Only -1 means end of file. The finally block closes the file even if a write
                    // fails.
                    while ((len = fin.read(bytes)) != -1) {
                        if (len > 0) {
                            out.write(bytes, 0, len);
                        }
                    }
                } finally {
                    fin.close();
                }
            }
            out.close();
            socket.close();
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                socket.close();
            } catch (IOException e2) {
            }
        }
    }
}
