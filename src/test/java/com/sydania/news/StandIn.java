/*
 * Serves files over HTTP and HTTPS for tests from one StandInServer per JVM. The server is created
 * on first use over a fresh temp folder. put, remove and putAll call server first, so the folder
 * exists before they map host plus path to a file in it.
 */
package com.sydania.news;

import com.sydania.news.standin.StandInServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;

/** The stand-in server for the tests: one per JVM, on a data folder that each test fills. */
public final class StandIn {
    /**
     * Static state shared by every test in the JVM: a file written by one test stays served for
     * later ones unless removed or overwritten.
     */
    private static StandInServer server;
    private static File folder;

    private StandIn() {
    }

    /**
     * synchronized, so threads racing to first use still make one server and one folder.
     */
    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            // A new temp folder each JVM, so files left by an earlier run are not served.
            folder = Files.createTempDirectory("standin").toFile();
            // The hosts file (-Djdk.net.hosts.file) says where the outside hosts are.
            server = new StandInServer(folder).start(InetAddress.getByName("platform.newsapp.example"), 80, 443,
                    new File(System.getProperty("javax.net.ssl.trustStore")), "standin".toCharArray());
        }
        return server;
    }

    /** Serves content at http(s)://host/path (path may end in ?query). */
    public static void put(String host, String path, String content) throws Exception {
        server();
        // Host and path are joined as a file path: "data.example" + "/201303/M/P/radar/frames"
        // gives folder/data.example/201303/M/P/radar/frames.
        File file = new File(folder, host + path);
        file.getParentFile().mkdirs();
        // Files.write replaces any earlier content, so a test can put new content at the same
        // path.
        Files.write(file.toPath(), content.getBytes("UTF-8"));
    }

    /** Serves host/path no more. */
    public static void remove(String host, String path) throws Exception {
        server();
        // Deleting a file that is not there does nothing; the result is not checked.
        new File(folder, host + path).delete();
    }

    /** Serves a copy of a folder laid out as host/path. */
    public static void putAll(File data) throws Exception {
        server();
        // Merges into the folder: files with the same name are replaced and all others stay.
        copy(data, folder);
    }

    private static void copy(File from, File to) throws IOException {
        // Directories are copied by recursion, creating each level before its entries.
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) {
                copy(new File(from, name), new File(to, name));
            }
        } else {
            Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
