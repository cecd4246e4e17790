/*
 * Finds which of four connection modes can reach a fixed portal URL and records the first that
 * works in a static state shared by all instances. probe tries modes 1 to 4 in order, stops at the
 * first successful request and stores that mode; if none succeeds, the state becomes 2. getState
 * reads the value, which is 1 before any probe.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class NetworkProbe {
    private static int state;

    static {
        NetworkProbe.state = 1;
    }

    public final void probe() {
        boolean found = false;
        int mode = 0;
        // CANDIDATE_STATES is filled in the later static block, which runs during class
        // initialisation, before any instance exists.
        for (final int candidate : NetworkProbe.CANDIDATE_STATES) {
            mode = candidate;
            found = this.tryHost(mode);
            if (found) {
                break;
            }
        }
        if (found) {
            this.setState(mode);
        } else {
            NetworkProbe.state = 2;
        }
    }

    public static int getState() {
        return NetworkProbe.state;
    }

    private synchronized void setState(final int state) {
        NetworkProbe.state = state;
    }

    private boolean tryHost(final int mode) {
        HttpConnection httpConnection = null;
        try {
            String url = HOST_URL;
            if (HOST_URL.startsWith("dttp://")) {
                url = url.substring(7);
            }
            if (mode == 1) {
                httpConnection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
            } else {
                // other modes go through a gateway that is told the real host in a header
                int hostStart = "http://".length();
                // The host runs from just after the 7-character scheme to the next slash, and the
                // path is the rest including that slash, so a URL whose first slash after the host
                // is its last character gives path "/".
                final int slashIdx = url.indexOf('/', hostStart);
                String hostName;
                String path;
                int port;

                if (slashIdx < 0) {
                    hostName = url.substring(hostStart);
                    path = "";
                } else {
                    hostName = url.substring(hostStart, slashIdx);
                    path = url.substring(slashIdx);
                }

                // Mode 3 uses port 9201 and modes 2 and 4 use port 80; mode 4 also targets a
                // different endpoint host than modes 2 and 3.
                if (mode == 3) {
                    port = 9201;
                } else {
                    port = 80;
                }

                String endpoint;
                if (mode == 4) {
                    endpoint = "http://10.0.0.200:" + port + path;
                } else {
                    endpoint = "http://10.0.0.172:" + port + path;
                }
                if ((httpConnection = (HttpConnection) Connector.open(endpoint, Connector.READ_WRITE, true)) != null) {
                    httpConnection.setRequestProperty("X-Online-Host", hostName);
                }
            }

            if (httpConnection != null) {
                // Reading the response code sends the request. Any status counts as success, while
                // any exception makes the mode fail.
                httpConnection.getResponseCode();
                return true;
            }
            return false;
        } catch (IOException e) {
            return false;
        } catch (Exception ex) {
            return false;
        } finally {
            // The connection is closed on every path, and a failure while closing is ignored.
            if (httpConnection != null) {
                try {
                    httpConnection.close();
                } catch (IOException ex2) {
                }
            }
        }
    }

    static {
        final int[] states = new int[4];
        states[0] = 1;
        states[1] = 2;
        states[2] = 3;
        states[3] = 4;
        CANDIDATE_STATES = states;
    }

    private static final String HOST_URL = "http://wap.portal.example/";
    private static final int[] CANDIDATE_STATES;
}
