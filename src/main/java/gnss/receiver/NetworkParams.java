package gnss.receiver;

/**
 * The last network parameters a South receiver reported in its network.allpara reply
 * (SouthCommandHandler): data link, APN account, DNS servers, TCP mode and automatic IP.
 */
public final class NetworkParams {

    public static String dataLink = "";
    public static String apn = "";
    public static String userName = "";
    public static String password = "";
    public static String dns1 = "";
    public static String dns2 = "";
    public static String tcpMode = "";
    public static String autoIp = "";

    private NetworkParams() {
    }
}
