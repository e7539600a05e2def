package de.cyrinix.cdjandroid2.helper;

/**
 * A CDJ server as described by its session string (from the QR code, /server_string or the
 * favorites). The string has seven fields separated by ';':
 * name;host;HTTP port;MQTT port;MQTT topic;services;receive methods
 * where services is a ','-list of Local, Transfer and Youtube (may be empty) and receive methods
 * a ','-list of HTTP and MQTT, e.g. "Party;192.168.0.2;8080;1883;cdj;Local,Youtube;HTTP,MQTT".
 */
public class ServerInfo {
    private final String ServerString;
    private final String[] Fields;

    public ServerInfo(String serverString) {
        ServerString = serverString;
        Fields = serverString.split(";", -1);
    }

    public static boolean isValid(String serverString) {
        if (serverString == null || serverString.isEmpty()) return false;
        String[] fields = serverString.split(";", -1);
        if (fields.length != 7 || fields[0].isEmpty() || fields[1].isEmpty()) return false;
        try {
            Integer.parseInt(fields[2]);
            Integer.parseInt(fields[3]);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    private static boolean listed(String list, String entry) {
        for (String item : list.split(",")) {
            if (item.equals(entry)) return true;
        }
        return false;
    }

    public String getServerString() { return ServerString; }
    public String getServerName() { return Fields[0]; }
    public String getServerHost() { return Fields[1]; }
    public int getHttpPort() { return Integer.parseInt(Fields[2]); }
    public String getHttpAddress() { return getServerHost() + ":" + getHttpPort(); }
    public String getMqttAddress() { return "tcp://" + getServerHost() + ":" + Fields[3]; }
    public String getMqttTopic() { return Fields[4]; }
    public boolean isLocalEnabled() { return listed(Fields[5], "Local"); }
    public boolean isTransferEnabled() { return listed(Fields[5], "Transfer"); }
    public boolean isYoutubeEnabled() { return listed(Fields[5], "Youtube"); }
    public boolean isReceiveEnabled(String method) { return listed(Fields[6], method); }

    @Override
    public boolean equals(Object other) {
        return other instanceof ServerInfo && ServerString.equals(((ServerInfo) other).ServerString);
    }

    @Override
    public int hashCode() {
        return ServerString.hashCode();
    }
}
