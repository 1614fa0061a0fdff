/*
 * Default settings: a host:port server list, client tool and work directories, and whether target
 * namespaces are shown; several of these seed the preference defaults.
 */
package tellevia.client.darumaviewer;

public class Const {
    public static final String DFT_SERVERS = "localhost:5050";
    public static final String DFT_HOST = "localhost";
    public static final int DFT_PORT = 5050;
    public static final String DFT_CLIENT_TOOL_DIR = "";
    public static final String DFT_WORK_DIR = "./work";
    public static final boolean DFT_DISPLAY_TARGET_NS = true;
    public static final boolean USE_PORT = false;
}
