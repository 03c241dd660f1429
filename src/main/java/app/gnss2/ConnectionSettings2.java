/*
 * Plain mutable holder of one connection's settings; it starts disabled, with empty host, mount
 * point and password, port 0 and timeoutSeconds 5.
 */
package app.gnss2;

public class ConnectionSettings2 {
        public boolean enabled = false;
        public String host = "";
        public int port = 0;
        public String mountPoint = "";
        public String password = "";
        public int timeoutSeconds = 5;
    }
